/*
 * Seeds three records in the shared RecentBrowseHelper, then drives RecentBrowseActivity through
 * its list, a tap, a long-press delete and a clear-all. Each step is checked in both the adapter
 * and the stored rows. The steps depend on each other: the tap reads position 0 before the delete
 * shifts positions, and the clear-all runs on what the delete left.
 */
package com.netease.hearthstoneapp.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.activity.DeckDetailActivity;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.ssapp.resource.bean.CollectionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.database.RecentBrowseHelper;

/** J50: recent browse lists what was opened, newest first, opens it, deletes one and clears all. */
@RunWith(RobolectricTestRunner.class)
public class RecentBrowseActivityTest {
	private RecentBrowseHelper history;

	@Before
	public void setUp() throws InterruptedException {
		// The helper comes from getInstance, so its records outlive a single test; clearing first
		// keeps the counts at exactly the three saved here.
		history = RecentBrowseHelper.getInstance(RuntimeEnvironment.getApplication());
		history.clearRecords();
		// as the detail screens record what they open
		history.saveRecord("0", "v9", "天梯冲分实况", null, null);
		// The short sleeps keep the save moments apart, so the last-saved deck record is the one
		// the list puts at position 0.
		Thread.sleep(3);
		history.saveRecord("1", "a5", "新版本前瞻", null, null);
		Thread.sleep(3);
		history.saveRecord("2", "501", "快攻猎人", "AAECAR8A", "玩家甲");
	}

	/**
	 * Counts what queryRecords reads back into a fresh list, so it reflects what was persisted
	 * rather than what the adapter is showing.
	 */
	private int stored() {
		List<CollectionItem> items = new ArrayList<CollectionItem>();
		history.queryRecords(items);
		return items.size();
	}

	/**
	 * Presses confirm on whichever dialog was shown last, so it must be called right after the
	 * action that opened that dialog.
	 */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.mytalent_delete_dialog_confirm).performClick();
	}

	@Test
	public void listsOpensDeletesAndClears() {
		RecentBrowseActivity screen = Robolectric.buildActivity(RecentBrowseActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.recent_browse_listView);
		assertEquals(3, list.getAdapter().getCount());

		// Position 0 is the deck saved last in setUp, so the started DeckDetailActivity gets a
		// Decks extra with id 501 and that record's code.
		list.performItemClick(null, 0, 0);
		Intent deck = shadowOf(screen).getNextStartedActivity();
		assertEquals(DeckDetailActivity.class.getName(), deck.getComponent().getClassName());
		assertEquals(501, ((Decks) deck.getSerializableExtra("deck")).getId());
		assertEquals("AAECAR8A", ((Decks) deck.getSerializableExtra("deck")).getCode());

		// Long-pressing position 1 and confirming removes one record from both the adapter and
		// storage, taking each from 3 to 2.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		confirm();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, stored());

		// Clear-all removes the remaining two records, shows the no-data view and disables the
		// title-bar button so the clear can't be triggered again.
		screen.findViewById(R.id.mian_title_bar_right_view).performClick();
		confirm();
		assertEquals(0, stored());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.recent_browse_no_data).getVisibility());
		assertFalse(screen.findViewById(R.id.mian_title_bar_right_view).isEnabled());
	}
}
