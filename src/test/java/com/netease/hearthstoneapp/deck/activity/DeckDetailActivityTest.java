/*
 * Tests the deck detail page and the pro player deck page against a StandInServer that answers
 * collect, uncollect and status requests. setUp resets login state. open builds a Decks with the
 * given id, always with author "甲", and starts DeckDetailActivity with it in the "deck" extra;
 * collected counts store records by deck id. The tests cover several cases. Collecting while
 * logged out opens login and writes nothing. A collected deck shows as selected and toggles both
 * ways. A 403 answer logs the data service out. The page's URL, the author link and a push both
 * open the expected screens. A pro deck can be collected from its own page.
 */
package com.netease.hearthstoneapp.deck.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.hearthstoneapp.push.PushNotifyHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.account.SessionInitializer;
import app.config.login.LoginStatus;
import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J27: the deck page; collecting and uncollecting with the signed request once logged in. */
@RunWith(RobolectricTestRunner.class)
public class DeckDetailActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		new SessionInitializer().start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
		new LoginTask().clearLoginFlags();
		LoginStatus.setLoggedIn(false);
		// "$status" and "$sc" in the answers are left for the store to resolve against the
		// deckcollect list, so a deck's collected state follows the records the tests add or
		// remove.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/hstgcep/deck/adddeck\": {\"sc\": \"200\", \"msg\": \"收藏成功\"},"
				+ "\"/hstgcep/deck/deldeck\": {\"sc\": \"$sc\", \"msg\": \"已取消收藏\"},"
				+ "\"/hstgcep/deck/status\": {\"sc\": \"200\", \"status\": \"$status\"}}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Only the id changes between calls; the rest of the deck is fixed, and the author "甲" is what
	 * the author-link test looks for.
	 */
	private static DeckDetailActivity open(int id) {
		Decks deck = new Decks();
		deck.setId(id);
		deck.setName("快攻猎人");
		deck.setCode("AAE");
		deck.setAuthor("甲");
		deck.setType("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeckDetailActivity.class).putExtra("deck", deck);
		DeckDetailActivity activity = Robolectric.buildActivity(DeckDetailActivity.class, intent).setup().get();
		AppRun.settle(600);
		return activity;
	}

	/**
	 * Matches on the deck id only, with no owner filter, so the count covers every user's records
	 * for that deck.
	 */
	private int collected(String id) {
		return server.store().find("deckcollect", Collections.singletonMap("ids", id)).size();
	}

	@Test
	public void collectWithoutLoginOpensTheLogin() {
		DeckDetailActivity activity = open(501);
		activity.findViewById(R.id.tv_deck_player_detail_collection).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BtlLoginActivity.class.getName(), started.getComponent().getClassName());
		// A logged-out click must not reach the server, so no record appears for 501.
		assertEquals(0, collected("501"));
	}

	@Test
	public void aCollectedDeckIsShownSoAndTogglesOnClick() {
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		assertTrue(TestLogin.loginDataService());
		// The record is added after login but before the page opens, so the status answer already
		// reports 502 as collected.
		server.store().loadJson("{\"lists\": {\"deckcollect\": [{\"ids\": \"502\", \"owner\": \"10001\"}]}}");

		DeckDetailActivity activity = open(502);
		View collect = activity.findViewById(R.id.tv_deck_player_detail_collection);
		assertTrue(collect.isSelected());

		// Uncollecting removes the one record and shows the server's message; clicking again adds
		// it back.
		collect.performClick();
		AppRun.settle(500);
		assertFalse(collect.isSelected());
		assertEquals(0, collected("502"));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

		collect.performClick();
		AppRun.settle(500);
		assertTrue(collect.isSelected());
		assertEquals(1, collected("502"));
	}

	@Test
	public void anExpiredSessionAnswerLogsTheDataServiceOut() {
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		assertTrue(TestLogin.loginDataService());
		// Only the collect answer is replaced with sc 403, so the failure comes on the click and
		// not on page load.
		server.store().put("/hstgcep/deck/adddeck", "{\"sc\": \"403\", \"msg\": \"登录已过期，请重新登录\"}");

		DeckDetailActivity activity = open(501);
		View collect = activity.findViewById(R.id.tv_deck_player_detail_collection);
		collect.performClick();
		AppRun.settle(500);
		// After the 403 the button stays unselected, the data service login is cleared, and the
		// server's message is shown.
		assertFalse(collect.isSelected());
		assertFalse(LoginStatus.isLoggedIn());
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePageShowsTheDeckItsAuthorLinkOpensHisDecksAndAPushedIdOpensTheDeck() {
		// This answer is used only by the push below, which loads deck 502 by id; the page itself
		// is opened for 501.
		server.store().put("/hstgcep/deck/502/json", "{\"id\": 502, \"name\": \"控制战士\", \"author\": \"乙\", \"code\": \"AAQ\", \"type\": \"1\"}");
		DeckDetailActivity activity = open(501);
		WebView web = (WebView) activity.findViewById(R.id.myWebView);
		String page = shadowOf(web).getLastLoadedUrl();
		// The page URL is the server base plus the deck id given to open.
		assertEquals(server.base() + "/web/touch/app-deck?id=501", page);

		// The client must claim the author-link URL (return true) and start DeckAuthorListActivity
		// instead, with the author "甲" from open in its extras.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?onclick=appDeckAuthor"));
		Intent author = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DeckAuthorListActivity.class.getName(), author.getComponent().getClassName());
		assertTrue(author.getExtras().toString().contains("甲"));

		// The ext value is a route name, a "|" and a JSON body whose deck_ID 502 makes the handler
		// fetch that deck; the started page receives the server's copy, named 控制战士.
		new PushNotifyHandler().handleClick(activity, new Intent().putExtra("title", "新卡组").putExtra("ext", "deck_detail|{\"deck_ID\": \"502\"}"));
		AppRun.settle(500);
		Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("控制战士", ((Decks) pushed.getSerializableExtra("deck")).getName());
	}

	@Test
	public void aProPlayersDeckIsCollectedFromItsPage() {
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		assertTrue(TestLogin.loginDataService());
		Decks deck = new Decks();
		deck.setId(601);
		deck.setName("比赛猎人");
		// Type "2" decks open in DeckPlayerDetailActivity, whose URL carries matchDeckId and the
		// current session id.
		deck.setType("2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeckPlayerDetailActivity.class).putExtra("deck", deck);
		DeckPlayerDetailActivity page = Robolectric.buildActivity(DeckPlayerDetailActivity.class, intent).setup().get();
		AppRun.settle(600);
		assertEquals(server.base() + "/web/touch/esports?matchDeckId=601&sessionid=" + LoginStatus.getSessionId(),
				shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());
		View collect = page.findViewById(R.id.tv_deck_player_detail_collection);
		// Nothing is seeded for 601, so the button starts unselected and one click must create
		// exactly one record.
		assertFalse(collect.isSelected());
		collect.performClick();
		AppRun.settle(500);
		assertTrue(collect.isSelected());
		assertEquals(1, collected("601"));
	}
}
