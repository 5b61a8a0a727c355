/*
 * Checks that MainActivity, started from a push tap whose intent carries an "ext" extra, starts
 * the screen that the ext form names. setUp clears any login and starts a StandInServer holding
 * the video, live and deck documents those screens fetch. opened builds the activity, lets
 * background work settle, and returns the class name of the last activity started, or null if none
 * was. One test asserts a target for each ext form; the other asserts that a form needing a login,
 * or a broken ext, starts nothing.
 */
package com.netease.hearthstoneapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.deck.activity.DeckDetailActivity;
import com.netease.hearthstoneapp.match.opentournament.MatchOpenTournamentActivity2;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailActivity;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailLiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J08: the main screen opened from a push tap routes each ext form to its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotifyHandlerTest {
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		// Each doc key is a request path one target fetches: v7 answers "2|v7", l7 answers "4|l7",
		// and deck 501 answers the deck_detail form, whose test passes deck_ID "501" as a string.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/article/detail?id=v7\": {\"id\": \"v7\", \"title\": \"精彩对局\", \"type\": \"3\", \"publishTime\": \"1797127200000\", \"videoUrl\": \"${base}/nos/v7.mp4\"},"
				+ "\"/live/detail?id=l7\": {\"livetv\": {\"id\": \"l7\", \"title\": \"天梯直播\", \"status\": \"1\", \"platform\": \"1\", \"livetv_1080p_url\": \"\","
				+ " \"livetv_720p_url\": \"\", \"livetv_480p_url\": \"\", \"up_order\": \"1\", \"platform_desc\": \"\", \"livetv_period\": \"\", \"up_platform_id\": \"\","
				+ " \"up_icon\": \"\", \"up_tag\": \"\", \"up\": \"主播\", \"barrage_url\": \"\", \"livetv_icon_url\": \"\", \"up_desc\": \"\", \"click\": 5}},"
				+ "\"/hstgcep/deck/501/json\": {\"id\": 501, \"name\": \"快攻猎人\", \"classId\": 3, \"code\": \"AAECAR8A\"}}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String opened(String ext) {
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("title", "推送").putExtra("ext", ext);
		Robolectric.buildActivity(MainActivity.class, tap).setup();
		// Routing can wait on one of the fetched documents, so the started activities are read
		// only after this settle.
		AppRun.settle(300);
		Intent next = null;
		// MainActivity may start more than one activity. The loop drains the whole queue and keeps
		// only the last intent, which also leaves the queue empty for the next call in the same
		// test.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			next = i;
		}
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void eachExtFormOpensItsScreen() {
		assertEquals(VideoDetailActivity.class.getName(), opened("2|v7"));
		assertEquals(VideoDetailLiveActivity.class.getName(), opened("4|l7"));
		assertEquals(MatchOpenTournamentActivity2.class.getName(),
				opened("match_detail|{\"match_type\":\"open\",\"match_ID\":\"t1\",\"match_column\":\"hs\"}"));
		assertEquals(DeckDetailActivity.class.getName(), opened("deck_detail|{\"deck_ID\":\"501\"}"));
	}

	@Test
	public void myMessagesNeedALoginAndABrokenExtOpensNothing() {
		// setUp's TestLogin.reset leaves no user logged in, so the message form is expected to
		// start nothing.
		assertNull(opened("my_message|{\"message_type\":\"comment\"}"));
		// A payload that is not JSON, and an ext with no "|" separator at all, both end with
		// nothing started.
		assertNull(opened("deck_detail|not json"));
		assertNull(opened("2"));
	}
}
