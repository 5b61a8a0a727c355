/*
 * Tests the older SearchPlayerActivity, where one keyword holds the full "name#tag". The store
 * adds user 10003 to the sample data, and the session logs in as 43001. One test checks that a
 * found card is shown and that applying stores a friend request. The other checks the input checks
 * and the no-result view.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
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

/** J64: the older player search: a card by exact Battle.net name, applied to once. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlayerActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		// The sample file loads first, and the JSON then adds 10003 with an empty signature, which
		// the card test relies on.
		server = StandInServer.start(new Store().load(StandInServer.sampleFile()).loadJson("{\"lists\":{\"users\":["
				+ "{\"uid\":\"10003\",\"btg\":\"旅店老板#3030\",\"name\":\"旅店老板\",\"icon\":\"3\",\"gender\":\"1\",\"sig\":\"\",\"addr\":\"0\","
				+ "\"paras\":\"10003\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"}]}}"));
		TestLogin.login(server.store(), "43001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fills the single keyword field, clicks search and settles 400 ms.
	 */
	private static void search(SearchPlayerActivity screen, String keyword) {
		((EditText) screen.findViewById(R.id.et_search)).setText(keyword);
		screen.findViewById(R.id.btn_search).performClick();
		AppRun.settle(400);
	}

	@Test
	public void foundCardIsAppliedTo() {
		SearchPlayerActivity screen = Robolectric.buildActivity(SearchPlayerActivity.class).setup().get();
		search(screen, "旅店老板#3030");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_player_layout).getVisibility());
		assertEquals("旅店老板#3030", ((TextView) screen.findViewById(R.id.frd_page1_fbtTxt)).getText().toString());
		// The empty signature is shown as the placeholder text, not as a blank.
		assertEquals("暂无个性签名", ((TextView) screen.findViewById(R.id.frd_page1_fsigTxt)).getText().toString());

		// Applying stores a friendreqs row and swaps the apply button for the applied label.
		screen.findViewById(R.id.tv_apply).performClick();
		AppRun.settle(400);
		assertTrue(ShadowToast.showedToast("已申请"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_applyed).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_apply).getVisibility());
		Map<String, String> req = new HashMap<String, String>();
		req.put("to", "10003");
		req.put("from", "43001");
		// Exactly one row with to=10003 and from=43001, so one click stores one request.
		assertEquals(1, server.store().find("friendreqs", req).size());
	}

	@Test
	public void inputRulesAndNoResult() {
		SearchPlayerActivity screen = Robolectric.buildActivity(SearchPlayerActivity.class).setup().get();
		// A keyword of a single space counts as empty.
		search(screen, " ");
		assertEquals("请输入要搜索的姓名", ShadowToast.getTextOfLatestToast());
		// A name without "#tag" is refused before any search.
		search(screen, "旅店老板");
		assertEquals("请输入完整的战网昵称#0000", ShadowToast.getTextOfLatestToast());
		// A well-formed but unknown name shows the no-result view and hides the card layout.
		search(screen, "无名氏#1111");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_noresult).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.search_player_layout).getVisibility());
	}
}
