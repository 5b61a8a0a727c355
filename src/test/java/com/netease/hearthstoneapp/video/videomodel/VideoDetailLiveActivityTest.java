/*
 * Drives the live channel screen under Robolectric against a StandInServer whose store holds the
 * reply to the guest IM account request. open builds a VideoLive from the live-list test's channel
 * JSON and registers its stream URLs with MediaPlayer. It then starts the activity with that
 * channel and lets pending work settle, and chat reads the chat list's row texts back. The tests
 * post chat-room messages through NimServer and check both the chat list and the danmaku view.
 */
package com.netease.hearthstoneapp.video.videomodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoLive;
import com.netease.hearthstoneapp.video.tempimsys.IMSessionHolder;
import com.netease.nimlib.NimServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.start.AppRun;
import app.start.TestLogin;
import io.vov.vitamio.MediaPlayer;
import master.flame.danmaku.ui.widget.DanmakuView;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J19: a guest watches a live channel: a guest IM account from the server, the chat room entered, its messages shown in the chat list and as danmaku. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailLiveActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // a guest: no login left by an earlier test, no guest account held
        TestLogin.reset();
        // Each test gets a fresh server, and tearDown stops it; JUnit runs @After even when a test
        // fails, so no server is left running for the next test.
        server = StandInServer.start(new Store()
                .put("/im/imaccount/random", "{\"code\":200,\"data\":{\"im_accid\":\"$accid\",\"im_token\":\"$token\"}}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Other tests in this package can call this. Replacing "room-l9" changes only im_chatroom_id,
     * because live("l9", ...) writes that text nowhere else. The id, uploader and stream URLs keep
     * "l9", so open("-1") gives a channel whose chat room id is "-1".
     */
    static VideoDetailLiveActivity open(String roomId) throws Exception {
        VideoLive live = new VideoLive();
        VideoHelper.parseLive(RuntimeEnvironment.getApplication(), null, live,
                new JSONObject(VideoLiveListActivityTest.live("l9", "冲分直播").replace("room-l9", roomId)), false);
        // Both URLs the channel carries are registered, so whichever one the screen plays is known
        // to MediaPlayer. Length 0 is also what VideoFullPlayActivityTest gives a live stream.
        MediaPlayer.addMedia(live.getVideoUrl(), 0L);
        MediaPlayer.addMedia(live.getVideoUrl_middle(), 0L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailLiveActivity.class).putExtra("videoLive", live);
        // setup() runs create, start, postCreate, resume and visible before the settle below lets
        // posted work run.
        VideoDetailLiveActivity activity = Robolectric.buildActivity(VideoDetailLiveActivity.class, intent).setup().get();
        // Settling for 500 ms lets the guest account request and the chat-room entry finish before
        // callers assert.
        AppRun.settle(500);
        return activity;
    }

    /** The chat list's lines as its rows show them (the list sits below the player, off this small test screen). */
    static String chat(VideoDetailLiveActivity activity) {
        // getView(i, null, list) builds each row fresh from the adapter, so the text comes from
        // the adapter's data even when the ListView has laid out no children.
        ListView list = (ListView) activity.findViewById(R.id.danmaku_listView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.danmaku_content)).getText()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void guestEntersRoomAndSeesMessages() throws Exception {
        VideoDetailLiveActivity activity = open("room-9");
        // currentBean being set shows that an IM session was opened for the guest. The single
        // entry in the store's imguests list shows that one guest account was handed out.
        assertNotNull(IMSessionHolder.currentBean);
        assertEquals(1, server.store().list("imguests").size());
        assertTrue(chat(activity), chat(activity).contains("弹幕连接成功"));

        // One message from "anchor" with empty text carries two viewer lines in its msg_list
        // entry. The screen must turn it into two chat rows and two danmaku items.
        NimServer.sendChatRoomText("room-9", "anchor", "", Collections.<String, Object>singletonMap("msg_list",
                "[{\"name\":\"观众甲\",\"cnt\":\"主播加油\"},{\"name\":\"观众乙\",\"cnt\":\"666\"}]"));
        AppRun.settle(600);
        String chat = chat(activity);
        assertTrue(chat, chat.contains("主播加油") && chat.contains("666"));
        // Two items, one per msg_list entry; the connection notice checked above appears in the
        // chat list but adds no danmaku, or this count would be 3.
        assertEquals(2, ((DanmakuView) activity.findViewById(R.id.sv_danmaku)).getItems().size());
    }

    @Test
    public void channelWithoutRoomSaysSo() throws Exception {
        // A chat room id of "-1" makes the screen write the failure notice instead of entering a
        // room.
        VideoDetailLiveActivity activity = open("-1");
        assertTrue(chat(activity), chat(activity).contains("弹幕连接失败"));
    }
}
