/*
 * Covers the refusal paths of login against a fresh StandInServer. A sign-in result other than
 * "ok" is refused with a toast. An "ok" whose profile cannot be loaded fails but keeps the
 * credentials. The data-service login fails for an account the store no longer holds. Each test
 * resets the shared login state first through TestLogin.reset().
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.account.SessionState;
import app.config.login.LoginStatus;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** The login rules: only a full "ok" with a loadable profile logs in; the data service refuses unknown accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		server = StandInServer.start(new Store());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void anUnknownResultIsRefused() {
		// "pending" is neither "ok" nor a known failure, so the login screen must treat it as a
		// refusal.
		server.store().put("/hosapp/nebnlogin", "{\"result\": \"pending\", \"msg\": \"稍后\"}");
		TestLogin.signIn();
		assertEquals("登录失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(SessionState.loginInfo.isLoggedIn());
	}

	@Test
	public void aProfileThatCannotBeLoadedFailsTheLogin() {
		TestLogin.offer(server.store(), "10001", "炉石玩家#5123");
		// Replaces the full profile answer that offer() put under this path with one holding only
		// "bdyx", so loading the profile fails after an otherwise valid sign-in.
		server.store().put("/hosapp/getssprofile", "{\"bdyx\": \"1\"}");
		TestLogin.signIn();
		assertEquals("登录失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(SessionState.loginInfo.isLoggedIn());
		// the credentials are kept for a later attempt
		assertEquals("hs-10001", SessionState.account.getAT());
	}

	@Test
	public void theDataServiceRefusesAnUnknownAccount() {
		// A successful full login first, so that only the data-service step differs.
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		// The account row is removed and the data-service login path is made to answer with a 403
		// body, so withAccessToken must report failure.
		server.store().removeWhere("accounts", java.util.Collections.singletonMap("uid", "10001"));
		server.store().deny("/hstgcep/app/login", "{\"sc\": \"403\", \"msg\": \"账号或密码错误\"}");
		assertFalse(TestLogin.loginDataService());
		// A refused data-service login must leave LoginStatus logged out.
		assertFalse(LoginStatus.isLoggedIn());
	}
}
