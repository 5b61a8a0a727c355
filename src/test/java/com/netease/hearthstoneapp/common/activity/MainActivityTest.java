/*
 * Drives MainActivity under Robolectric against a StandInServer seeded with user 10002 and one
 * friends row linking 10001 to 10002. The tests check which fragment each bottom tab puts into
 * R.id.main_content and that the friends tab lists friends and conversations. They also check that
 * an IM kick-out or the logout page ends the session and that pending play counts are uploaded
 * once at start. Every test resets login state before the server starts and stops the server
 * afterwards, so no session or store carries over. AppRun.settle follows each click or event so
 * queued work finishes before the asserts read the screen.
 */
package com.netease.hearthstoneapp.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.fragment.BigDataFragmentNoLogin;
import com.netease.hearthstoneapp.common.fragment.DeckFragment;
import com.netease.hearthstoneapp.common.fragment.MineMainFragment;
import com.netease.hearthstoneapp.common.fragment.MineMainFragment2;
import com.netease.hearthstoneapp.personalcenter.activity.P2pMsgActivity;
import com.netease.hearthstoneapp.personalcenter.fragment.ChatFragment;
import com.netease.hearthstoneapp.personalcenter.fragment.ContactFragment;
import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.SessionState;
import app.database.StatisticsHelper;
import app.start.AppRun;
import app.start.TestLogin;
import netease.ssapp.frame.personalcenter.logout.model.activity.BtlLogOutActivity;
import standin.backend.StandInServer;
import standin.backend.Store;

/**
 * J05: the main screen's tabs host their pages (the friends tab the older Mine pager: J60, J65), the account's
 * tabs follow a logout and an IM kick-out logs the account out (J10); at its start it uploads the pending play counts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		// Reset runs before anything is built; the first test relies on being logged out so that
		// the data tab shows BigDataFragmentNoLogin.
		TestLogin.reset();
		// The store answers /hosapp/rstats with "ok", which the play-count upload needs. It also
		// holds the single friends row, which is why the contact page later shows a count of (1).
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/hosapp/rstats\": \"ok\"}, \"lists\": {\"users\": ["
				+ "{\"uid\": \"10002\", \"btg\": \"酒馆老板#2020\", \"name\": \"酒馆老板\", \"icon\": \"2\", \"gender\": \"0\", \"sig\": \"\","
				+ " \"addr\": \"0\", \"paras\": \"10002\", \"wow\": \"\", \"sc2\": \"\", \"hos\": \"\", \"d3\": \"\", \"hs\": \"1\"}],"
				+ " \"friends\": [{\"uid\": \"10001\", \"fid\": \"10002\"}]}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theTabsShowTheirPagesAndTheDataTabAsksToLogIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_deck).performClick();
		AppRun.settle(100);
		assertEquals(DeckFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
		main.findViewById(R.id.main_tab_bigdata).performClick();
		AppRun.settle(100);
		assertEquals(BigDataFragmentNoLogin.class, main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
		main.findViewById(R.id.main_tab_mine).performClick();
		AppRun.settle(100);
		assertEquals(MineMainFragment2.class, main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
	}

	/**
	 * Returns the first child fragment of the Mine pager that is an instance of type, searching
	 * getChildFragmentManager().getFragments() in order. A missing page fails the test with an
	 * AssertionError naming the type instead of returning null and causing a later
	 * NullPointerException.
	 */
	private static <T extends Fragment> T page(MineMainFragment mine, Class<T> type) {
		for (Fragment f : mine.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void theFriendTabShowsTheFriendsAndTheConversations() {
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		// The message from 10002 is sent before the activity exists, so it is already a recent
		// conversation when the friends tab loads.
		NimServer.sendText("10002", "10001", SessionTypeEnum.P2P, "来一局", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_friend).performClick();
		AppRun.settle(500);
		MineMainFragment mine = (MineMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		assertEquals("我的随身APP好友(1)", ((TextView) page(mine, ContactFragment.class).getView().findViewById(R.id.tv_friendconut)).getText().toString());
		ListView conversations = (ListView) page(mine, ChatFragment.class).getView().findViewById(R.id.recent_contact);
		// the friend's message is the newest conversation, above the helper's welcome
		assertEquals(2, conversations.getAdapter().getCount());
		// Position 0 is the friend's conversation, the newest one. Clicking it must start
		// P2pMsgActivity addressed to the sender, 10002.
		conversations.performItemClick(null, 0, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(P2pMsgActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10002", chat.getStringExtra("receiverIMID"));
	}

	@Test
	public void anImKickOutLogsTheAccountOut() {
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The kick-out comes after setup, while MainActivity is alive. It must start
		// BtlLogOutActivity, which AppRun.next builds.
		NimServer.kickOut("10001");
		AppRun.settle(100);
		BtlLogOutActivity logout = (BtlLogOutActivity) AppRun.next();
		// Only after the logout page has been played does SessionState report the account as
		// logged out.
		TestLogin.playPage((WebView) logout.findViewById(R.id.btl_Logout_Page));
		AppRun.settle(100);
		assertFalse(SessionState.loginInfo.isLoggedIn());
	}

	@Test
	public void afterLogoutTheMineTabAsksToLogIn() {
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_mine).performClick();
		AppRun.settle(300);
		assertEquals("炉石玩家#5123", ((TextView) main.findViewById(R.id.bltName)).getText().toString());
		// The logout activity is built directly, yet the MainActivity built earlier must react and
		// show its logged-out user view.
		BtlLogOutActivity logout = Robolectric.buildActivity(BtlLogOutActivity.class).setup().get();
		TestLogin.playPage((WebView) logout.findViewById(R.id.btl_Logout_Page));
		AppRun.settle(300);
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_unlogin_userinfo).getVisibility());
		// The screen's full text is the failure message, so a failed check shows what was
		// displayed instead.
		assertTrue(AppRun.texts(main), AppRun.texts(main).contains("未登录，点击登录"));
	}

	@Test
	public void pendingPlayCountsAreUploadedOnceAtStart() {
		SQLiteDatabase db = StatisticsHelper.getDatabase(RuntimeEnvironment.getApplication());
		// Emptying video_statistics first leaves exactly the two rows below, whatever earlier runs
		// stored.
		db.delete("video_statistics", null, null);
		play(db, "v1", 10, 3);
		play(db, "v2", 5, 0);

		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle(300);
		// Only v1 has a nonzero increment, so exactly one playcounts entry is sent, with count 3.
		// The row then folds its increment into the amount, 10 + 3 = 13, and resets the increment
		// to 0, so the same plays are not sent twice.
		assertEquals(1, server.store().list("playcounts").size());
		assertEquals(3, server.store().first("playcounts", "id", "v1").get("count").getAsInt());
		Cursor c = db.query("video_statistics", new String[]{"play_amount", "play_increment"}, "video_id = ?", new String[]{"v1"}, null, null, null);
		c.moveToFirst();
		assertEquals(13, c.getInt(0));
		assertEquals(0, c.getInt(1));
		c.close();
	}

	/**
	 * Inserts one video_statistics row with its total play_amount and the play_increment that has
	 * not been uploaded yet.
	 */
	private static void play(SQLiteDatabase db, String id, int amount, int increment) {
		ContentValues v = new ContentValues();
		v.put("video_id", id);
		v.put("play_amount", amount);
		v.put("play_increment", increment);
		db.insert("video_statistics", null, v);
	}
}
