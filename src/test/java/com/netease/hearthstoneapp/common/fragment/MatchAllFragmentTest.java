/*
 * Drives the match tab of MainActivity and MyMatchActivity under Robolectric. Each test loads its
 * own JSON docs into a StandInServer Store. GAME and EVENT are format templates for list entries.
 * find walks the activity's fragments and their child fragments to reach a hub page by class; list
 * takes that page's inner ListView; next reads the application's next started activity. The first
 * test checks the row count, the gold notice, the screen each game and tournament opens, and the
 * search button. The second logs in, then expects one applied game and an empty tournament page
 * showing its error view.
 */
package com.netease.hearthstoneapp.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.match.MatchFragment;
import com.netease.hearthstoneapp.match.MatchPlugDetailActivity;
import com.netease.hearthstoneapp.match.MatchPlugFragment;
import com.netease.hearthstoneapp.match.MatchPlugZhanQiDetailActivity;
import com.netease.hearthstoneapp.match.MatchSearchActivity;
import com.netease.hearthstoneapp.match.MyMatchActivity;
import com.netease.hearthstoneapp.match.opentournament.MatchOpenTournamentActivity2;
import com.netease.hearthstoneapp.match.superleague.MatchSuperLeagueActivity2;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import org.junit.After;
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

/** J30: the match hub (games, plugin tournaments, gold notice, search) and "my matches". */
@RunWith(RobolectricTestRunner.class)
public class MatchAllFragmentTest {
	/**
	 * Placeholders in order: id, type, name. The type picks the screen: in the first test type "0"
	 * opens MatchOpenTournamentActivity2 and type "1" opens MatchSuperLeagueActivity2.
	 */
	static final String GAME = "{\"id\": \"%s\", \"type\": \"%s\", \"name\": \"%s\", \"time_start\": \"1797739200000\", \"time_end\": \"1797912000000\","
			+ " \"cover_Img_url\": \"\", \"state_name\": \"报名中\", \"state\": \"1\", \"product\": \"hs\"}";
	/**
	 * Placeholders: eventId, name, and baconEvent, which is inserted without quotes and so must be
	 * the literal true or false. false opens MatchPlugDetailActivity and true opens
	 * MatchPlugZhanQiDetailActivity.
	 */
	static final String EVENT = "{\"eventId\": \"%s\", \"name\": \"%s\", \"poster\": \"\", \"state\": \"1\", \"pause\": false, \"baconEvent\": %s,"
			+ " \"schedule\": {\"beginDate\": \"1797566400000\", \"endDate\": \"1797652800000\"}, \"eventRule\": {\"gameMode\": 1}}";
	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The fragment's view must already be created; the id names the pull-to-refresh wrapper, whose
	 * inner ListView holds the rows.
	 */
	private static ListView list(Fragment fragment) {
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.lv_all_match_list)).getRefreshableView();
	}

	/** A page of the screen's match hub (the hub keeps its pages in its own fragment manager). */
	private static <T extends Fragment> T find(android.support.v4.app.FragmentActivity activity, Class<T> type) {
		// Looks two levels deep only: the activity's own fragments, then each one's child
		// fragments. The first page of the wanted class in iteration order is returned.
		for (Fragment hub : activity.getSupportFragmentManager().getFragments()) {
			for (Fragment f : hub.getChildFragmentManager().getFragments()) {
				if (type.isInstance(f)) {
					return type.cast(f);
				}
			}
		}
		// Fails the test with the missing page's class name rather than returning null.
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String next() {
		// Reads from the application's shadow, so starts made from any activity or fragment are
		// seen; gives null when nothing was started.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void gamesAndTournamentsOpenTheirScreens() {
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/match/game/list\": {\"games\": [" + String.format(GAME, "m1", "0", "冬季公开赛") + "," + String.format(GAME, "m2", "1", "大师职业赛") + "]},"
				+ "\"/match/tournament/list\": {\"respData\": [" + String.format(EVENT, "t1", "线上积分赛", "false") + "," + String.format(EVENT, "t2", "酒馆战棋赛", "true") + "]},"
				+ "\"/hstgcep/proxy/action/gold/notice/get\": {\"data\": {\"content\": \"竞猜开奖啦\"}}}}"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab is switched before settling so the match page's loads have time to answer.
		main.findViewById(R.id.main_tab_match).performClick();
		AppRun.settle(1000);

		MatchFragment games = find(main, MatchFragment.class);
		ListView list = list(games);
		// Two games give a count of 3, and position 0 starts nothing (checked below), so the games
		// are clicked at positions 1 and 2.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("竞猜开奖啦", ((TextView) games.getView().findViewById(R.id.match_list_news_tv2)).getText().toString());
		list.performItemClick(null, 1, 0);
		assertEquals(MatchOpenTournamentActivity2.class.getName(), next());
		list.performItemClick(null, 2, 0);
		assertEquals(MatchSuperLeagueActivity2.class.getName(), next());
		list.performItemClick(null, 0, 0);
		assertEquals(null, next());

		// Unlike the games list, the tournament list has no extra row: two events give a count of
		// 2 at positions 0 and 1.
		ListView events = list(find(main, MatchPlugFragment.class));
		assertEquals(2, events.getAdapter().getCount());
		events.performItemClick(null, 0, 0);
		assertEquals(MatchPlugDetailActivity.class.getName(), next());
		events.performItemClick(null, 1, 0);
		assertEquals(MatchPlugZhanQiDetailActivity.class.getName(), next());

		// With the match tab shown, the title bar's right button opens match search.
		main.findViewById(R.id.mian_title_bar_right_view).performClick();
		assertEquals(MatchSearchActivity.class.getName(), next());
	}

	@Test
	public void myMatchesListTheUsersGamesAndAnEmptyAnswerShowsTheEmptyPage() {
		// Starts the session and clears every login flag so TestLogin.login below begins from a
		// logged-out state.
		new SessionInitializer().start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
		new LoginTask().clearLoginFlags();
		LoginStatus.setLoggedIn(false);
		// The tournament answer carries an empty respData, which drives the empty-page check.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/match/game/applied\": {\"games\": [" + String.format(GAME, "m1", "0", "冬季公开赛") + "]},"
				+ "\"/match/tournament/mine\": {\"respData\": []}}}"));
		// Registers the user in the server's store and logs in; loginDataService must also succeed
		// before the activity is built.
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		assertTrue(TestLogin.loginDataService());

		MyMatchActivity mine = Robolectric.buildActivity(MyMatchActivity.class).setup().get();
		AppRun.settle(800);
		// One applied game gives a count of 2, the same one extra row the hub's games list has.
		assertEquals(2, list(find(mine, MatchFragment.class)).getAdapter().getCount());
		MatchPlugFragment plug = find(mine, MatchPlugFragment.class);
		// An empty answer leaves no rows and makes the plug page show its error view.
		assertEquals(0, list(plug).getAdapter().getCount());
		assertEquals(View.VISIBLE, plug.getView().findViewById(R.id.match_plug_mine_error).getVisibility());
		assertTrue(AppRun.texts(mine).contains(mine.getString(R.string.package_my_game)));
	}
}
