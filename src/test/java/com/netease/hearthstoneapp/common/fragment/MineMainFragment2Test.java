/*
 * Drives the Mine tab of MainActivity against a StandInServer serving a two-entry campaign config.
 * setUp resets TestLogin, builds the activity and switches to Mine, so every test starts logged
 * out on that tab. opened clicks a view and polls until some activity starts, returning its class
 * name. The first test checks the campaign rows and that, while logged out, the user header and QR
 * entry lead to BtlLoginActivity while history and settings open directly. The second logs in on
 * the live activity and expects the header to show the user and the gated entries to open their
 * own screens.
 */
package com.netease.hearthstoneapp.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.mine.activity.MyCollectionActivity;
import com.netease.hearthstoneapp.mine.activity.RecentBrowseActivity;
import com.netease.hearthstoneapp.personalcenter.activity.PersonInfoModifyActivity;
import com.netease.hearthstoneapp.personalcenter.activity.SettingActivity;
import com.netease.hearthstoneapp.qr.activity.HsGenerateActivity;
import com.netease.hearthstoneapp.qr.activity.ScanWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.login.LoginStatus;
import app.start.AppRun;
import app.start.TestLogin;
import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J49: the Mine tab shows the campaigns and the user, and each entry opens its screen (login first where needed). */
@RunWith(RobolectricTestRunner.class)
public class MineMainFragment2Test {
	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() {
		TestLogin.reset();
		// The urls contain ${base}; the test expects the page to receive server.base() in its
		// place.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/config/campaign.json\": {\"sc\": \"200\", \"campaign\": ["
				+ "{\"id\": \"c1\", \"title\": \"冬季签到\", \"icon\": \"\", \"url\": \"${base}/web/campaign/1\", \"tag\": \"每日领卡包\"},"
				+ "{\"id\": \"c2\", \"title\": \"晒卡组\", \"icon\": \"\", \"url\": \"${base}/web/campaign/2\", \"tag\": \"赢周边\"}]}}}"));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_mine).performClick();
		AppRun.settle(800);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Some entries start their screen only after background work, such as the data service login,
	 * so this polls up to 100 times with a settle between. If nothing has started by then, reading
	 * started fails the test.
	 */
	private String opened(int id) {
		main.findViewById(id).performClick();
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			AppRun.settle(20);
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return started.getComponent().getClassName();
	}

	@Test
	public void campaignsAndEntriesOpenTheirScreens() {
		ViewGroup campaigns = (ViewGroup) main.findViewById(R.id.bagActivities);
		// One child view per campaign, in the config's order.
		assertEquals(2, campaigns.getChildCount());
		assertEquals("晒卡组", ((TextView) campaigns.getChildAt(1).findViewById(R.id.event_name)).getText().toString());
		campaigns.getChildAt(1).performClick();
		// A campaign click starts its screen at once, so the queue is read directly without
		// polling.
		Intent campaign = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScanWebViewActivity.class.getName(), campaign.getComponent().getClassName());
		// The url reaches ScanWebViewActivity in the "web_url" extra with ${base} already filled
		// in.
		assertEquals(server.base() + "/web/campaign/2", campaign.getStringExtra("web_url"));

		// logged out: the header and the gated entries ask for the login
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_unlogin_userinfo).getVisibility());
		// While logged out, the avatar and the QR entry both lead to the login screen.
		assertEquals(BtlLoginActivity.class.getName(), opened(R.id.view_unlogin_userinfo_img));
		assertEquals(BtlLoginActivity.class.getName(), opened(R.id.userQr));
		// Recent browsing and settings are not gated and open directly even when logged out.
		assertEquals(RecentBrowseActivity.class.getName(), opened(R.id.package_layout_video));
		assertEquals(SettingActivity.class.getName(), opened(R.id.package_setting_layout));
	}

	@Test
	public void afterLoginTheHeaderShowsTheUserAndGatedEntriesOpen() {
		// The login happens after setUp built the activity, so the header must update on the
		// running screen.
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_login_userinfo).getVisibility());
		assertEquals("炉石玩家#5123", ((TextView) main.findViewById(R.id.bltName)).getText().toString());
		// With a user logged in, the same QR entry that led to login now opens HsGenerateActivity.
		assertEquals(HsGenerateActivity.class.getName(), opened(R.id.userQr));
		assertEquals(PersonInfoModifyActivity.class.getName(), opened(R.id.view_login_userinfo));
		// The data service is not logged in by this test itself; this entry is expected to do it
		// before opening the collection.
		assertEquals(MyCollectionActivity.class.getName(), opened(R.id.package_layout_video_collection));
		// the collection entry logged in to the data service first
		assertTrue(LoginStatus.isLoggedIn());
	}
}
