/*
 * Drives the deck search screen under Robolectric against a StandInServer that answers each
 * request path with fixed JSON. search() starts the server with the hot-search list plus the docs
 * a test adds, builds the activity, types the keyword and taps search. It settles after setup and
 * again after the click, so both loads finish before anything is read. tearDown stops whichever
 * server the test started. The tests cover the author strip and the deck list, opening an author's
 * decks, the no-result state with its history, and a hot search cut down to fit the box.
 */
package com.netease.hearthstoneapp.deck.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.start.AppRun;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J26: deck search (authors, decks, hot searches, history) and an author's decks. */
@RunWith(RobolectricTestRunner.class)
public class DeckSearchActivityTest {
	/**
	 * Format template for one deck: %d takes the id and %s the name, and every other field is
	 * fixed, so decks built from it differ only in those two. It is public because
	 * MatchPlayerDetailActivityTest builds its decks from it too.
	 */
	public static final String DECK = "{\"id\": %d, \"name\": \"%s\", \"author\": \"玩家甲\", \"classId\": 3, \"code\": \"AAE\", \"date\": 20261210, "
			+ "\"dustCost\": 1600, \"famous\": false, \"hot\": 12, \"newdeck\": false, \"tags\": \"快攻\", \"type\": \"1\", "
			+ "\"cardAmounts\": [{\"rarity\": \"Epic\", \"amount\": 4, \"manaCost\": \"3\"}]}";
	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	private DeckSearchActivity search(String docs, String keyword) {
		// docs is appended right after the hot-search entry inside the same docs object, so it
		// must start with a comma. An empty string leaves only the hot searches.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/hstgcep/deck/hotsearch\": {\"hotsearch\": [\"快攻\", \"控制\"]}" + docs + "}}"));
		DeckSearchActivity activity = Robolectric.buildActivity(DeckSearchActivity.class).setup().get();
		// Lets the hot-search load finish before the keyword is typed.
		AppRun.settle(300);
		((EditText) activity.findViewById(R.id.search_edit)).setText(keyword);
		activity.findViewById(R.id.search_btn).performClick();
		AppRun.settle(800);
		return activity;
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	@Test
	public void authorsAndDecksAreFoundAndAnAuthorOpensHisDecks() {
		// The same two-deck body answers the deck search and the author's list, so both lists are
		// expected to show 2 rows.
		String decks = "{\"total\": 1, \"decks\": [" + String.format(DECK, 501, "快攻猎人") + "," + String.format(DECK, 503, "奥秘猎人") + "]}";
		DeckSearchActivity activity = search(",\"/hstgcep/deck/searchauthor?keyword=猎人\": {\"results\": ["
				+ "{\"author\": \"玩家甲\", \"count\": 2, \"famous\": true}, {\"author\": \"玩家乙\", \"count\": 1, \"famous\": false}]},"
				+ "\"/hstgcep/deck/search?keyword=猎人\": " + decks + ","
				+ "\"/hstgcep/deck/list?author=玩家甲\": " + decks, "猎人");

		ViewGroup authors = (ViewGroup) activity.findViewById(R.id.deck_search_author_content);
		assertEquals(2, authors.getChildCount());
		ListView deckList = list(activity, R.id.lv_deck_search_deckList);
		// Header and footer views of the pull-to-refresh list are taken off the adapter count; for
		// example, 4 items with one header and one footer leave the 2 decks.
		assertEquals(2, deckList.getAdapter().getCount() - deckList.getHeaderViewsCount() - deckList.getFooterViewsCount());
		assertTrue(AppRun.texts(activity).contains("玩家乙"));

		// The first child is the first author in the results, whose deck list the "/list?author="
		// doc answers.
		authors.getChildAt(0).performClick();
		Activity authorPage = AppRun.next();
		AppRun.settle(600);
		assertTrue(authorPage instanceof DeckAuthorListActivity);
		ListView authorDecks = list(authorPage, R.id.lv_deck_author_list);
		assertEquals(2, authorDecks.getAdapter().getCount() - authorDecks.getHeaderViewsCount() - authorDecks.getFooterViewsCount());
	}

	@Test
	public void aKeywordWithNothingFoundShowsNoResultAndIsKeptInTheHistory() {
		// Unlike the first test, these paths carry no keyword query, and both answers are empty.
		DeckSearchActivity activity = search(",\"/hstgcep/deck/searchauthor\": {\"results\": []},"
				+ "\"/hstgcep/deck/search\": {\"total\": 0, \"decks\": []}", "无此卡组");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.deck_search_no_result_layout).getVisibility());
		// The no-result layout and the history layout are both visible, and the typed keyword
		// shows on screen, so the failed search is still recorded.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.deck_search_tags_history_layout).getVisibility());
		assertTrue(AppRun.texts(activity).contains("无此卡组"));
	}

	@Test
	public void aHotSearchLongerThanTheBoxFillsTheBoxCutToTwentyCharacters() {
		String word = "酒馆战棋新版本卡组推荐与全职业天梯环境速报"; // 21 characters; the box takes 20
		// Only a hot search is served here, because the test taps a tag and never runs a search.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/hstgcep/deck/hotsearch\": {\"hotsearch\": [\"" + word + "\"]}}}"));
		DeckSearchActivity activity = Robolectric.buildActivity(DeckSearchActivity.class).setup().get();
		AppRun.settle(300);
		((ViewGroup) activity.findViewById(R.id.deck_search_tags_hot_content_layout)).getChildAt(0).performClick();
		AppRun.settle(300);
		EditText box = (EditText) activity.findViewById(R.id.search_edit);
		assertEquals(word.substring(0, 20), box.getText().toString());
		// The cursor sits at the end of the cut text, position 20.
		assertEquals(20, box.getSelectionEnd());
	}
}
