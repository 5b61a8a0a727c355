/*
 * Drives the video tab of MainActivity against a StandInServer serving two video columns, the
 * first page of live channels and the articles of the "app_video" column. setUp empties the
 * video_type table, so the row count checked later comes only from this test's load. The test
 * switches to the video tab, waits, and checks three things: the column names and live channel
 * names reach the screen, both columns are stored in the table, and clicking the second live
 * channel starts VideoDetailLiveActivity with that channel in its extra.
 */
package com.netease.hearthstoneapp.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.video.bean.VideoLive;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailLiveActivity;
import com.netease.hearthstoneapp.video.videomodel.VideoLiveListActivityTest;
import com.netease.hearthstoneapp.video.videomodel.VideoSearchActivityTest;
import com.netease.nimlib.NimServer;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.VideoDatabaseHelper;
import app.start.AppRun;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J17: the video tab stores the server's columns, shows them as tabs after the live tab, and lists live channels and column videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoMainFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() {
        NimServer.reset();
        // Deleting with null selection removes every row, so leftovers from earlier runs cannot
        // change the count below.
        VideoDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).delete("video_type", null, null);
        // Only the "app_video" column has an article answer; it belongs to the first column, which
        // is the one loaded when the tab opens.
        server = StandInServer.start(new Store()
                .put("/video/columns", "{\"columns\":[{\"id\":\"1\",\"name\":\"精彩集锦\",\"columnAlias\":\"app_video\",\"latestPublishTime\":\"2026-12-11\"},"
                        + "{\"id\":\"2\",\"name\":\"教学视频\",\"columnAlias\":\"app_teach\",\"latestPublishTime\":\"2026-12-10\"}]}")
                .put("/live/list?page=1", "{\"total\":2,\"livetv\":[" + VideoLiveListActivityTest.live("l1", "天梯冲分")
                        + "," + VideoLiveListActivityTest.live("l2", "竞技场教学") + "]}")
                .put("/article/list?columnAlias=app_video", "{\"totalPage\":1,\"curPage\":1,\"articles\":["
                        + VideoSearchActivityTest.video("v1", "一周集锦") + "," + VideoSearchActivityTest.video("v2", "神抽时刻") + "]}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsColumnsAsTabsAndLiveChannels() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_video).performClick();
        AppRun.settle(800);
        String texts = AppRun.texts(main);
        assertTrue(texts, texts.contains("精彩集锦") && texts.contains("教学视频"));
        assertTrue(texts, texts.contains("天梯冲分") && texts.contains("竞技场教学"));
        // count(*) returns a single row, so one moveToNext places the cursor on it.
        Cursor c = VideoDatabaseHelper.getDatabase(main).rawQuery("select count(*) from video_type", null);
        c.moveToNext();
        assertEquals(2, c.getInt(0));
        c.close();

        ListView lives = ((PullToRefreshListView) main.findViewById(R.id.lv_menu_video_movie)).getRefreshableView();
        // Positions count the header rows, so header count + 1 is the second channel, "l2".
        lives.performItemClick(null, lives.getHeaderViewsCount() + 1, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailLiveActivity.class.getName(), started.getComponent().getClassName());
        // The channel is passed as a serializable VideoLive under "videoLive", and its id shows
        // which row was clicked.
        assertEquals("l2", ((VideoLive) started.getSerializableExtra("videoLive")).getId());
    }
}
