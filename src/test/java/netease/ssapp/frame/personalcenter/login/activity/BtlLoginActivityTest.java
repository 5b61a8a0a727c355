/*
 * Signs in through TestLogin against a StandInServer holding three user cards and two friendships
 * for 10001. A successful sign-in must finish the page, show a success toast, store the uid and a
 * JSESSIONID cookie, load the profile and both friends, and log IM in as 10001. It must also
 * broadcast afterLoginGetAllInfo_hstgc and record one login stat. A ban reply must finish the page
 * with the server's message and leave both the app and IM logged out.
 */
package netease.ssapp.frame.personalcenter.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.SessionState;
import app.auth.login.LoginManager;
import app.config.ServerUrls;
import app.start.TestLogin;
import app.util2.PrefStore;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J11: Battle.net login through the sign-in page's result. */
@RunWith(RobolectricTestRunner.class)
public class BtlLoginActivityTest {
	/**
	 * The format arguments are the uid, the battle tag before "#1", and the name; every other
	 * field is the same on all cards.
	 */
	private static final String CARD = "{\"uid\": \"%s\", \"btg\": \"%s#1\", \"name\": \"%s\", \"icon\": \"2\", \"gender\": \"1\", \"sig\": \"\", \"addr\": \"0\","
			+ " \"paras\": \"\", \"wow\": \"\", \"sc2\": \"\", \"hos\": \"\", \"d3\": \"\", \"hs\": \"1\"}";
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		// Users 10002 and 10003 are both friends of 10001, which is where the two-friend assertion
		// gets its count.
		server = StandInServer.start(new Store().loadJson("{\"lists\": {\"users\": ["
				+ String.format(CARD, "10001", "炉石玩家", "炉石玩家") + "," + String.format(CARD, "10002", "酒馆老板", "酒馆老板") + ","
				+ String.format(CARD, "10003", "旅店老板", "旅店老板") + "], \"friends\": [{\"uid\": \"10001\", \"fid\": \"10002\"},"
				+ " {\"uid\": \"10001\", \"fid\": \"10003\"}]}, \"denied\": {\"/hosapp/\": \"login\"}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void okStoresProfileAndFriendsLogsImInAndBroadcasts() {
		// Only the success test calls offer before signIn; the ban test instead stores a ban reply
		// for /hosapp/nebnlogin.
		TestLogin.offer(server.store(), "10001", "炉石玩家#1");
		BtlLoginActivity activity = TestLogin.signIn();

		assertTrue(activity.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SessionState.loginInfo.isLoggedIn());
		assertEquals("10001", PrefStore.getString("uid"));
		// The cookie pref is stored under the hosapp base URL as its key, and after login its
		// value starts with JSESSIONID=.
		assertTrue(PrefStore.getString(ServerUrls.hosappBaseUrl).startsWith("JSESSIONID="));
		assertEquals("炉石玩家", SessionState.userProfile.getInformation().getName());
		assertEquals(2, SessionState.friends.size());
		assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
		assertEquals("10001", LoginManager.getInstance().getAccount());
		boolean broadcast = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// The |= keeps the flag true once any recorded broadcast matches, so the position of
			// the intent among the broadcasts does not matter.
			broadcast |= "afterLoginGetAllInfo_hstgc".equals(i.getAction());
		}
		assertTrue(broadcast);
		assertEquals(1, server.store().list("loginstats").size());
		assertTrue(TestLogin.loginDataService());
	}

	@Test
	public void banTellsTheUserAndStaysLoggedOut() {
		// Overriding /hosapp/nebnlogin with result "ban" makes the login fail, and the reply's msg
		// becomes the toast asserted below.
		server.store().put("/hosapp/nebnlogin", "{\"result\": \"ban\", \"msg\": \"账号已被封停\"}");
		BtlLoginActivity activity = TestLogin.signIn();

		assertTrue(activity.isFinishing());
		assertEquals("账号已被封停", ShadowToast.getTextOfLatestToast());
		assertFalse(SessionState.loginInfo.isLoggedIn());
		assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
	}
}
