/*
 * Logs in as 42001 against the sample data, plus three users and a two-way friendship between
 * 42001 and 10002. open builds OthersInfoDetailActivity with a "fid" extra and settles its
 * loading. For a friend, the test checks the friend bar, the message and big-avatar intents, and
 * deletion through popup and confirm. For a stranger it checks the other bar and the apply flow,
 * including the duplicate answer, and for an unknown uid the no-account view.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J62: another player's profile with its relation bar: message, big avatar, add, delete. */
@RunWith(RobolectricTestRunner.class)
public class OthersInfoDetailActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		// Friendship rows exist in both directions; deletion is checked on the 42001→10002 row.
		server = StandInServer.start(new Store().load(StandInServer.sampleFile()).loadJson("{\"lists\":{\"users\":["
				+ "{\"uid\":\"42001\",\"btg\":\"炉石玩家#5123\",\"name\":\"炉石玩家\",\"icon\":\"1\",\"gender\":\"1\",\"sig\":\"\",\"addr\":\"0\",\"paras\":\"42001\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"},"
				+ "{\"uid\":\"10002\",\"btg\":\"酒馆老板#2020\",\"name\":\"酒馆老板\",\"icon\":\"2\",\"gender\":\"0\",\"sig\":\"欢迎来到酒馆\",\"addr\":\"0\",\"paras\":\"10002\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"},"
				+ "{\"uid\":\"10003\",\"btg\":\"旅店老板#3030\",\"name\":\"旅店老板\",\"icon\":\"3\",\"gender\":\"1\",\"sig\":\"\",\"addr\":\"0\",\"paras\":\"10003\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"}],"
				+ "\"friends\":[{\"uid\":\"42001\",\"fid\":\"10002\"},{\"uid\":\"10002\",\"fid\":\"42001\"}]}}"));
		TestLogin.login(server.store(), "42001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The fid extra picks whose profile loads; 600 ms lets the profile data arrive before views
	 * are read.
	 */
	private static OthersInfoDetailActivity open(String fid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersInfoDetailActivity.class).putExtra("fid", fid);
		OthersInfoDetailActivity profile = Robolectric.buildActivity(OthersInfoDetailActivity.class, intent).setup().get();
		AppRun.settle(600);
		return profile;
	}

	/**
	 * Takes alternating keys and values, so it needs an even number of arguments: map("to",
	 * "10003", "from", "42001") gives two entries.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void friendProfileMessagesZoomsAndDeletes() {
		OthersInfoDetailActivity profile = open("10002");
		assertEquals("酒馆老板#2020", ((TextView) profile.findViewById(R.id.bltName)).getText().toString());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.friendbottombar).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.notfriendOrnotLoginbottombar).getVisibility());

		// The chat intent carries the profile's fid as receiverIMID and its tag as fBtlName.
		profile.findViewById(R.id.sendAMsg).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(P2pMsgActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10002", chat.getStringExtra("receiverIMID"));
		assertEquals("酒馆老板#2020", chat.getStringExtra("fBtlName"));

		profile.findViewById(R.id.btnUserPicLogin).performClick();
		Intent big = shadowOf(profile).getNextStartedActivity();
		assertEquals(BigIconActivity.class.getName(), big.getComponent().getClassName());
		assertEquals("10002", big.getStringExtra("fid"));

		// Deleting goes title-bar button → popup → deleteAFriend → alert → confirm, and each step
		// reads the window the previous one opened.
		profile.findViewById(R.id.mian_title_bar_right_view).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.deleteAFriend).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该好友？", ((TextView) confirm.getWindow().findViewById(R.id.mytalent_delete_dialog_content)).getText().toString());
		confirm.getWindow().findViewById(R.id.mytalent_delete_dialog_confirm).performClick();
		AppRun.settle(400);
		assertEquals(0, server.store().find("friends", map("uid", "42001", "fid", "10002")).size());
		assertTrue(profile.isFinishing());
		boolean told = false;
		// Every broadcast is scanned, because other broadcasts may have been sent; only one with
		// action alrDeletFriend and fid 10002 counts.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= "alrDeletFriend".equals(i.getAction()) && "10002".equals(i.getStringExtra("fid"));
		}
		assertTrue(told);
	}

	@Test
	public void sendMessageOpensTheChatWithItsProfileButton() {
		// Unlike the intent check above, the chat is actually started here, so its title text and
		// right-hand profile button can be read.
		open("10002").findViewById(R.id.sendAMsg).performClick();
		Activity chat = AppRun.next();
		AppRun.settle(200);
		assertTrue(AppRun.texts(chat), AppRun.texts(chat).contains("酒馆老板#2020"));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.mian_title_bar_right_view).getVisibility());
	}

	@Test
	public void strangerIsAppliedOnceThenToldAlreadyApplied() {
		OthersInfoDetailActivity profile = open("10003");
		assertEquals("旅店老板#3030", ((TextView) profile.findViewById(R.id.bltName)).getText().toString());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.notfriendOrnotLoginbottombar).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.friendbottombar).getVisibility());

		profile.findViewById(R.id.addAFriend).performClick();
		AppRun.settle(400);
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store().find("friendreqs", map("to", "10003", "from", "42001")).size());

		// The add endpoint now answers "error: alrdy add", which the screen must turn into its
		// duplicate-request toast.
		server.store().put("/hosapp/addf", "error: alrdy add");
		profile.findViewById(R.id.addAFriend).performClick();
		AppRun.settle(400);
		assertEquals("请勿重复申请", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownUidShowsNoAppAccount() {
		// 19999 is not in the users list, so the screen shows its illegal-account layout instead
		// of a card.
		OthersInfoDetailActivity profile = open("19999");
		assertEquals(View.VISIBLE, profile.findViewById(R.id.userInfo_illegal).getVisibility());
		assertEquals("该玩家暂无APP账号", ((TextView) profile.findViewById(R.id.bltName_illegal)).getText().toString());
	}
}
