/*
 * Logs in as 45001 and starts MainActivity. Three custom notifications are then sent from 10002,
 * two with the same MsgBId, before MsgBroadActivity is opened. The test checks that the repeat
 * collapses to one row, and that clear-all empties the list and shows the no-letters picture.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J70: message-board letters (comments and @s arriving as IM notifications) listed and cleared. */
@RunWith(RobolectricTestRunner.class)
public class MsgBroadActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		server = StandInServer.start(new Store().load(StandInServer.sampleFile()));
		TestLogin.login(server.store(), "45001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The notification body is built by string concatenation. MsgBId carries id, which identifies
	 * repeats, and act carries the kind, such as comment or at.
	 */
	private static void letter(String id, String act, String content) {
		NimServer.sendCustomNotification("10002", "45001", "{\"act\":\"" + act + "\",\"MsgBId\":\"" + id + "\",\"receiverId\":\"45001\","
				+ "\"uid\":\"10002\",\"btg\":\"酒馆老板#2020\",\"type\":\"1\",\"content\":\"" + content + "\"}", false);
	}

	@Test
	public void lettersListedOnceThenCleared() {
		// MainActivity is set up and settled before any letter is sent, so the app side is in
		// place when the notifications arrive.
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle(300);
		letter("m1", "comment", "回复了你：好文");
		letter("m2", "at", "提到了你");
		// Resending m1 must not add a row: three letters with two distinct ids give the 2 rows
		// checked below.
		letter("m1", "comment", "回复了你：好文");
		AppRun.settle(200);

		MsgBroadActivity board = Robolectric.buildActivity(MsgBroadActivity.class).setup().get();
		AppRun.settle(100);
		ListView list = (ListView) board.findViewById(R.id.msgBoradMsgList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, board.findViewById(R.id.no_letters_pic_msgBoradMsg).getVisibility());

		// Clear-all asks through an alert dialog, and its confirm button is reached through the
		// dialog's window.
		board.findViewById(R.id.mian_title_bar_right_view).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getWindow().findViewById(R.id.mytalent_delete_dialog_confirm).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, board.findViewById(R.id.no_letters_pic_msgBoradMsg).getVisibility());
	}
}
