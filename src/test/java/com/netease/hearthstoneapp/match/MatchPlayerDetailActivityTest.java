/*
 * Robolectric tests of a pro player's page. They check the web view's URL, the video and deck
 * links, the two lists these links open, a pull-down reload and opening a deck. With no videos and
 * no decks the links area is hidden. Each test starts its own StandInServer with the documents it
 * needs, and tearDown stops it.
 */
package com.netease.hearthstoneapp.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.activity.DeckPlayerDetailActivity;
import com.netease.hearthstoneapp.deck.activity.DeckSearchActivityTest;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.start.AppRun;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J38: a pro player's page, his videos and his decks. */
@RunWith(RobolectricTestRunner.class)
public class MatchPlayerDetailActivityTest {
	/**
	 * The placeholders are the id, the articleId and the title; every video has label 甲, which the
	 * article query filters on.
	 */
	private static final String VIDEO = "{\"id\": \"%s\", \"articleId\": \"%s\", \"title\": \"%s\", \"type\": \"3\", \"publishTime\": \"1797739200000\","
			+ " \"thumbnailUrl\": \"\", \"columnAlias\": \"app\", \"label\": \"甲\"}";
	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Goes through startWithPlayer, so the page is built from the intent the app itself creates,
	 * then waits for its requests.
	 */
	private static MatchPlayerDetailActivity open(String id, String name) {
		MatchPlayerDetailActivity.startWithPlayer(RuntimeEnvironment.getApplication(), id, name);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MatchPlayerDetailActivity page = Robolectric.buildActivity(MatchPlayerDetailActivity.class, intent).setup().get();
		AppRun.settle(600);
		return page;
	}

	/**
	 * Counts data rows by leaving out the header and footer views.
	 */
	private static int rows(Activity activity, int id) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void thePlayerPageOpensHisVideosAndHisDecks() {
		// The deck format comes from another test; its placeholders are an id and a name.
		String d = DeckSearchActivityTest.DECK;
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/article/query?label=甲\": {\"totalPage\": 1, \"curPage\": 1, \"articles\": [" + String.format(VIDEO, "v1", "v1", "决赛回顾") + ","
				+ String.format(VIDEO, "v2", "v2", "采访") + "]},"
				+ "\"/hstgcep/proxy/action/hsapp/playerDisplay/deck/list?playerId=p7\": {\"data\": {\"total\": 1, \"page\": 1, \"playerName\": \"甲\", \"decks\": ["
				+ String.format(d, 601, "比赛猎人") + "," + String.format(d, 602, "比赛法师") + "]}}}}"));
		MatchPlayerDetailActivity page = open("p7", "甲");
		// The web view loads the player page with the id and name as query parameters.
		assertEquals(server.base() + "/gold/touch/app/hs/players?player_id=p7&player_name=甲",
				shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());

		assertTrue(AppRun.texts(page).contains("视频 | 卡组"));
		page.findViewById(R.id.tv_player_detail_video).performClick();
		Activity videos = AppRun.next();
		AppRun.settle(500);
		assertEquals(2, rows(videos, R.id.lv_match_player_video_list));
		assertTrue(AppRun.texts(videos).contains("决赛回顾"));

		page.findViewById(R.id.tv_player_detail_deck).performClick();
		Activity decks = AppRun.next();
		AppRun.settle(500);
		assertEquals(2, rows(decks, R.id.lv_match_player_deck_list));
		AppRun.pullDown(decks.findViewById(R.id.lv_match_player_deck_list)); // a pull-down reloads the first page
		AppRun.settle(500);
		// Still 2 rows, not 4: the reload replaced the list instead of adding to it.
		assertEquals(2, rows(decks, R.id.lv_match_player_deck_list));
		ListView list = ((PullToRefreshListView) decks.findViewById(R.id.lv_match_player_deck_list)).getRefreshableView();
		// Position 1 opens the second deck, 比赛法师.
		list.performItemClick(null, 1, 0);
		Intent deck = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DeckPlayerDetailActivity.class.getName(), deck.getComponent().getClassName());
		assertEquals("比赛法师", ((Decks) deck.getSerializableExtra("deck")).getName());
	}

	@Test
	public void aPlayerWithoutVideosOrDecksHasNoLinks() {
		// Both lists are empty.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/article/query\": {\"totalPage\": 0, \"curPage\": 1, \"articles\": []},"
				+ "\"/hstgcep/proxy/action/hsapp/playerDisplay/deck/list\": {\"data\": {\"total\": 0, \"page\": 1, \"decks\": []}}}}"));
		MatchPlayerDetailActivity page = open("p8", "乙");
		// With nothing to link to, the bottom links layout is gone.
		assertEquals(View.GONE, page.findViewById(R.id.player_detail_bottom_layout).getVisibility());
	}
}
