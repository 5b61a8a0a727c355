/*
 * Tests ChatFragment, the first page of MineMainFragment, hosted inside a bare FragmentActivity.
 * The store makes 10002 and 10003 friends of 47001 and holds a denied entry for the /hosapp/ path.
 * setUp resets NimServer and the login flags but logs no one in; each logged-in test logs in as
 * 47001 itself. Tests check the logged-out prompt, the recent contact rows with last message and
 * unread count, the welcome entry, and deleting a conversation. Rows are read as text through
 * rowTexts, which joins each row's AppRun.texts with " || ".
 */
package com.netease.hearthstoneapp.personalcenter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.fragment.MineMainFragment;
import com.netease.hearthstoneapp.personalcenter.activity.P2pMsgActivity;
import com.netease.hearthstoneapp.personalcenter.activity.SysMsgActivity;
import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.login.LoginTask;
import app.start.AppRun;
import app.unread.UnreadCounter;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J65: the conversation list of the older Mine pager (MineMainFragment's first page). */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		server = StandInServer.start(new Store().loadJson("{\"lists\":{\"users\":["
				+ "{\"uid\":\"10002\",\"btg\":\"酒馆老板#2020\",\"name\":\"酒馆老板\",\"icon\":\"2\",\"gender\":\"0\",\"sig\":\"\",\"addr\":\"0\",\"paras\":\"10002\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"},"
				+ "{\"uid\":\"10003\",\"btg\":\"旅店老板#3030\",\"name\":\"旅店老板\",\"icon\":\"3\",\"gender\":\"1\",\"sig\":\"\",\"addr\":\"0\",\"paras\":\"10003\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"}],"
				+ "\"friends\":[{\"uid\":\"47001\",\"fid\":\"10002\"},{\"uid\":\"47001\",\"fid\":\"10003\"}]},"
				+ "\"denied\":{\"/hosapp/\":\"login\"}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The Mine pager hosted as the app's main screen hosts its pages; its first page is ChatFragment. */
	private static FragmentActivity openMine() {
		// commitNow adds MineMainFragment at once, and the 300 ms settle lets the pager create its
		// child pages.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineMainFragment()).commitNow();
		AppRun.settle(300);
		return host;
	}

	/**
	 * The host's only fragment is MineMainFragment; its child fragments are searched for the
	 * ChatFragment page, and the test fails if none is found.
	 */
	private static ChatFragment chatPage(FragmentActivity host) {
		MineMainFragment mine = (MineMainFragment) host.getSupportFragmentManager().getFragments().get(0);
		for (android.support.v4.app.Fragment f : mine.getChildFragmentManager().getFragments()) {
			if (f instanceof ChatFragment) {
				return (ChatFragment) f;
			}
		}
		throw new AssertionError("no ChatFragment in the Mine pager");
	}

	/**
	 * Each row is built with getView(i, null, list), so the text matches the adapter's data even
	 * when the list has not laid out its children.
	 */
	private static String rowTexts(ListView list) {
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.append(AppRun.texts(adapter.getView(i, null, list))).append(" || ");
		}
		return out.toString();
	}

	@Test
	public void loggedOutShowsTheLoginPrompt() {
		// With no login, the login prompt shows and the recent contact list stays hidden.
		ChatFragment chat = chatPage(openMine());
		assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.personalcenter_v2_unlogin_chat).getVisibility());
		assertEquals(View.GONE, chat.getView().findViewById(R.id.recent_contact).getVisibility());
	}

	@Test
	public void recentContactsWithLastMessageAndUnreadOpenTheChat() {
		TestLogin.login(server.store(), "47001", "炉石玩家#5123");
		// Two messages from 10002 and one from 10003 arrive before the pager opens, so the list
		// starts with their unread counts.
		NimServer.sendText("10002", "47001", SessionTypeEnum.P2P, "在吗", null);
		NimServer.sendText("10002", "47001", SessionTypeEnum.P2P, "来一局", null);
		NimServer.sendText("10003", "47001", SessionTypeEnum.P2P, "早", null);
		AppRun.settle(100);
		FragmentActivity host = openMine();
		ChatFragment chat = chatPage(host);
		ListView list = (ListView) chat.getView().findViewById(R.id.recent_contact);
		assertEquals(View.VISIBLE, list.getVisibility());
		// the two friends' conversations and the helper's welcome after the first login
		assertEquals(rowTexts(list), 3, list.getAdapter().getCount());
		String rows = rowTexts(list);
		// A row reads unread count, name and last message. 10003 has one unread ("早"), and 10002
		// has two, showing the later "来一局".
		assertTrue(rows, rows.contains("1 | 旅店老板#3030 | 早"));
		assertTrue(rows, rows.contains("2 | 酒馆老板#2020 | 来一局"));
		assertTrue(rows, rows.contains("随身炉石精灵"));

		// a message arriving meanwhile moves its conversation up
		NimServer.sendText("10003", "47001", SessionTypeEnum.P2P, "人呢", null);
		AppRun.settle(200);
		rows = rowTexts(list);
		assertTrue(rows, rows.startsWith("2 | 旅店老板#3030 | 人呢"));

		// The first laid-out child is passed if there is one. Position 0 is 10003's row, so the
		// chat opens with 10003 in all three extras.
		list.performItemClick(list.getChildCount() > 0 ? list.getChildAt(0) : null, 0, 0);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(P2pMsgActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("10003", started.getStringExtra("receiverIMID"));
		assertEquals("10003", started.getStringExtra("fId"));
		assertEquals("旅店老板#3030", started.getStringExtra("fBtlName"));
	}
	@Test
	public void welcomeEntryOpensTheSystemLetters() {
		// Login without any messages leaves the helper's welcome as the only row.
		TestLogin.login(server.store(), "47001", "炉石玩家#5123");
		AppRun.settle(300);
		FragmentActivity host = openMine();
		ListView list = (ListView) chatPage(host).getView().findViewById(R.id.recent_contact);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rowTexts(list), rowTexts(list).startsWith("1 | 随身炉石精灵"));
		list.performItemClick(null, 0, 0);
		AppRun.settle(50);
		// Opening the welcome entry clears the stored system letter unread count.
		assertEquals(0, UnreadCounter.getInstance().loadSysLetterCount());
		Activity letters = AppRun.next();
		// The screen opened is SysMsgActivity, and its texts include the system message title.
		assertEquals(SysMsgActivity.class, letters.getClass());
		assertTrue(AppRun.texts(letters), AppRun.texts(letters).contains("系统消息"));
		// no letter is stored: the empty picture shows
		assertEquals(View.VISIBLE, letters.findViewById(R.id.no_letters_pic_sys).getVisibility());
	}
	@Test
	public void conversationDeletedAfterConfirmButNotTheHelpersEntry() {
		TestLogin.login(server.store(), "47001", "炉石玩家#5123");
		NimServer.sendText("10002", "47001", SessionTypeEnum.P2P, "在吗", null);
		AppRun.settle(300);
		FragmentActivity host = openMine();
		ListView list = (ListView) chatPage(host).getView().findViewById(R.id.recent_contact);
		// One row for the 10002 conversation and one for the helper's welcome.
		assertEquals(rowTexts(list), 2, list.getAdapter().getCount());
		// The order of the two rows is not fixed, so the conversation's index is found by its
		// prefix; the helper's row is at 1 - chat.
		int chat = rowTexts(list).startsWith("1 | 酒馆老板") ? 0 : 1;

		// the helper's entry offers no deletion
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1 - chat, 0);
		AppRun.settle(50);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		list.getOnItemLongClickListener().onItemLongClick(list, null, chat, 0);
		AppRun.settle(50);
		// The confirm dialog shows the delete question. Confirming removes the conversation,
		// leaving only the helper's row.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除当前对话？", ((TextView) confirm.getWindow().findViewById(R.id.mytalent_delete_dialog_content)).getText().toString());
		confirm.getWindow().findViewById(R.id.mytalent_delete_dialog_confirm).performClick();
		AppRun.settle(100);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rowTexts(list), rowTexts(list).contains("随身炉石精灵"));
	}
}
