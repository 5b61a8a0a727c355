/*
 * Checks MyCollectionActivity against store documents whose fields hold $-prefixed values beside a
 * lists section. Collection rows carry an owner, and the test expects only player 10001's two
 * decks and two contents. setUp resets the login, starts the server and logs in 10001 to both the
 * store and the data service before any screen is built. removeFirst long-presses row 0, confirms
 * the delete dialog and waits; the test then checks that both the adapter and the store's list
 * shrank.
 */
package com.netease.hearthstoneapp.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.activity.DeckPlayerDetailActivity;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J51: my collection lists the collected decks and contents, opens a deck and removes items. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {
	/**
	 * The placeholders are the numeric id, the name and the type string; deck 501 uses type "1"
	 * and 502 uses type "2".
	 */
	private static final String DECK = "{\"id\": %d, \"name\": \"%s\", \"author\": \"甲\", \"classId\": 3, \"code\": \"AAE\", \"type\": \"%s\", \"cardAmounts\": []}";
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/hstgcep/deck/collectdecks\": {\"sc\": \"200\", \"decks\": \"$items\"},"
				+ " \"/hstgcep/deck/deldeck\": {\"sc\": \"$sc\", \"msg\": \"已取消收藏\"}, \"/hstgcep/content/del\": {\"sc\": \"$sc\", \"msg\": \"已取消收藏\"},"
				+ " \"/hstgcep/content/list\": {\"sc\": \"200\", \"total\": \"$total\", \"page\": \"$page\", \"list\": \"$items\"}},"
				+ " \"lists\": {\"decks\": [" + String.format(DECK, 501, "快攻猎人", "1") + "," + String.format(DECK, 502, "宇宙术", "2") + "],"
				+ " \"deckcollect\": [{\"owner\": \"10001\", \"ids\": \"501\"}, {\"owner\": \"10001\", \"ids\": \"502\"}, {\"owner\": \"10002\", \"ids\": \"501\"}],"
				+ " \"/hstgcep/content\": [{\"owner\": \"10001\", \"id\": \"a5\", \"type\": \"1\", \"title\": \"新版本前瞻\"},"
				+ " {\"owner\": \"10001\", \"id\": \"v9\", \"type\": \"0\", \"title\": \"天梯实况\"}]}}"));
		// The store login must come before loginDataService, and both before the activity is
		// built.
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		TestLogin.loginDataService();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ListView list(MyCollectionActivity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	private static void removeFirst(ListView list) {
		// The listener is called directly with a null view, since only the position 0 matters.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.mytalent_delete_dialog_confirm).performClick();
		AppRun.settle(400);
	}

	@Test
	public void collectedDecksAndContentsAreListedOpenedAndRemoved() {
		MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		AppRun.settle(600);
		ListView decks = list(screen, R.id.lv_deck_collection_list);
		ListView others = list(screen, R.id.lv_other_collection_list);
		assertEquals(2, decks.getAdapter().getCount());
		assertEquals(2, others.getAdapter().getCount());

		// newest first: the player deck 502 opens the player deck page
		decks.performItemClick(null, 0, 0);
		// The serialized Decks extra identifies which row was opened.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DeckPlayerDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(502, ((Decks) opened.getSerializableExtra("deck")).getId());

		removeFirst(decks);
		assertEquals(1, decks.getAdapter().getCount());
		// The deckcollect list drops from three rows to two: only 10001's row is removed, and
		// 10002's row for deck 501 remains.
		assertEquals(2, server.store().list("deckcollect").size());

		removeFirst(others);
		assertEquals(1, others.getAdapter().getCount());
		// The content list drops from two entries to one.
		assertEquals(1, server.store().list("/hstgcep/content").size());
	}
}
