/*
 * Runs the video search screen against a StandInServer that answers the hot-words request and one
 * keyword query. The tags shown come from the hot-words reply, and tapping a tag searches for its
 * text and lists the results. Tapping a result then starts VideoDetailActivity with the chosen
 * video. A second test types a keyword that contains a space and expects the query to arrive with
 * that space written as %20.
 */
package com.netease.hearthstoneapp.video.videomodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.start.AppRun;
import co.lujun.androidtagview.TagContainerLayout;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J22: the video tab's search: hot words as tags, a tag's results, a result opening the video screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoSearchActivityTest {

    /** An article-list video as the article service sends it. */
    public static String video(String id, String title) {
        // Only the id and title vary: the id sets the three video URLs (<id>.mp4, <id>_high.mp4,
        // <id>_super.mp4). Neither argument is escaped, so neither may contain a quote or a
        // backslash.
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"label\":\"视频\",\"type\":\"3\",\"columnAlias\":\"app_video\","
                + "\"publishTime\":\"1765500000000\",\"videoUrl\":\"http://127.0.0.1/v/" + id + ".mp4\",\"description\":\"说明\","
                + "\"thumbnailUrl\":\"\",\"source\":\"官方\",\"videoLength\":\"03:00\",\"highVideoUrl\":\"http://127.0.0.1/v/" + id + "_high.mp4\","
                + "\"superVideoUrl\":\"http://127.0.0.1/v/" + id + "_super.mp4\",\"shareUrl\":\"\",\"keywords\":\"\",\"publisher\":\"\"}";
    }

    private StandInServer server;

    @Before
    public void setUp() {
        // The only stored query is keywords=竞技场 on page 1, which is the second tag's text. The
        // search must send exactly that keyword and page for results to appear.
        server = StandInServer.start(new Store()
                .put("/article/hotwords", "{\"sc\":200,\"hotword\":[\"天梯\"],\"keywords\":\"天梯,竞技场\"}")
                .put("/article/query?keywords=竞技场&p=1", "{\"totalPage\":1,\"articles\":["
                        + video("v1", "竞技场选牌") + "," + video("v2", "竞技场十二胜") + "]}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hotWordSearchOpensVideo() {
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        AppRun.settle(300);
        TagContainerLayout tags = (TagContainerLayout) activity.findViewById(R.id.video_search_keyword_layout);
        // The tags match the comma-separated keywords field in order, and 天梯, which is also in the
        // hotword array, appears only once.
        assertEquals("[天梯, 竞技场]", tags.getTags().toString());

        // Child 1 is the second TagView, 竞技场; its click passes that text on to start the search.
        tags.getChildAt(1).performClick();
        AppRun.settle(500);
        String texts = AppRun.texts(activity);
        assertTrue(texts, texts.contains("竞技场选牌") && texts.contains("竞技场十二胜"));

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_video_search)).getRefreshableView();
        // Position 1 is the second result, v2, which must arrive as the "videoMovie" extra of the
        // started intent.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v2", ((VideoMovieNew) started.getSerializableExtra("videoMovie")).getId());
    }

    @Test
    public void aTypedKeywordWithASpaceIsSearched() {
        // This query is stored before the activity starts. The path only matches if the space in
        // "竞技场 选牌" is sent as %20 and is not trimmed or split into two keywords.
        server.store().put("/article/query?keywords=竞技场%20选牌&p=1", "{\"totalPage\":1,\"articles\":["
                + video("v3", "竞技场选牌思路") + "]}");
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        AppRun.settle(300);
        ((EditText) activity.findViewById(R.id.search_edit)).setText("竞技场 选牌");
        // The button searches with the edit text's whole content, space included.
        activity.findViewById(R.id.search_btn).performClick();
        AppRun.settle(500);
        String texts = AppRun.texts(activity);
        assertTrue(texts, texts.contains("竞技场选牌思路"));
    }
}
