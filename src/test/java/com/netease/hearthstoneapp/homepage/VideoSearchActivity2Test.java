/*
 * Drives the home content search: hot words load on open, a typed query lists mixed results, and
 * tapping them opens a video or an article. setUp serves two hot words and a one-page result for
 * one keyword, with a video (type "3") first and an article (type "1") second. Search history is
 * read back from the "search_video_history" store to check what a search records. The tests also
 * cover a hot word longer than the box and a blank query.
 */
package com.netease.hearthstoneapp.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailActivity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.start.AppRun;
import app.util2.SearchHistory;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J15: content search from the home screen: hot words, a query, results opening a video or an article. */
@RunWith(RobolectricTestRunner.class)
public class VideoSearchActivity2Test {

    /**
     * Builds one search result as JSON with the given id, title and type. The video URL is derived
     * from the id, and the thumbnail, share URL and description are left empty.
     */
    static String item(String id, String title, String type) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"type\":\"" + type + "\",\"publishTime\":\"1765500000000\","
                + "\"thumbnailUrl\":\"\",\"videoUrl\":\"http://127.0.0.1/v/" + id + ".mp4\",\"shareUrl\":\"\",\"description\":\"\"}";
    }

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(new Store()
                .put("/article/hotwords", "{\"sc\":200,\"hotword\":[\"快攻\",\"天梯\"]}")
                .put("/article/search?keyword=快攻", "{\"totalPage\":1,\"curPage\":1,\"articles\":["
                        + item("v1", "快攻猎人实战", "3") + "," + item("a1", "快攻卡组攻略", "1") + "]}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static java.util.List<String> history(android.content.Context context) {
        // Must use the same history name as the activity, or the list read here would be a
        // different one.
        return new SearchHistory(context, "search_video_history").getHistory();
    }

    @Test
    public void searchesAndOpensResults() {
        VideoSearchActivity2 activity = Robolectric.buildActivity(VideoSearchActivity2.class).setup().get();
        AppRun.settle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyword_search_tags_hot_layout).getVisibility());

        ((EditText) activity.findViewById(R.id.search_edit)).setText("快攻");
        activity.findViewById(R.id.search_btn).performClick();
        AppRun.settle(500);
        String texts = AppRun.texts(activity);
        // All screen texts are passed as the message, so a failure shows what was shown.
        assertTrue(texts, texts.contains("快攻猎人实战") && texts.contains("快攻卡组攻略"));
        // The history holds only the searched keyword, once.
        assertEquals("[快攻]", history(activity).toString());

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.keyword_search_listView)).getRefreshableView();
        // Position 0 is the type "3" result, which opens VideoDetailActivity. Position 1 is the
        // type "1" result, which opens ArticleDetailActivity.
        list.performItemClick(null, 0, 0);
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        AppRun.settle(1100);
        list.performItemClick(null, 1, 1);
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
    }

    @Test
    public void aHotWordLongerThanTheBoxFillsTheBoxCutToTwentyCharacters() {
        String word = "酒馆战棋新版本卡组推荐与全职业天梯环境速报"; // 21 characters; the box takes 20
        // Replaces the hot-words answer in the running store. It must come before the activity is
        // built, since the activity loads hot words when it is set up.
        server.store().put("/article/hotwords", "{\"sc\":200,\"hotword\":[\"" + word + "\"]}");
        VideoSearchActivity2 activity = Robolectric.buildActivity(VideoSearchActivity2.class).setup().get();
        AppRun.settle(300);
        ((ViewGroup) activity.findViewById(R.id.keyword_search_tags_hot_content_layout)).getChildAt(0).performClick();
        AppRun.settle(300);
        EditText box = (EditText) activity.findViewById(R.id.search_edit);
        assertEquals(word.substring(0, 20), box.getText().toString());
        assertEquals(20, box.getSelectionEnd());
    }

    @Test
    public void blankQueryIsRefused() {
        // No settle is needed, because the test never uses the hot words.
        VideoSearchActivity2 activity = Robolectric.buildActivity(VideoSearchActivity2.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("   ");
        View button = activity.findViewById(R.id.search_btn);
        // Whitespace only counts as blank, so the button is disabled. It is still clicked to show
        // that no history is written.
        assertFalse(button.isEnabled());
        button.performClick();
        AppRun.settle(300);
        assertTrue(history(activity).isEmpty());
    }
}
