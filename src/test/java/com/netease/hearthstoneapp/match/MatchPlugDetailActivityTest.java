/*
 * Covers the plugin tournament page (details, ranking, my record, share) and the battlegrounds
 * page (solo and team ranks). Each test starts the server with an empty store, asks the activity
 * to start, then calls open(). open() builds the page while its event answer is still missing,
 * checks that the error layout shows, puts the answer and taps the error to retry. EVENT is one
 * body with slots for extra ranking fields and for a player record, so each test fills only what
 * it needs. setUp resets the session and logs out before each test.
 */
package com.netease.hearthstoneapp.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.onlinegame.MatchPlugGameDetailFragment;
import com.netease.hearthstoneapp.match.onlinegame.MatchPlugMineFragment;
import com.netease.hearthstoneapp.match.onlinegame.MatchPlugTopFragment;
import com.netease.hearthstoneapp.match.onlinegame.MatchPlugTopZhanQiFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.SessionInitializer;
import app.config.login.LoginStatus;
import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J39 (plugin tournament: details, ranking, my record, share) and J40 (battlegrounds: solo and team ranks). */
@RunWith(RobolectricTestRunner.class)
public class MatchPlugDetailActivityTest {
	/**
	 * Format template for one ranking entry: %d is the rank and %s the single nickname.
	 */
	private static final String TOP = "{\"rank\": \"%d\", \"nicknames\": [\"%s\"], \"roundCount\": 8, \"roundWinCount\": 6, \"goalMargin\": \"+9\","
			+ " \"score\": 30, \"championCount\": 2, \"topFourCount\": 5, \"logo\": \"\"}";
	/**
	 * TOP is filled when the class loads, with ranks 1 and 2. The first remaining %s goes inside
	 * "ranking" after the top list, and the second goes inside "respData" after "ranking". With
	 * both empty, the event has 2 notes and 2 ranked entries.
	 */
	private static final String EVENT = "{\"respData\": {\"event\": {\"eventRule\": {\"mode\": 1}, \"notes\": [{\"label\": \"赛制\", \"content\": \"瑞士轮\"},"
			+ " {\"label\": \"奖励\", \"content\": \"<b>卡包</b>\"}]}, \"ranking\": {\"totalCount\": 120, \"top\": [" + String.format(TOP, 1, "甲") + ","
			+ String.format(TOP, 2, "乙") + "]%s}%s}}";
	private StandInServer server;

	@Before
	public void setUp() {
		new SessionInitializer().start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
		new LoginTask().clearLoginFlags();
		LoginStatus.setLoggedIn(false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static MatchList event(String id, boolean bacon) {
		MatchList match = new MatchList();
		match.setId(id);
		match.setName("线上积分赛");
		match.setGameMode(1);
		match.setBaconEvent(bacon);
		return match;
	}

	/**
	 * Returns the first attached fragment of the wanted type. A missing one fails with its simple
	 * name rather than a null.
	 */
	private static <T extends Fragment> T find(android.support.v4.app.FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Opens the screen the app started last while the stand-in has no answer for it yet (the error page shows),
	 * then gives the answer and retries by tapping the error page, as a user would.
	 */
	private <T extends android.app.Activity> T open(Class<T> type, String path, String answer) {
		// Must follow the start call directly, since it takes the last intent the application
		// started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		T page = Robolectric.buildActivity(type, intent).setup().get();
		AppRun.settle(300);
		View error = page.findViewById(R.id.match_error_layout);
		assertEquals(View.VISIBLE, error.getVisibility());
		server.store().put(path, answer);
		error.performClick();
		AppRun.settle(500);
		return page;
	}

	private static int children(Fragment f, int id) {
		return ((ViewGroup) f.getView().findViewById(id)).getChildCount();
	}

	@Test
	public void detailsAndRankingShowAndMyRecordAsksForLogin() {
		server = StandInServer.start(new Store());
		MatchPlugDetailActivity.start(RuntimeEnvironment.getApplication(), event("t1", false));
		MatchPlugDetailActivity page = open(MatchPlugDetailActivity.class, "/match/tournament/event?id=t1", String.format(EVENT, "", ""));
		// The 2 notes become 2 rows in the details fragment, and the 2 entries become 2 rows in
		// the ranking fragment.
		assertEquals(2, children(find(page, MatchPlugGameDetailFragment.class), R.id.match_plug_content));
		assertEquals(2, children(find(page, MatchPlugTopFragment.class), R.id.match_plug_top_content));
		// Logged out, the "mine" fragment shows its login layout instead of a record.
		assertEquals(View.VISIBLE, find(page, MatchPlugMineFragment.class).getView().findViewById(R.id.match_plug_mine_login_layout).getVisibility());

		page.findViewById(R.id.mian_title_bar_right_view).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewShareActivity.class.getName(), share.getComponent().getClassName());
		// The share page's extras carry a rankshare link.
		assertTrue(share.getExtras().toString().contains("/touch/rankshare?bnac="));
	}

	@Test
	public void aLoggedInPlayerSeesHisRecord() {
		String record = ", \"record\": {\"totalRound\": 8, \"winRate\": 0.6, \"statistics\": {\"rank\": \"12\", \"surpass\": 0.734,"
				+ " \"battle\": {\"roundCount\": 8, \"roundWinCount\": 5, \"gameCount\": 9, \"gameWinCount\": 7, \"goalMargin\": \"+4\"}}}";
		server = StandInServer.start(new Store());
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		// The login data must load before the page opens, so the request is keyed with
		// "&@uid=10001".
		assertTrue(TestLogin.loginDataService());

		MatchPlugDetailActivity.start(RuntimeEnvironment.getApplication(), event("t1", false));
		MatchPlugDetailActivity page = open(MatchPlugDetailActivity.class, "/match/tournament/event?id=t1&@uid=10001", String.format(EVENT, "", record));
		View mine = find(page, MatchPlugMineFragment.class).getView();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.match_plug_mine_layout).getVisibility());
		String shown = AppRun.texts(page);
		// The expected texts agree with the record. 5 round wins in 8 rounds gives "5-3". 7 game
		// wins in 9 games is about 77.8%, shown as 78%. A surpass of 0.734 appears as 73%.
		assertTrue(shown, shown.contains("5-3") && shown.contains("78%") && shown.contains("你当前的排名为第12名，超过了73%的玩家"));
	}

	@Test
	public void aBattlegroundsTeamEventShowsSoloAndTeamRanks() {
		// Marks the event as a team event and adds one team to "unionTop".
		String union = ", \"unionEvent\": true, \"unionTop\": [" + String.format(TOP, 1, "战队一") + "]";
		server = StandInServer.start(new Store());
		MatchPlugZhanQiDetailActivity.launch(RuntimeEnvironment.getApplication(), event("t2", true));
		MatchPlugZhanQiDetailActivity page = open(MatchPlugZhanQiDetailActivity.class, "/match/tournament/event?id=t2", String.format(EVENT, union, ""));
		MatchPlugTopZhanQiFragment top = find(page, MatchPlugTopZhanQiFragment.class);
		// The solo tab shows first, with the 2 player entries.
		assertEquals(2, children(top, R.id.match_plug_top_content));
		top.getView().findViewById(R.id.match_plug_top_content_union_tab).performClick();
		// The team tab replaces them with the single union entry, so 2 rows become 1.
		assertEquals(1, children(top, R.id.match_plug_top_content));
	}
}
