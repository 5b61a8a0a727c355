/*
 * Checks application start-up under Robolectric. Each test resets NimServer and registers one
 * account with its token. startWith then stores an account and token in PrefStore, runs the
 * application's onCreate again, lets queued work run, and reads the IM client's status. A matching
 * token must reach LOGINED, with the image loader initialised and MainApplication.getInstance
 * returning this application. A different token must give PWD_ERROR.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.start.AppRun;
import app.util2.PrefStore;

/** J01: at start-up the application sets up the image loader and logs the IM in with the stored account. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

	@Before
	public void setUp() {
		NimServer.reset();
		NimServer.registerAccount("10001", "nim-10001");
	}

	/**
	 * The account and token are written before onCreate runs, so the start-up login sees this
	 * test's values.
	 */
	private StatusCode startWith(String account, String token) {
		PrefStore.putString("IMAccount", account);
		PrefStore.putString("IMToken", token);
		RuntimeEnvironment.getApplication().onCreate();
		// The status is read only after queued work has had settle(50) to run.
		AppRun.settle(50);
		return NIMClient.getStatus();
	}

	@Test
	public void theStoredAccountIsLoggedInAgain() {
		assertEquals(StatusCode.LOGINED, startWith("10001", "nim-10001"));
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(MainApplication.getInstance() == RuntimeEnvironment.getApplication());
	}

	@Test
	public void aStaleTokenIsRefused() {
		assertEquals(StatusCode.PWD_ERROR, startWith("10001", "nim-old"));
	}
}
