/*
 * Checks the live channel list against two pages of channels held by a StandInServer, and checks
 * that tapping a row starts the live detail screen with that channel. live builds one channel's
 * JSON. VideoDetailLiveActivityTest uses it too, so the fields the screens parse are written in
 * one place.
 */
package com.netease.hearthstoneapp.video.videomodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.bean.VideoLive;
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
import standin.backend.StandInServer;
import standin.backend.Store;

/** J21: the live list shows the stand-in's channels and opens a channel's live screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveListActivityTest {

    /**
     * The id shapes the chat room (room-<id>), the uploader (主播<id>) and three stream URLs
     * (<id>_480, <id>_720, <id>_1080); click is always 10. Neither argument is escaped, so neither
     * may contain a quote or a backslash.
     */
    public static String live(String id, String title) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"status\":\"1\",\"platform\":\"1\",\"platform_desc\":\"平台\","
                + "\"up\":\"主播" + id + "\",\"up_desc\":\"\",\"up_icon\":\"\",\"up_order\":\"1\",\"up_platform_id\":\"1\",\"up_tag\":\"\","
                + "\"click\":10,\"barrage_url\":\"\",\"livetv_icon_url\":\"\",\"livetv_period\":\"\",\"im_chatroom_id\":\"room-" + id + "\","
                + "\"livetv_480p_url\":\"http://127.0.0.1/live/" + id + "_480\",\"livetv_720p_url\":\"http://127.0.0.1/live/" + id + "_720\","
                + "\"livetv_1080p_url\":\"http://127.0.0.1/live/" + id + "_1080\"}";
    }

    private StandInServer server;

    @Before
    public void setUp() {
        // NimServer is reset so IM state from an earlier test does not carry over into this one.
        NimServer.reset();
        // Page 1 holds l1 and l2 and page 2 holds l3; the assertions below look only at page 1's
        // channels.
        server = StandInServer.start(new Store()
                .put("/live/list?page=1", "{\"total\":2,\"livetv\":[" + live("l1", "天梯冲分") + "," + live("l2", "竞技场教学") + "]}")
                .put("/live/list?page=2", "{\"total\":2,\"livetv\":[" + live("l3", "酒馆战棋") + "]}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsChannelsAndOpensOne() {
        VideoLiveListActivity activity = Robolectric.buildActivity(VideoLiveListActivity.class).setup().get();
        AppRun.settle(600);
        // The expected text puts l1's title, its click count 10 and l2's title next to each other,
        // in the form AppRun.texts lists them.
        assertTrue(AppRun.texts(activity), AppRun.texts(activity).contains("天梯冲分 | 10 | 竞技场教学"));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_menu_video_movie)).getRefreshableView();

        // Position 1 is the second channel, l2, so the started intent must carry l2 rather than
        // the first row's l1.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity returns the intent the click started. The channel travels as the
        // serializable "videoLive" extra, the same key VideoDetailLiveActivityTest.open uses.
        assertEquals(VideoDetailLiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("l2", ((VideoLive) started.getSerializableExtra("videoLive")).getId());
    }
}
