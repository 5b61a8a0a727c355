/*
 * Serves two recommended player cards from /hosapp/recvcard and logs in as 10001. The first test
 * checks AddFriendActivity's list and the apply flow, which stores a friend request and flips only
 * the applied row's buttons. It then checks the entries to player search and to phone contacts.
 * The second test overwrites the same endpoint with "error" to reach the failure toast.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J61: recommended players applied to from the add-friends screen, and its entries. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {
	/**
	 * %1$s fills uid and paras, %2$s fills btg and name. For example, format(CARD, "10004",
	 * "铁匠#4040") gives a card with uid 10004 and that tag as its name.
	 */
	private static final String CARD = "{\"uid\":\"%1$s\",\"btg\":\"%2$s\",\"name\":\"%2$s\",\"icon\":\"2\",\"gender\":\"0\",\"sig\":\"\","
			+ "\"addr\":\"0\",\"paras\":\"%1$s\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"}";
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		// loadJson layers this document over the sample data. The array order becomes the row
		// order: row 0 is 10003 and row 1 is 10004, which the apply assertions rely on.
		server = StandInServer.start(new Store().load(StandInServer.sampleFile()).loadJson("{\"docs\":{\"/hosapp/recvcard\":["
				+ String.format(CARD, "10003", "旅店老板#3030") + "," + String.format(CARD, "10004", "铁匠#4040") + "]}}"));
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds a new view from the adapter every time, so state read after a click reflects the
	 * adapter's current data rather than an earlier view.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void recommendedPlayerIsAppliedTo() {
		AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		AppRun.settle(400);
		ListView list = (ListView) screen.findViewById(R.id.lv_friendlist);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("推荐好友", ((TextView) screen.findViewById(R.id.tv_friendscount)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_apply).getVisibility());

		// Applying on row 1 must store exactly one request from 10001 to 10004 and swap that row's
		// apply for applied, while row 0 keeps its apply button.
		row(list, 1).findViewById(R.id.tv_apply).performClick();
		AppRun.settle(400);
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> req = new HashMap<String, String>();
		req.put("to", "10004");
		req.put("from", "10001");
		assertEquals(1, server.store().find("friendreqs", req).size());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_applyed).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_apply).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_apply).getVisibility());

		screen.findViewById(R.id.rela_addplayer).performClick();
		assertEquals(SearchPlayer2Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.rela_addphonecontact).performClick();
		assertEquals(AddContactFriendActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedRecommendationLoadIsTold() {
		// Replacing the card array with a plain "error" body makes the recommendation load fail
		// during setup.
		server.store().put("/hosapp/recvcard", "error");
		Robolectric.buildActivity(AddFriendActivity.class).setup();
		AppRun.settle(400);
		assertEquals("获取推荐好友失败", ShadowToast.getTextOfLatestToast());
	}
}
