/*
 * Tests friend requests that arrive as NimServer custom notifications with act "addf" and the
 * sender's card under "uv". VerificationMsgActivity lists these; accepting one stores a friends
 * row and ignoring one removes requests. setUp seeds two friendreqs for 44001 on top of the sample
 * data but does not log in. The test logs in and sets up MainActivity before sending any
 * notification, then opens the verification list and acts on the rows found by title.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.SessionState;
import app.friend.manage.FriendListLoader;
import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J70: friend requests arriving as IM notifications, listed in the verification messages, accepted or ignored. */
@RunWith(RobolectricTestRunner.class)
public class VerificationMsgActivityTest {
	/**
	 * A user card with four %s slots: uid, btg, name and paras. For "酒馆老板#2020", request() fills
	 * the name as "酒馆老板" and paras with the uid.
	 */
	private static final String CARD = "{\"uid\":\"%s\",\"btg\":\"%s\",\"name\":\"%s\",\"icon\":\"2\",\"gender\":\"0\",\"sig\":\"\","
			+ "\"addr\":\"0\",\"paras\":\"%s\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"}";
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		server = StandInServer.start(new Store().load(StandInServer.sampleFile()).loadJson("{\"lists\":{\"friendreqs\":["
				+ "{\"to\":\"44001\",\"from\":\"10002\"},{\"to\":\"44001\",\"from\":\"10003\"}]}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Sends an addf notification from uid to 44001 with the card built from CARD. The name is the
	 * btg with everything from '#' on stripped.
	 */
	private static void request(String uid, String btg) {
		NimServer.sendCustomNotification(uid, "44001", "{\"act\":\"addf\",\"msg\":\"请求添加你为好友\",\"uv\":"
				+ String.format(CARD, uid, btg, btg.replaceAll("#.*", ""), uid) + "}", false);
	}

	@Test
	public void requestsListedAcceptedAndIgnored() {
		TestLogin.login(server.store(), "44001", "炉石玩家#5123");
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle(300);
		request("10002", "酒馆老板#2020");
		request("10003", "旅店老板#3030");
		// a request without the sender's card is not stored
		NimServer.sendCustomNotification("10004", "44001", "{\"act\":\"addf\",\"msg\":\"请求添加你为好友\"}", false);
		AppRun.settle(200);

		VerificationMsgActivity screen = Robolectric.buildActivity(VerificationMsgActivity.class).setup().get();
		AppRun.settle(100);
		ListView list = (ListView) screen.findViewById(R.id.customerVerificaionList);
		// Two rows, and the empty-list picture is hidden.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.no_letters_pic_verification).getVisibility());
		// Rows are looked up by title, so the test does not depend on their order.
		View row = row(list, "酒馆老板#2020");
		assertEquals("请求添加你为好友", ((TextView) row.findViewById(R.id.verification_item_content)).getText().toString());

		row.findViewById(R.id.verification_item_accept).performClick();
		AppRun.settle(400);
		// Accepting stores the friendship from 44001 to 10002. The row is looked up again because
		// row() builds a new view holding the updated status.
		assertEquals(1, server.store().find("friends", map("uid", "44001", "fid", "10002")).size());
		assertEquals("已同意", ((TextView) row(list, "酒馆老板#2020").findViewById(R.id.verification_item_status)).getText().toString());
		// Reloads 44001's friends into SessionState; the accepted friend is the only one.
		new FriendListLoader().setCurrentFriend("44001");
		assertEquals(1, SessionState.friends.size());

		row(list, "旅店老板#3030").findViewById(R.id.verification_item_ignore).performClick();
		AppRun.settle(400);
		// After one accept and one ignore, no friendreqs row remains in the store.
		assertEquals(0, server.store().list("friendreqs").size());
		assertEquals("已忽略", ((TextView) row(list, "旅店老板#3030").findViewById(R.id.verification_item_status)).getText().toString());
		// Ignoring does not create a friendship with 10003.
		assertEquals(0, server.store().find("friends", map("uid", "44001", "fid", "10003")).size());
	}

	/**
	 * Reads the arguments as alternating key and value. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static java.util.Map<String, String> map(String... kv) {
		java.util.Map<String, String> m = new java.util.HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Builds each row with getView(i, null, list), so the view is new and shows the adapter's
	 * current data. It throws an AssertionError naming the title if no row matches.
	 */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) v.findViewById(R.id.verification_item_title)).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no request from " + title);
	}
}
