/*
 * Logs 10001 in through TestLogin with one stored friend, opens the logout page, plays its WebView
 * through TestLogin.playPage, and checks that everything the login set is undone. After settling,
 * the page must have finished with a success toast and the session must be logged out. The uid and
 * hosapp cookie prefs must read "-1", the friend cache and the CookieManager cookie must be empty,
 * IM must be UNLOGIN, and AfterLogouthstgc must have been broadcast.
 */
package netease.ssapp.frame.personalcenter.logout.model.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.netease.hearthstoneapp.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.SessionState;
import app.config.ServerUrls;
import app.friend.cache.FriendCacheLists;
import app.start.AppRun;
import app.start.TestLogin;
import app.util2.PrefStore;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J12: logout clears the profile, friends and cookies, logs the IM out and broadcasts it. */
@RunWith(RobolectricTestRunner.class)
public class BtlLogOutActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		// Only 10002 has a user card; 10001 appears only as the friendship's uid, and the size
		// check below shows this is enough for one friend to be cached.
		server = StandInServer.start(new Store().loadJson("{\"lists\": {\"users\": [{\"uid\": \"10002\", \"btg\": \"乙#2\", \"name\": \"乙\","
				+ " \"icon\": \"2\", \"gender\": \"0\", \"sig\": \"\", \"addr\": \"0\", \"paras\": \"\", \"wow\": \"\", \"sc2\": \"\", \"hos\": \"\","
				+ " \"d3\": \"\", \"hs\": \"1\"}], \"friends\": [{\"uid\": \"10001\", \"fid\": \"10002\"}]}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void logoutClearsTheAccountAndTellsTheApp() {
		TestLogin.login(server.store(), "10001", "甲#1");
		// Checking for one cached uid before logout is what makes the 0 checked after logout
		// meaningful.
		assertEquals(1, FriendCacheLists.uids.size());

		BtlLogOutActivity activity = Robolectric.buildActivity(BtlLogOutActivity.class).setup().get();
		TestLogin.playPage((WebView) activity.findViewById(R.id.btl_Logout_Page));
		AppRun.settle(100);

		assertTrue(activity.isFinishing());
		assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(SessionState.loginInfo.isLoggedIn());
		// "-1" is the value the cleared prefs read back, both for uid and for the hosapp cookie
		// key.
		assertEquals("-1", PrefStore.getString("uid"));
		assertEquals(0, FriendCacheLists.uids.size());
		assertEquals("-1", PrefStore.getString(ServerUrls.hosappBaseUrl));
		// null means CookieManager no longer holds any cookie for the hosapp base URL.
		assertNull(CookieManager.getInstance().getCookie(ServerUrls.hosappBaseUrl));
		assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
		boolean broadcast = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= "AfterLogouthstgc".equals(i.getAction());
		}
		assertTrue(broadcast);
	}
}
