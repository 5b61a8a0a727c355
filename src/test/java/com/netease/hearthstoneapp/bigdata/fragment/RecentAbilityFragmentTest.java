/*
 * Robolectric tests of the recent-form tab. They cover the deck summary with win rates, the
 * match-record list, filtering the records by one's own hero, and opening a deck's web page. They
 * also cover what happens when the session has ended: a 403 on load clears the login and a later
 * pull logs in again, and a pull while signed out opens the login page. Every test opens
 * MainActivity, switches to the data tab and waits for the requests to settle.
 */
package com.netease.hearthstoneapp.bigdata.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.activity.RecentDeckDetailWebActivity;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;
import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.login.LoginStatus;
import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J44: recent form: my decks with their win rates, the match records, filtering by a hero, a deck's page. */
@RunWith(RobolectricTestRunner.class)
public class RecentAbilityFragmentTest {
	/**
	 * The placeholders are, in order: gameId, matchResult, myHeroId, opHeroId and winStreak.
	 */
	private static final String RECORD = "{\"gameId\": %d, \"gameType\": \"7\", \"formatType\": \"2\", \"typeName\": \"天梯\", \"matchResult\": %d,"
			+ " \"matchTime\": 1765000000, \"myHeroId\": %d, \"opHeroId\": %d, \"winStreak\": %d}";
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		// Deck d1 has 3 wins in 8 matches and d2 has no matches. The plain record list holds games
		// 902, 901 and 900, and the myHeroId=3 list holds 902 and 900. The page after the last id,
		// 900, is empty.
		server = StandInServer.start(new Store().loadJson("{\"denied\": {\"/hstgcep/v3/\": {\"sc\": \"403\"}}, \"docs\": {"
				+ "\"/hstgcep/v3/data/deck/summary\": {\"sc\": \"200\", \"data\": [{\"deckId\": \"d1\", \"deckName\": \"快攻猎人\", \"heroId\": \"3\","
				+ " \"matchCount\": 8, \"matchWinCount\": 3}, {\"deckId\": \"d2\", \"deckName\": \"冰霜法师\", \"heroId\": \"4\", \"matchCount\": 0, \"matchWinCount\": 0}]},"
				+ "\"/hstgcep/v3/data/match/record\": {\"sc\": \"200\", \"data\": [" + String.format(RECORD, 902, 1, 3, 4, 3) + ","
				+ String.format(RECORD, 901, 0, 9, 4, 0) + "," + String.format(RECORD, 900, 2, 3, 7, 0) + "]},"
				+ "\"/hstgcep/v3/data/match/record?myHeroId=3\": {\"sc\": \"200\", \"data\": [" + String.format(RECORD, 902, 1, 3, 4, 3) + ","
				+ String.format(RECORD, 900, 2, 3, 7, 0) + "]},"
				+ "\"/hstgcep/v3/data/match/record?startGameId=900\": {\"sc\": \"200\", \"data\": []}}}"));
		TestLogin.login(server.store(), "20001", "数据玩家#5188");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Opens the tab and waits 1500 ms so the deck and record requests have answered.
	 */
	private MainActivity openTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_bigdata).performClick();
		AppRun.settle(1500);
		return main;
	}

	/** A user's pull-down on a pull-to-refresh view. */
	@Test
	public void anExpiredSessionIsClearedAndAPullLogsInAgain() {
		// Keeps the deck document's text so it can be put back later.
		String decks = server.store().doc("/hstgcep/v3/data/deck/summary", new java.util.HashMap<String, String>()).toString();
		server.store().put("/hstgcep/v3/data/deck/summary", "{\"sc\": \"403\", \"msg\": \"登录已过期\"}");
		// a session that has expired on the server: logged in before the tab opens, so no page of the tab
		// logs in at the same time (a login finishing after the 403 would set a fresh session again)
		assertTrue(TestLogin.loginDataService());
		MainActivity main = openTab();
		// The 403 answer cleared the session, and the deck area shows its empty layout.
		assertFalse(LoginStatus.isLoggedIn());
		assertEquals(View.VISIBLE, main.findViewById(R.id.deck_list_empty_layout).getVisibility());

		server.store().put("/hstgcep/v3/data/deck/summary", decks);
		// After the document is restored, a pull-down logs in again and reloads the decks.
		AppRun.pullDown(main.findViewById(R.id.recent_ability_list));
		AppRun.settle(1500);
		assertTrue(LoginStatus.isLoggedIn());
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.my_deck_list_layout)).getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.deck_list_empty_layout).getVisibility());
	}

	@Test
	public void aPullAfterTheSessionEndedOpensTheLoginAndEndsThePull() {
		MainActivity main = openTab();
		new LoginTask().clearLoginFlags(); // signed out while the tab stays open
		ViewGroup pull = (ViewGroup) main.findViewById(R.id.recent_ability_list);
		AppRun.pullDown(pull);
		// Only 300 ms: opening the login page does not wait for the network.
		AppRun.settle(300);
		assertEquals(BtlLoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, pull.getChildAt(0).getLayoutParams().height); // the pull's header bar is closed again
	}

	@Test
	public void decksAndRecordsShowAndAHeroFiltersTheRecords() {
		MainActivity main = openTab();
		LinearLayout decks = (LinearLayout) main.findViewById(R.id.my_deck_list_layout);
		assertEquals(2, decks.getChildCount());
		// 3 of 8 is 37.5%, shown as 38%; a deck with 0 matches shows 0% instead of failing on the
		// division.
		assertEquals("胜率: 38%", ((TextView) decks.getChildAt(0).findViewById(R.id.recent_deck_item_rate)).getText().toString());
		assertEquals("胜率: 0%", ((TextView) decks.getChildAt(1).findViewById(R.id.recent_deck_item_rate)).getText().toString());
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.recent_ability_list)).getRefreshableView();
		// Counts only record rows by leaving out the list's header and footer views.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// Builds the row for the first record, game 902, which has a win streak of 3.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("3连胜", ((TextView) first.findViewById(R.id.recent_ability_item_winStreak_text)).getText().toString());
		// Clicking one's own hero filters the records by myHeroId 3, and a chip names that hero.
		first.findViewById(R.id.recent_ability_item_myHero).performClick();
		AppRun.settle(600);
		TextView chip = (TextView) main.findViewById(R.id.recent_ability_filter_myHero);
		assertEquals(View.VISIBLE, chip.getVisibility());
		assertEquals("我方猎人", chip.getText().toString());
		// The filtered document holds 2 games.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Clicking the chip removes the filter, and all 3 games come back.
		chip.performClick();
		AppRun.settle(600);
		assertEquals(View.GONE, chip.getVisibility());
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		decks.getChildAt(0).performClick();
		Intent deck = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RecentDeckDetailWebActivity.class.getName(), deck.getComponent().getClassName());
		assertEquals("快攻猎人", deck.getStringExtra("web_title"));
		// The URL starts with the server base and the deck-page path, followed by the account id.
		assertTrue(deck.getStringExtra("web_url"), deck.getStringExtra("web_url").startsWith(server.base() + "/web/touch/myAppcard?accountId="));
		// It carries the deck id, both counts and the current session id.
		assertTrue(deck.getStringExtra("web_url").contains("&deckId=d1&matchCount=8&matchwinCount=3&sessionId=" + LoginStatus.getSessionId()));
		Activity page = Robolectric.buildActivity(RecentDeckDetailWebActivity.class, deck).setup().get();
		// The web page loads the passed URL unchanged.
		assertEquals(deck.getStringExtra("web_url"), shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());
	}
}
