/*
 * Tests SearchPlayer2Activity, whose search takes a name field and a separate tag field. The store
 * adds two documents to the sample data. A generic search path answers 404 with a not-found
 * message, and the exact query uid=酒馆老板#2020 answers 200 with user 10002. Only a correctly trimmed
 * and joined name therefore finds anyone. setUp resets NimServer and the login flags, logs in as
 * 10001 and requires the data service login to succeed.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.netease.hearthstoneapp.R;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J61: searching a player by Battle.net name and opening the found profile. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlayer2ActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		server = StandInServer.start(new Store().load(StandInServer.sampleFile()).loadJson("{\"docs\":{"
				+ "\"/hstgcep/data/user/search\":{\"sc\":\"404\",\"msg\":\"没有找到该玩家\"},"
				+ "\"/hstgcep/data/user/search?uid=酒馆老板#2020\":{\"sc\":\"200\",\"uid\":\"10002\",\"uname\":\"酒馆老板#2020\"}}}"));
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		assertTrue(TestLogin.loginDataService());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fills both fields, clicks search and settles 500 ms for the request and its answer.
	 */
	private static void search(SearchPlayer2Activity screen, String name, String tag) {
		((EditText) screen.findViewById(R.id.et_searchFromBD)).setText(name);
		((EditText) screen.findViewById(R.id.et_searchFromBD_end)).setText(tag);
		screen.findViewById(R.id.button_searPlayerFromBD).performClick();
		AppRun.settle(500);
	}

	@Test
	public void foundPlayerOpensTheProfile() {
		SearchPlayer2Activity screen = Robolectric.buildActivity(SearchPlayer2Activity.class).setup().get();
		// The name has spaces around it, and the 200 answer is keyed on the bare name. The screen
		// must trim it and join it with the tag as "酒馆老板#2020" to get a match.
		search(screen, " 酒馆老板 ", "2020");
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(OthersInfoDetailActivity.class.getName(), open.getComponent().getClassName());
		// The default is true, so reading false proves the screen set the extra and handed over
		// the found profile ready-made.
		assertEquals(false, open.getBooleanExtra("search_NeedGetDataFromNet", true));
		UserInformation found = open.getParcelableExtra("search_UserInformation");
		assertEquals("10002", found.getUid());
		assertEquals("酒馆老板#2020", found.getBtg());
	}

	@Test
	public void incompleteNameAndUnknownPlayerAreTold() {
		SearchPlayer2Activity screen = Robolectric.buildActivity(SearchPlayer2Activity.class).setup().get();
		// A late answer to an earlier test's screen may toast too: look for each search's message among the toasts.
		search(screen, "酒馆老板", " ");
		assertTrue(ShadowToast.showedToast("请输入完整的战网昵称#0000"));
		// An unknown name gets the generic search document's 404 answer, whose message is shown as
		// a toast.
		search(screen, "无名氏", "1111");
		assertTrue(ShadowToast.showedToast("没有找到该玩家"));
		// Neither search may start the profile screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
