/*
 * Takes MainActivity's data tab through a logged-out, logged-in and logged-out-again cycle against
 * a server that answers 403 under /hstgcep/data/ and /hstgcep/v3/. While logged out, the tab holds
 * BigDataFragmentNoLogin, whose button starts BtlLoginActivity. Logging in swaps in
 * BigDataFragment2 with its section titles, and the title bar's right view starts
 * WebViewShareActivity on a monthly-share URL carrying the current month and the session id.
 * Playing the logout page swaps the tab back.
 */
package com.netease.hearthstoneapp.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.config.login.LoginStatus;
import app.start.AppRun;
import app.start.TestLogin;
import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;
import netease.ssapp.frame.personalcenter.logout.model.activity.BtlLogOutActivity;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J43: the data tab offers the login while logged out, then shows the statistics pages and the monthly share, and the login page again after logout. */
@RunWith(RobolectricTestRunner.class)
public class BigDataFragment2Test {
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		// Both data prefixes are refused with 403; the test checks only the section titles, not
		// any statistics.
		server = StandInServer.start(new Store().loadJson("{\"denied\": {\"/hstgcep/data/\": {\"sc\": \"403\"}, \"/hstgcep/v3/\": {\"sc\": \"403\"}}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The last started activity of that type (null if none), draining the started list. */
	static Intent started(Class<?> type) {
		Intent found = null;
		// Each call reads getNextStartedActivity until it returns null, so it consumes every
		// queued start, and a later call sees only starts made after it.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	private Fragment dataTab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	@Test
	public void loginAndLogoutSwapTheDataTabAndTheMonthlyShareCarriesTheSession() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_bigdata).performClick();
		AppRun.settle(100);
		assertTrue(dataTab(main) instanceof BigDataFragmentNoLogin);
		main.findViewById(R.id.bigdata_unlogin_btn).performClick();
		assertTrue(started(BtlLoginActivity.class) != null);

		// Login happens while the activity is alive, and the tab must swap to BigDataFragment2
		// without another click.
		TestLogin.login(server.store(), "20001", "数据玩家#5188");
		AppRun.settle(600);
		assertTrue(dataTab(main) instanceof BigDataFragment2);
		String texts = AppRun.texts(main);
		assertTrue(texts, texts.contains("近期战力") && texts.contains("赛季数据") && texts.contains("传说事迹"));

		main.findViewById(R.id.mian_title_bar_right_view).performClick();
		Intent share = started(WebViewShareActivity.class);
		String month = new SimpleDateFormat("yyyyMM").format(new Date());
		// The expected URL ends in an empty sharecode; the next assert checks that the embedded
		// session id is non-empty, so the share really carries the session.
		assertEquals(server.base() + "/www/touch/app/hs/monthly-share?month=" + month + "&sessionid=" + LoginStatus.getSessionId() + "&sharecode=",
				share.getStringExtra("web_url"));
		assertTrue(LoginStatus.getSessionId().length() > 0);

		// The logout activity is built directly; after its page is played, the tab returns to the
		// login prompt and LoginStatus reports logged out.
		BtlLogOutActivity logout = Robolectric.buildActivity(BtlLogOutActivity.class).setup().get();
		TestLogin.playPage((WebView) logout.findViewById(R.id.btl_Logout_Page));
		AppRun.settle(300);
		assertTrue(dataTab(main) instanceof BigDataFragmentNoLogin);
		assertFalse(LoginStatus.isLoggedIn());
	}
}
