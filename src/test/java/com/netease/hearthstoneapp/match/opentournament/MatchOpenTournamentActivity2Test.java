/*
 * Runs MatchOpenTournamentActivity2 against a StandInServer that setUp preloads with column lists,
 * event details for m1 and m2, and a bnetid; individual tests add more documents before opening an
 * event. open builds the MatchList extra, starts the activity with an optional tab tag and waits
 * for loading. next pops one started activity per click, so each tap is checked against what it
 * launched. Every test starts logged out with an empty subscription table. tearDown stops the
 * server so the next setUp can start a fresh one.
 */
package com.netease.hearthstoneapp.match.opentournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.AppWebViewActivity;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;
import com.netease.hearthstoneapp.match.MatchPlayerDetailActivity;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.MatchScheduleChild;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.match.database.MatchApiTest;
import com.netease.hearthstoneapp.match.database.MatchSubscribeDbHelper;
import com.netease.pushclient.NativePushManager;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshExpandableListView;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import app.account.SessionInitializer;
import app.config.login.LoginStatus;
import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J32-J35: the open tournament page, its schedule and bracket, its web tabs and my entry. */
@RunWith(RobolectricTestRunner.class)
public class MatchOpenTournamentActivity2Test {
	private StandInServer server;

	@Before
	public void setUp() {
		new SessionInitializer().start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
		new LoginTask().clearLoginFlags();
		// Logged out explicitly, so the quiz URL carries an empty bnetid and battletag.
		LoginStatus.setLoggedIn(false);
		MatchSubscribeDbHelper.getDatabase(RuntimeEnvironment.getApplication()).delete(MatchSubscribeDbHelper.TABLE_NAME, null, null);
		// Match 11 gets a kickoff one hour ahead so it can be subscribed; match 12 uses a fixed
		// played time instead.
		String future = String.valueOf(System.currentTimeMillis() + 3600000L);
		// Keys are request paths including their query strings. m1 lists four columns including
		// news. Its first round has group A, with an arrangement URL, and group B, without one,
		// and the final round is empty. m2 has empty match and round lists.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/match/gold/columns?column=m1\": {\"data\": [{\"name\": \"动态\", \"columns\": \"news\"}, {\"name\": \"赛程\", \"columns\": \"schedule\"},"
				+ " {\"name\": \"竞猜\", \"columns\": \"vote\"}, {\"name\": \"我的赛事\", \"columns\": \"apply\"}]},"
				+ "\"/match/game/detail?id=m1\": {\"id\": \"m1\", \"game_name\": \"冬季公开赛\", \"live_url\": \"\", \"schedule\": {\"match_url\": \"\","
				+ " \"match_list\": [" + MatchApiTest.match("11", "0", future, "甲", "乙") + "," + MatchApiTest.match("12", "1", "1797739200000", "丙", "丁") + "],"
				+ " \"match_round\": [{\"round_name\": \"小组赛\", \"round_detail\": [{\"group_name\": \"A组\", \"group_intro\": \"\", \"group_arrangement_url\": \"http://127.0.0.1/g/a\","
				+ " \"group_promote_players\": [{\"name\": \"甲\"}], \"group_seed_players\": []}, {\"group_name\": \"B组\", \"group_intro\": \"\", \"group_arrangement_url\": \"\","
				+ " \"group_promote_players\": [], \"group_seed_players\": []}]}, {\"round_name\": \"决赛\", \"round_detail\": []}]}},"
				+ "\"/match/game/detail?id=m2\": {\"id\": \"m2\", \"game_name\": \"新人赛\", \"schedule\": {\"match_list\": [], \"match_round\": []}},"
				+ "\"/match/gold/columns\": {\"data\": [{\"name\": \"赛程\", \"columns\": \"schedule\"}]},"
				+ "\"/hstgcep/webapi/bnetid\": {\"bnetid\": \"bn10001\"}}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static MatchOpenTournamentActivity2 open(String id, String product, String tag) {
		MatchList match = new MatchList();
		match.setId(id);
		match.setName("公开赛");
		match.setType("0");
		// The product selects the schedule fragment: the tests expect
		// MatchOpenTournamentScheduleFragment2 for "hs" and
		// MatchOpenTournamentScheduleFragmentZhanQi for "bg".
		match.setProduct(product);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchOpenTournamentActivity2.class)
				.putExtra("MatchListBean", match).putExtra("match_columns_type_flag", tag);
		MatchOpenTournamentActivity2 activity = Robolectric.buildActivity(MatchOpenTournamentActivity2.class, intent).setup().get();
		// Waits for the detail and column requests before the caller reads any views.
		AppRun.settle(900);
		return activity;
	}

	private static String next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Returns null when nothing was started, so an assertEquals on the class name fails with a
		// readable message.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void theScheduleShowsRoundsAndMatchesAndAMatchIsSubscribed() {
		MatchOpenTournamentActivity2 activity = open("m1", "hs", null);
		assertTrue(activity.scheduleFragment instanceof MatchOpenTournamentScheduleFragment2);
		String shown = AppRun.texts(activity);
		// The column names appear joined by " | " with the news column left out, alongside the
		// event name.
		assertTrue(shown, shown.contains("赛程 | 竞猜 | 我的赛事") && !shown.contains("动态") && shown.contains("冬季公开赛"));

		View page = activity.scheduleFragment.getView();
		ExpandableListView rounds = ((PullToRefreshExpandableListView) page.findViewById(R.id.match_opentournament_listView)).getRefreshableView();
		ExpandableListAdapter adapter = rounds.getExpandableListAdapter();
		// Two groups for the two rounds. The first round's two groups yield a single child row,
		// whose left group slot is clicked next.
		assertEquals(2, adapter.getGroupCount());
		assertEquals(1, adapter.getChildrenCount(0));
		// The clicked child view is the one the adapter builds on demand, and its left group opens
		// AppWebViewActivity.
		adapter.getChildView(0, 0, false, null, rounds).findViewById(R.id.match_opentournament_battle_left_group_layout).performClick();
		assertEquals(AppWebViewActivity.class.getName(), next());

		ViewGroup matches = (ViewGroup) page.findViewById(R.id.match_open_schedule_match_list_layout);
		// One row per match_list entry, in order, so row 0 is match 11.
		assertEquals(2, matches.getChildCount());
		// Subscribing from the row stores match 11. The probe child sets only the id and flag type
		// "0", which is enough for isSubscribed to find the row.
		matches.getChildAt(0).findViewById(R.id.match_video_subscibe).performClick();
		MatchScheduleChild first = new MatchScheduleChild();
		first.setMatch_id("11");
		first.setMatch_flag_type("0");
		assertTrue(MatchApi.isSubscribed(activity, first));
		// A positive fire time means the row's subscribe also registered an alarm.
		assertTrue(NativePushManager.getAlarmFireTime("match_detail11") > 0);
		matches.getChildAt(0).findViewById(R.id.match_left_team_avatar).performClick();
		assertEquals(MatchPlayerDetailActivity.class.getName(), next());
	}

	@Test
	public void theQuizTabLoadsItsPageAndFollowsItsMarkers() {
		MatchOpenTournamentActivity2 activity = open("m1", "hs", "vote");
		WebView web = ((PullToRefreshWebView) activity.voteFragment.getView().findViewById(R.id.match_guess_webView)).getRefreshableView();
		// The quiz URL is the server base plus matchid, with an empty bnetid and battletag because
		// no one is logged in.
		assertEquals(server.base() + "/web/touch/match/quiz?matchid=m1&bnetid=&battletag=", shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client intercepts URL markers. A player-header marker opens player detail, another
		// onClick_ marker opens a web page, a draw marker opens the share page, and a login path
		// opens login. A plain URL returns false, so the WebView loads it itself.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://x/p?onClick_player_header&player_id=7"));
		assertEquals(MatchPlayerDetailActivity.class.getName(), next());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://x/p?onClick_other"));
		assertEquals(BaseWebViewActivity.class.getName(), next());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://x/p?onClick_draw=5"));
		assertEquals(WebViewShareActivity.class.getName(), next());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://x/app/hs/login"));
		assertEquals(BtlLoginActivity.class.getName(), next());
		assertTrue(!client.shouldOverrideUrlLoading(web, "http://x/plain"));
	}

	@Test
	public void myEntryLoadsTheSharePageForTheLoggedInPlayer() {
		// Logging in before open lets the entry URL carry the server's bnetid and uid 10001.
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		MatchOpenTournamentActivity2 activity = open("m1", "hs", "apply");
		WebView web = activity.applyFragment.webView;
		String page = shadowOf(web).getLastLoadedUrl();
		// Only the prefix and suffix are checked; the battletag value sits between them.
		assertTrue(page, page.startsWith(server.base() + "/web/touch/match/share?matchid=m1&bnetid=bn10001&battletag=") && page.endsWith("&uid=10001"));
		// Appending the myMatchShare click marker to the loaded page makes the client intercept it
		// and open the share page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "&onClick=myMatchShare"));
		assertEquals(WebViewShareActivity.class.getName(), next());
	}

	@Test
	public void aBattlegroundsEventUsesItsOwnScheduleAndAnEmptyScheduleShowsTheIntroduction() {
		// m3 has no detail document, yet the "bg" product alone selects the ZhanQi fragment. m2's
		// empty lists make the introduction visible.
		assertTrue(open("m3", "bg", null).scheduleFragment instanceof MatchOpenTournamentScheduleFragmentZhanQi);
		MatchOpenTournamentActivity2 empty = open("m2", "hs", null);
		assertEquals(View.VISIBLE, empty.scheduleFragment.getView().findViewById(R.id.match_opentournament_introduction_layout).getVisibility());
	}

	@Test
	public void aBattlegroundsScheduleWithoutFeaturedMatchesShowsItsRounds() {
		// m5 has a match_round but no match_list key; the rounds must still show and the error
		// layout stay hidden.
		server.store().put("/match/game/detail?id=m5", "{\"id\": \"m5\", \"game_name\": \"酒馆战棋赛\", \"schedule\": {\"match_url\": \"\","
				+ " \"match_round\": [{\"round_name\": \"小组赛\", \"round_detail\": []}]}}");
		View page = open("m5", "bg", null).scheduleFragment.getView();
		assertEquals(View.GONE, page.findViewById(R.id.error_layout_top).getVisibility());
		ExpandableListView rounds = ((PullToRefreshExpandableListView) page.findViewById(R.id.match_opentournament_listView)).getRefreshableView();
		assertEquals(1, rounds.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aHeaderImageShowsAboveTheScheduleWithItsRuleButton() {
		// A 40 by 20 PNG is served as a file and referenced from info_img_url under
		// /nos/match/m4.png.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.store().putFile("match/m4.png", png.toByteArray());
		server.store().put("/match/game/detail?id=m4", "{\"id\": \"m4\", \"game_name\": \"春季公开赛\", \"info_img_url\": \"" + server.base() + "/nos/match/m4.png\","
				+ " \"game_url\": \"http://127.0.0.1/rule\", \"schedule\": {\"match_list\": [" + MatchApiTest.match("41", "0", "", "甲", "乙") + "], \"match_round\": []}}");
		MatchOpenTournamentActivity2 activity = open("m4", "hs", null);
		View page = activity.scheduleFragment.getView();
		ImageView image = (ImageView) page.findViewById(R.id.match_headerView_Image);
		// A positive height shows the header was laid out with the image, and a bitmap width of 40
		// shows it is the served file.
		assertTrue(image.getHeight() > 0 && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
		assertEquals(View.GONE, page.findViewById(R.id.error_layout_top).getVisibility());
		// With game_url set, the rule button appears, and tapping it opens a web page.
		assertTrue(AppRun.texts(activity).contains("规则"));
		page.findViewById(R.id.match_headerView_Btn).performClick();
		assertEquals(BaseWebViewActivity.class.getName(), next());
	}
}
