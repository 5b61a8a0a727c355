/*
 * Exercises MatchApi under Robolectric on a subscription table that setUp empties before every
 * test, so a row from one test never makes isSubscribed true in another. The static match builder
 * writes schedule-entry JSON that the other match test classes reuse. parse feeds that JSON to
 * MatchApi.parseMatch with the same three extra strings each time. The first tests check that
 * subscribing writes a row plus an alarm keyed by the match id, and that cancelling removes both.
 * The last test drives MainActivity's mine tab against a StandInServer: the guess and prize
 * entries lead to login until a player is logged in and the server returns a bnetid.
 */
package com.netease.hearthstoneapp.match.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import com.netease.hearthstoneapp.match.bean.MatchScheduleChild;
import com.netease.pushclient.NativePushManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.SessionInitializer;
import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;
import standin.backend.StandInServer;
import standin.backend.Store;

/** The match rules: parsing a match, subscribing (stored row + alarm) and cancelling; J41: my guesses and prizes. */
@RunWith(RobolectricTestRunner.class)
public class MatchApiTest {
	/** A match of a schedule: id, status, kickoff (epoch ms or ""), left and right player. */
	public static String match(String id, String status, String kickoff, String left, String right) {
		// Arguments are inserted by plain concatenation, so they must not contain quotes or
		// backslashes. Player1 gets playerId "p" plus the left name while player2's stays empty,
		// and there is always exactly one match_sequence round, which the tests count. For id "9"
		// the matchname becomes 第9场.
		return "{\"matchid\": \"" + id + "\", \"status\": \"" + status + "\", \"kickoff\": \"" + kickoff + "\", \"score\": \"2:1\","
				+ " \"matchname\": \"第" + id + "场\", \"liveurl\": \"\", \"intro\": \"\", \"hot_symbol\": \"0\", \"game_videos\": [],"
				+ " \"player1\": {\"name\": \"" + left + "\", \"avatar\": \"\", \"country\": \"\", \"playerId\": \"p" + left + "\", \"ban\": [\"3\"], \"role_selected\": [\"1\", \"2\"]},"
				+ " \"player2\": {\"name\": \"" + right + "\", \"avatar\": \"\", \"country\": \"\", \"playerId\": \"\", \"ban\": [\"4\"], \"role_selected\": [\"5\"]},"
				+ " \"match_sequence\": [{\"round\": \"1\", \"player1\": {\"player_name\": \"" + left + "\", \"role_selected\": \"1\", \"result\": 1},"
				+ " \"player2\": {\"player_name\": \"" + right + "\", \"role_selected\": \"5\", \"result\": 0}}]}";
	}

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// A null where-clause deletes every row, so each test starts with no subscriptions.
		MatchSubscribeDbHelper.getDatabase(context).delete(MatchSubscribeDbHelper.TABLE_NAME, null, null);
	}

	private static MatchScheduleChild parse(String json) throws JSONException {
		// Only the JSON varies between cases; the schedule arguments are fixed.
		return MatchApi.parseMatch(new JSONObject(json), "f1", "20261220", "1");
	}

	@Test
	public void subscribingStoresTheMatchAndSetsItsAlarmTwoMinutesEarlyAndCancellingUndoesBoth() throws JSONException {
		// A kickoff one hour ahead keeps the alarm, two minutes (120000 ms) earlier, in the
		// future.
		long kickoff = System.currentTimeMillis() + 3600000L;
		MatchScheduleChild child = parse(match("9", "0", String.valueOf(kickoff), "甲", "乙"));
		assertEquals("乙", child.getMatch_right_team_name());
		assertEquals(1, child.getMatch_sequence_list().size());

		MatchApi.subscribe(context, null, child);
		assertTrue(MatchApi.isSubscribed(context, child));
		// The alarm key is "match_detail" followed by the match id.
		long fire = NativePushManager.getAlarmFireTime("match_detail9");
		// Both sides are compared in whole seconds. For example, a kickoff of 1000000000500
		// expects 999999880500 / 1000 = 999999880.
		assertEquals((kickoff - 120000L) / 1000, fire / 1000);

		MatchApi.cancelSubscribe(context, child);
		assertFalse(MatchApi.isSubscribed(context, child));
		// -1 is what getAlarmFireTime returns once no alarm is registered under the key.
		assertEquals(-1, NativePushManager.getAlarmFireTime("match_detail9"));
		assertEquals("到点提醒已取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMatchWithoutKickoffCannotBeSubscribedAndOneWithoutSequenceDoesNotParse() throws JSONException {
		// With an empty kickoff, subscribe stores nothing and only shows the refusal toast.
		MatchScheduleChild child = parse(match("8", "0", "", "甲", "乙"));
		MatchApi.subscribe(context, null, child);
		assertFalse(MatchApi.isSubscribed(context, child));
		assertEquals("开赛时间未知不能预约", ShadowToast.getTextOfLatestToast());

		JSONObject noSequence = new JSONObject(match("7", "1", "", "甲", "乙"));
		// Without match_sequence, parseMatch must throw JSONException instead of returning a
		// partial child.
		noSequence.remove("match_sequence");
		try {
			MatchApi.parseMatch(noSequence, "f1", "20261220", "1");
			fail("a match without match_sequence parsed");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void myGuessesAndPrizesOpenTheirPagesForTheLoggedInPlayerOnly() {
		// The session is initialised and the login flags are cleared, so the mine tab starts
		// logged out.
		new SessionInitializer().start(context, "YOUR_APP_KEY");
		new LoginTask().clearLoginFlags();
		StandInServer server = StandInServer.start(new Store());
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.main_tab_mine).performClick();
			// settle lets the tab switch and its posted work finish before the next click.
			AppRun.settle(300);
			main.findViewById(R.id.package_prize_layout).performClick();
			// While logged out, the prize entry leads to BtlLoginActivity rather than a web page.
			assertEquals(BtlLoginActivity.class.getName(), started().getComponent().getClassName());

			TestLogin.login(server.store(), "10001", "炉石玩家#5123");
			main.findViewById(R.id.package_record_layout).performClick();
			AppRun.settle(400);
			// After login, but before the server holds a bnetid document, the record entry ends in
			// the user-info failure toast.
			assertEquals("用户信息获取失败，请检查网络。", ShadowToast.getTextOfLatestToast());

			// Once this document is registered, the next taps can resolve the player's id, and
			// both page URLs carry it as bnetid=bn10001.
			server.store().put("/hstgcep/webapi/bnetid", "{\"bnetid\": \"bn10001\"}");
			main.findViewById(R.id.package_prize_layout).performClick();
			AppRun.settle(400);
			Intent guesses = started();
			assertEquals(BaseWebViewActivity.class.getName(), guesses.getComponent().getClassName());
			// The extras are passed as the failure message, so a mismatch prints the actual URL.
			assertTrue(guesses.getExtras().toString(), guesses.getExtras().toString().contains(server.base() + "/web/touch/match/lottery?bnetid=bn10001"));
			main.findViewById(R.id.package_record_layout).performClick();
			AppRun.settle(400);
			assertTrue(started().getExtras().toString().contains("/web/touch/match/reward?bnetid=bn10001"));
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running.
			server.stop();
		}
	}

	/**
	 * Drains the queue of started activities and returns the last one, or null if there is none.
	 * Because the queue is drained, an intent from an earlier click is never read as the result of
	 * a later one.
	 */
	private static Intent started() {
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			last = i;
		}
		return last;
	}
}
