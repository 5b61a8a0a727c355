/*
 * Robolectric test of the achievements tab. It checks the beaten-player share, the list rows, the
 * progress dialog for an unearned achievement and the share dialog for an earned one. The share
 * dialog captures an image file and opens the share page with it, and it can share again after
 * that page is open. Each test starts a StandInServer over a JSON store and logs a user in; the
 * server is stopped after the test.
 */
package com.netease.hearthstoneapp.bigdata.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.activity.BigDateShareActivity;
import com.netease.hearthstoneapp.common.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J46: legend achievements: the share of players beaten, the list, an achievement's dialog and its captured share image. */
@RunWith(RobolectricTestRunner.class)
public class LegendAchievementFragmentTest {
	/**
	 * Created in setUp and stopped in tearDown, so each test gets its own backend.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		// Clears login state left by an earlier test before a new session is made.
		TestLogin.reset();
		// Under the /hstgcep/data/ prefix the "denied" entry answers 403. The list document has
		// one earned entry (ac 1) and one unearned entry (30 of 100), and the unearned entry's
		// first sub-achievement is null, which the list must tolerate.
		server = StandInServer.start(new Store().loadJson("{\"denied\": {\"/hstgcep/data/\": {\"sc\": \"403\"}}, \"docs\": {"
				+ "\"/hstgcep/data/achievement/list\": {\"sc\": \"200\", \"data\": {\"acratio\": 0.256, \"aclist\": ["
				+ "{\"id\": 1, \"name\": \"传说之路\", \"illustration\": \"登上传说段位\", \"type\": 4, \"ac\": 1, \"num\": 1, \"t\": 0, \"desc\": \"\", \"icon\": \"\"},"
				+ "{\"id\": 2, \"name\": \"百胜将军\", \"illustration\": \"赢得100场对战\", \"type\": 2, \"ac\": 0, \"num\": 30, \"t\": 100, \"desc\": \"\", \"icon\": \"\","
				+ " \"sub_achievements\": [null, {\"id\": 21, \"name\": \"十胜\", \"illustration\": \"赢得10场\", \"type\": 4, \"ac\": 1, \"num\": 1, \"subIcon\": \"\"}]}]}}}}"));
		// The share text later uses only the name before '#', with the tag left out.
		TestLogin.login(server.store(), "20001", "数据玩家#5188");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void achievementsListAndOneIsSharedAsACapturedImage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_bigdata).performClick();
		AppRun.settle(1500);
		// acratio 0.256 reads as 25%, not 26%, so the percentage is cut off, not rounded.
		assertEquals("25%", ((TextView) main.findViewById(R.id.bigdata_usernumber)).getText().toString());
		ViewGroup list = (ViewGroup) main.findViewById(R.id.bigdata_achievement_list);
		assertEquals(2, list.getChildCount());
		assertEquals("百胜将军", ((TextView) list.getChildAt(1).findViewById(R.id.bigdata_lv_item_name)).getText().toString());
		// the progress tag reads 30/100: six characters, the slash among them
		assertEquals(6, ((ViewGroup) list.getChildAt(1).findViewById(R.id.achievement_tag_num_layout)).getChildCount());

		// The unearned entry (ac 0) opens a progress dialog that shows num/t.
		list.getChildAt(1).findViewById(R.id.big_data_ac_item_layout).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("30/100", ((TextView) progress.findViewById(R.id.bigData_achievement_progress_num)).getText().toString());
		progress.dismiss();

		// The earned entry (ac 1) opens the share dialog instead.
		list.getChildAt(0).findViewById(R.id.big_data_ac_item_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("传说之路", ((TextView) dialog.findViewById(R.id.share_glory_name)).getText().toString());
		dialog.findViewById(R.id.share).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the capture waits for the redraw
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BigDateShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("数据玩家达成了传说之路，快来随身炉石传说和我一战！", share.getStringExtra("shareContent"));
		// The path extra names an image file that was actually written.
		assertTrue(new File(share.getStringExtra("path")).isFile());
		// The share buttons are visible again after the capture.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_button_coll).getVisibility());

		// Starting the share page with the same intent loads the image from that path.
		Activity page = Robolectric.buildActivity(BigDateShareActivity.class, share).setup().get();
		assertTrue(((ImageView) page.findViewById(R.id.big_data_share_image)).getDrawable() != null);
		dialog.findViewById(R.id.share).performClick(); // once the share page is open the dialog shares again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// A second share from the same dialog starts the share page again.
		assertEquals(BigDateShareActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
