/*
 * Opens MainActivity's deck tab against a server whose /hstgcep/decks/tags and /hstgcep/decks/list
 * answers each test supplies, then reads the PullToRefreshListView's inner list. Counts subtract
 * header and footer views so that only deck rows are counted. The tests open a deck's detail, open
 * the tags panel, reuse a row across decks with different rarity counts, check an empty answer,
 * and choose the wild format. A new MainActivity started with no network must show the kept page
 * and the kept format again.
 */
package com.netease.hearthstoneapp.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.deck.activity.DeckDetailActivity;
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

/** J25: the deck tab lists the server's decks, filters them, keeps the last page for offline use and opens a deck. */
@RunWith(RobolectricTestRunner.class)
public class DeckFragmentTest {
	/**
	 * Each deck gets its id and name from String.format and one cardAmounts entry of 2
	 * legendaries, so its epic count is 0 unless a test adds an Epic entry.
	 */
	private static final String DECK = "{\"id\": %d, \"name\": \"%s\", \"author\": \"甲\", \"classId\": 3, \"code\": \"AAE\", \"date\": 20261210, "
			+ "\"dustCost\": 1600, \"famous\": false, \"hot\": 12, \"newdeck\": true, \"tags\": \"快攻\", \"type\": \"1\", \"cardAmounts\": [{\"rarity\": \"Legendary\", \"amount\": 2, \"manaCost\": \"5\"}]}";
	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Starts the server on each call with the given list answer, so every test calls this exactly
	 * once before touching server; tearDown stops it.
	 */
	private ListView openDeckTab(String listDoc) {
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/hstgcep/decks/tags\": {\"tags\": [\"快攻\", \"控制\"]}, \"/hstgcep/decks/list\": " + listDoc + "}}"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_deck).performClick();
		AppRun.settle(1200);
		return ((PullToRefreshListView) main.findViewById(R.id.lv_deck_list)).getRefreshableView();
	}

	@Test
	public void decksAreListedAndOpenTheirDetail() {
		ListView list = openDeckTab("{\"total\": 1, \"select\": {\"class_id\": \"3\", \"format\": \"\", \"order_type\": \"\", \"tags\": \"\"}, \"decks\": ["
				+ String.format(DECK, 501, "快攻猎人") + "," + String.format(DECK, 502, "控制猎人") + "]}");
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		int first = list.getHeaderViewsCount();
		assertTrue(AppRun.texts((android.app.Activity) list.getContext()).contains("快攻猎人"));
		// Position first + 1 is the second deck; the started DeckDetailActivity must receive it as
		// a Serializable Decks under "deck".
		list.performItemClick(list.getAdapter().getView(first + 1, null, list), first + 1, 0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DeckDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("控制猎人", ((Decks) started.getSerializableExtra("deck")).getName());

		// the tags panel offers the server's tags beside 全部
		list.getRootView().findViewById(R.id.llyt_deck_filter_tags_type).performClick();
		AppRun.settle(600);
		String tags = AppRun.texts((android.app.Activity) list.getContext());
		assertTrue(tags, tags.contains("全部") && tags.contains("快攻") && tags.contains("控制"));
	}

	@Test
	public void aRowReusedForADeckWithoutEpicsShowsNoEpics() {
		// Replacing the template's closing "]}" appends an Epic entry of amount 4 to cardAmounts,
		// so the first deck has 4 epics and the second has none.
		String withEpics = String.format(DECK, 501, "快攻猎人").replace("]}", ", {\"rarity\": \"Epic\", \"amount\": 4, \"manaCost\": \"3\"}]}");
		ListView list = openDeckTab("{\"total\": 1, \"select\": {\"class_id\": \"3\", \"format\": \"\", \"order_type\": \"\", \"tags\": \"\"}, \"decks\": ["
				+ withEpics + "," + String.format(DECK, 502, "控制猎人") + "]}");
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("4", ((TextView) row.findViewById(R.id.deck_list_item_epic)).getText().toString());
		row = list.getAdapter().getView(first + 1, row, list); // the row reused for the next deck, as on a scroll
		// The recycled row must show 0, so the adapter has to overwrite the epic field for a deck
		// without epics rather than keep the previous 4.
		assertEquals("0", ((TextView) row.findViewById(R.id.deck_list_item_epic)).getText().toString());
	}

	@Test
	public void anEmptyAnswerShowsTheErrorLayout() {
		// A total of 0 with no decks must bring up deck_error_layout instead of an empty list.
		ListView list = openDeckTab("{\"total\": 0, \"select\": {}, \"decks\": []}");
		View root = list.getRootView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.deck_error_layout).getVisibility());
	}

	@Test
	public void aFormatFilterNarrowsTheListAndOfflineTheLastPageAndFilterComeBack() {
		ListView list = openDeckTab("{\"total\": 1, \"select\": {\"class_id\": \"\", \"format\": \"\", \"order_type\": \"time\", \"tags\": \"\"}, \"decks\": ["
				+ String.format(DECK, 501, "快攻猎人") + "," + String.format(DECK, 502, "控制猎人") + "]}");
		// The filtered address is keyed with its query, so choosing wild fetches this separate
		// one-deck answer.
		server.store().put("/hstgcep/decks/list?format=wild", "{\"total\": 1, \"select\": {\"class_id\": \"\", \"format\": \"wild\","
				+ " \"order_type\": \"time\", \"tags\": \"\"}, \"decks\": [" + String.format(DECK, 503, "狂野海盗") + "]}");
		View root = list.getRootView();
		root.findViewById(R.id.llyt_deck_filter_format).performClick();
		root.findViewById(R.id.deck_filter_format_layout_item_wild).performClick();
		AppRun.settle(600);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With all networks cleared, the new MainActivity cannot fetch, so its deck list has to
		// come from the page that was kept.
		shadowOf(net).clearAllNetworks();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.main_tab_deck).performClick();
		AppRun.settle(300);
		ListView cached = ((PullToRefreshListView) again.findViewById(R.id.lv_deck_list)).getRefreshableView();
		assertEquals(1, cached.getAdapter().getCount() - cached.getHeaderViewsCount() - cached.getFooterViewsCount());
		String shown = AppRun.texts(again);
		// The kept page is the wild one, and the label 狂野模式 shows that the format choice came back
		// as well.
		assertTrue(shown, shown.contains("狂野海盗") && shown.contains("狂野模式"));
	}
}
