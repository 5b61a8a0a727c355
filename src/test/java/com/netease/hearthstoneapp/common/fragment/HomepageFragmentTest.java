/*
 * Runs MainActivity under Robolectric against a StandInServer whose Store answers the home feed's
 * requests: the scroll config, the recent match, the first page of live channels and the first
 * page of articles. The first test checks four things. The live channel names reach the screen,
 * and the article rows show their titles in order. The article JSON is kept under a preference
 * key. Each row, the "more" link and the search button starts its own activity. The second test
 * seeds that same preference and removes the active network, then expects the identical titles, so
 * both tests share ARTICLES and the key.
 */
package com.netease.hearthstoneapp.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.homepage.ArticleDetailActivity;
import com.netease.hearthstoneapp.homepage.VideoSearchActivity2;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailActivity;
import com.netease.hearthstoneapp.video.videomodel.VideoLiveListActivity;
import com.netease.hearthstoneapp.video.videomodel.VideoLiveListActivityTest;
import com.netease.nimlib.NimServer;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.start.AppRun;
import app.util2.PrefStore;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J13: the home feed shows live channels and the article feed (kept as the offline cache), each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentTest {

    /**
     * The first entry has type "1" and no video URL and is expected to open ArticleDetailActivity;
     * the second has type "3" with a videoUrl and is expected to open VideoDetailActivity. The
     * offline test writes this exact string into the cache, so both tests expect the same "新版本卡组推荐
     * | 周末比赛集锦".
     */
    static final String ARTICLES = "[{\"id\":\"a1\",\"title\":\"新版本卡组推荐\",\"type\":\"1\",\"publishTime\":\"1765500000000\",\"thumbnailUrl\":\"\",\"description\":\"\"},"
            + "{\"id\":\"v1\",\"title\":\"周末比赛集锦\",\"type\":\"3\",\"publishTime\":\"1765400000000\",\"thumbnailUrl\":\"\",\"videoUrl\":\"http://127.0.0.1/v/v1.mp4\",\"description\":\"\"}]";

    private StandInServer server;

    @Before
    public void setUp() {
        NimServer.reset();
        // Each key must match the request path exactly, query included, so "?page=1" and "&p=1"
        // answer only the first page of each list.
        server = StandInServer.start(new Store()
                .put("/config/scroll.json", "[]")
                .put("/match/recent", "{\"data\":{\"id\":\"\",\"name\":\"\",\"match\":{}}}")
                .put("/live/list?page=1", "{\"total\":2,\"livetv\":[" + VideoLiveListActivityTest.live("l1", "天梯冲分")
                        + "," + VideoLiveListActivityTest.live("l2", "竞技场教学") + "]}")
                .put("/article/list?columnAlias=app&p=1", "{\"totalPage\":1,\"curPage\":1,\"articles\":" + ARTICLES + "}"));
    }

    @After
    public void tearDown() {
        // Every test gets its own server from setUp, so it is stopped after each one, pass or
        // fail.
        server.stop();
    }

    @Test
    public void feedShowsLivesAndArticlesAndOpensThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the feed's requests time to answer before any text is read.
        AppRun.settle(800);
        String texts = AppRun.texts(main);
        // The whole text dump is the failure message, so a failing run shows what was on screen.
        assertTrue(texts, texts.contains("天梯冲分") && texts.contains("竞技场教学"));
        // the articles sit below the header, off this small test screen: read them from the feed's rows
        ListView feed = ((PullToRefreshListView) main.findViewById(R.id.lv_menu_homepage)).getRefreshableView();
        // rows joins the titles in adapter order, so this checks both the entries and their order.
        assertEquals("新版本卡组推荐 | 周末比赛集锦", rows(feed));
        // The article answer is stored under this key; offlineShowsTheCachedFeed reads the feed
        // back from the same key.
        assertTrue(PrefStore.getString("video_cache_video_list_record_flag").contains("新版本卡组推荐"));

        // Positions count the header rows too, so the two articles are clicked at 1 and 2 rather
        // than 0 and 1.
        feed.performItemClick(null, 1, 0);
        // getNextStartedActivity takes the intent off the queue, so each assertion sees only the
        // start caused by the click just before it.
        assertEquals(ArticleDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppRun.settle(1100);
        feed.performItemClick(null, 2, 0);
        assertEquals(VideoDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The remaining two buttons are clicked without a settle, so both are expected to start
        // their activity at once.
        main.findViewById(R.id.live_more).performClick();
        assertEquals(VideoLiveListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.mian_title_bar_search).performClick();
        assertEquals(VideoSearchActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheCachedFeed() {
        // PrefStore is set up by hand here because the cache has to be written before MainActivity
        // is built.
        PrefStore.init(RuntimeEnvironment.getApplication());
        PrefStore.putString("video_cache_video_list_record_flag", ARTICLES);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the connectivity manager reports no connection, and the
        // expected titles can only come from the cached string.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No server is started in this test's path beyond setUp's, so a shorter settle is enough
        // for the cache to be shown.
        AppRun.settle(300);
        assertEquals("新版本卡组推荐 | 周末比赛集锦", rows(((PullToRefreshListView) main.findViewById(R.id.lv_menu_homepage)).getRefreshableView()));
    }

    /** The titles the feed's article rows show. */
    static String rows(ListView feed) {
        StringBuilder out = new StringBuilder();
        // Skips header and footer views. With 1 header, 2 articles and 1 footer the count is 4 and
        // i runs over 1 and 2. A null convertView makes the adapter build a fresh row, so rows off
        // the small screen are still read.
        for (int i = feed.getHeaderViewsCount(); i < feed.getAdapter().getCount() - feed.getFooterViewsCount(); i++) {
            TextView title = (TextView) feed.getAdapter().getView(i, null, feed).findViewById(R.id.menu_video_movie_name);
            // The separator is added only once the builder holds a title, so there is none before
            // the first or after the last.
            out.append(out.length() == 0 ? "" : " | ").append(title.getText());
        }
        return out.toString();
    }
}
