/*
 * Logs a user in through the app's own screens against a StandInServer, and resets the static
 * state that earlier tests leave behind. offer seeds the store's answers, and reset clears
 * singletons and restarts the session. signIn runs BtlLoginActivity, and playPage stands in for
 * its WebView by fetching pages over HTTP, keeping cookies and calling the JS interface. login
 * chains offer and signIn and throws unless the user ends up logged in. loginDataService runs the
 * data-service login on its own thread and waits for its callback. reset must come first in each
 * test.
 */
package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.dao.UserBigDataDao;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.database.BigDataDbHelper;
import com.netease.hearthstoneapp.video.tempimsys.IMSessionHolder;
import com.netease.nimlib.NimServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.account.SessionInitializer;
import app.account.SessionState;
import app.auth.login.LoginManager;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;
import app.customer.db.CustomerDao;
import app.customer.db.CustomerDbHelper;
import app.customer.db.GroupDbHelper;
import app.friend.store.FriendDao;
import app.friend.store.FriendDbHelper;
import app.login.LoginTask;
import app.util2.Toaster;
import app.lorrazo.HeadDbHelper;
import app.team.store.TeamDbHelper;
import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;
import standin.backend.Store;

/**
 * Logs a user in through the app's own path against a running StandInServer.
 * <p>
 * Account login (gate G1): {@link #signIn()} starts BtlLoginActivity and plays the WebView's part, which
 * Robolectric's WebView does not: it fetches the page the activity loaded from the stand-in over HTTP
 * (following the sign-in redirect and keeping its cookies in the CookieManager), tells the activity's
 * WebViewClient the result page finished, and hands the page's text to the activity's "handler" JS
 * interface, as the injected script would. LoginTask then loads the profile and friends' cards, logs the IM in
 * and the activity broadcasts the login. The sign-in result is whatever the store holds under
 * "/hosapp/nebnlogin"; {@link #offer} puts an "ok" result there.
 * <p>
 * Data service (gate G2): {@link #loginDataService()} logs in through BigDataManager.withAccessToken
 * (LoginRequester) as the app does on a worker thread.
 */
public final class TestLogin {
	private TestLogin() {
	}

	/**
	 * Makes the stand-in offer an "ok" sign-in for uid (IM token "nim-uid", account "hs-uid"/"pw-uid"), the
	 * profile and data-service login answers, and a user card for uid unless the store has one.
	 */
	public static void offer(Store store, String uid, String nick) {
		// The "ok" sign-in answer: the IM token and account name are built from the uid as the
		// prefixed forms "nim-", "hs-" and "pw-", and "bnac" carries the nickname.
		store.put("/hosapp/nebnlogin", "{\"result\":\"ok\",\"uid\":\"" + uid + "\",\"nimps\":\"nim-" + uid
				+ "\",\"name\":\"hs-" + uid + "\",\"ps\":\"pw-" + uid + "\",\"bnac\":\"" + nick + "\"}");
		store.put("/hosapp/getssprofile", "{\"bdyx\":\"1\",\"coins\":\"0\",\"icons\":\"1\",\"achieve\":{\"date\":\"\","
				+ "\"achieve\":\"\"},\"up\":{\"pn\":\"n\",\"madr\":\"null\"},\"uv\":\"$me\",\"groups\":[]}");
		store.put("/hosapp/login", "\"ok\"");
		store.put("/hstgcep/app/login", "{\"sc\":\"200\",\"sessionid\":\"$sessionid\"}");
		// A card is only added when none exists, so a card a test preloaded into the store is kept
		// as it is.
		if (store.first("users", "uid", uid) == null) {
			JsonObject card = new JsonObject();
			// The display name is the nickname cut at '#': "甲#1" becomes "甲".
			String[][] fields = {{"uid", uid}, {"btg", nick}, {"name", nick.replaceAll("#.*", "")}, {"icon", "1"},
					{"gender", "1"}, {"sig", ""}, {"addr", "0"}, {"paras", ""}, {"wow", ""}, {"sc2", ""}, {"hos", ""},
					{"d3", ""}, {"hs", "1"}};
			for (String[] f : fields) {
				card.addProperty(f[0], f[1]);
			}
			store.add("users", card);
		}
	}

	/**
	 * Resets what survives between tests in the sandbox and the login rests on: the IM stand-in, the login
	 * flags, the data-service session, the guest IM account, Toaster's repeat memory and the app's
	 * database/helper singletons (they keep an earlier test's context), and starts the session as MainActivity
	 * does on its creation (SessionState.appContext is this test's application). Call it in @Before, also in
	 * tests that need a logged-out user: the login of an earlier test survives in SessionState.
	 */
	public static void reset() {
		NimServer.reset();
		// Clears the stored login flags and the LoginStatus flag, so a login from an earlier test
		// does not carry over.
		new LoginTask().clearLoginFlags();
		LoginStatus.setLoggedIn(false);
		LoginManager.instance = null;
		CustomerDao.instance = null;
		CustomerDbHelper.instance = null;
		GroupDbHelper.instance = null;
		FriendDao.instance = null;
		FriendDbHelper.instance = null;
		TeamDbHelper.instance = null;
		HeadDbHelper.instance = null;
		BigDataManager.instance = null;
		UserBigDataDao.instance = null;
		IMSessionHolder.currentBean = null;
		// private statics: the data-service db helper keeps an earlier test's (closed) database, and
		// Toaster drops a message an earlier test showed within its interval (the clock restarts each test)
		setStatic(BigDataDbHelper.class, "instance", null);
		setStatic(Toaster.class, "lastMessage", null);
		// Starts the session on this test's application, so SessionState.appContext no longer
		// points at an earlier test's application.
		new SessionInitializer().start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
	}

	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			// getDeclaredField only finds fields declared on that exact class, and setAccessible
			// is needed because they are private. A renamed field fails here with
			// IllegalStateException.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** {@link #offer} then {@link #signIn()}; fails unless the user is logged in afterwards. */
	public static void login(Store store, String uid, String nick) {
		offer(store, uid, nick);
		signIn();
		if (!SessionState.loginInfo.isLoggedIn()) {
			throw new IllegalStateException("login of " + uid + " failed");
		}
	}

	/**
	 * Runs BtlLoginActivity through the sign-in page the stand-in serves and waits until the activity
	 * finishes (success or refusal). Returns the activity.
	 */
	public static BtlLoginActivity signIn() {
		// the session MainActivity starts on its creation (the login screen is opened from it)
		new SessionInitializer().start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
		// setup() runs create, start and resume, which makes the activity load its sign-in URL
		// into the WebView.
		BtlLoginActivity activity = Robolectric.buildActivity(BtlLoginActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.friend_battle_login_webView);
		playPage(web);
		// Waits up to 300 rounds of at least 30 ms each (about 9 s or more) for the activity to
		// finish, whether by success or refusal.
		for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
			AppRun.settle(30);
		}
		// A short extra settle runs the work the finishing activity posted, such as its login
		// broadcast.
		AppRun.settle(100);
		return activity;
	}

	/**
	 * Plays a WebView's part for the page it was told to load last: fetches it from the stand-in over HTTP
	 * (following redirects, keeping cookies in the CookieManager), reports the finished page to the WebView's
	 * client and, where the page's script would call window.handler.show(document.body.innerText), hands the
	 * page's text to the "handler" JS interface. Returns the page's text.
	 */
	public static String playPage(WebView web) {
		ShadowWebView shadow = shadowOf(web);
		// Only the URL the activity loaded last is fetched; earlier loads are ignored.
		String url = shadow.getLastLoadedUrl();
		String text;
		try {
			while (true) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// Redirects are followed by hand so the cookies of each hop are stored and sent on
				// the next request, as a browser would do.
				conn.setInstanceFollowRedirects(false);
				String cookie = CookieManager.getInstance().getCookie(url);
				if (cookie != null) {
					conn.setRequestProperty("Cookie", cookie);
				}
				int code = conn.getResponseCode();
				// Every Set-Cookie header is stored under the URL that sent it, so later requests
				// to that site carry it.
				for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
					if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
						for (String c : h.getValue()) {
							CookieManager.getInstance().setCookie(url, c);
						}
					}
				}
				if (code / 100 == 3) {
					// Location is resolved against the current URL, so a relative target such as
					// "/done" becomes an absolute address on the same host.
					url = new URL(new URL(url), conn.getHeaderField("Location")).toString();
					conn.disconnect();
					continue;
				}
				// For a 4xx or 5xx status the body comes from the error stream; a null stream
				// gives an empty text.
				InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
				text = in == null ? "" : read(in).trim();
				break;
			}
			// The client is told about the final URL after all redirects, as a WebView would
			// report it.
			shadow.getWebViewClient().onPageFinished(web, url);
			Object handler = shadow.getJavascriptInterface("handler");
			// The text is handed over only when the client's reaction to the finished page was to
			// load exactly this script; a page the client does not read that way is not delivered.
			if (handler != null && ("javascript:window.handler.show(document.body.innerText);").equals(shadow.getLastLoadedUrl())) {
				Method show = handler.getClass().getDeclaredMethod("show", String.class);
				show.setAccessible(true);
				// show is called reflectively on the handler object, because its class is not
				// visible from this test code.
				show.invoke(handler, text);
			}
		} catch (Exception e) {
			// Any failure names the page it happened on, so a broken redirect or status is
			// traceable.
			throw new IllegalStateException("page " + url, e);
		}
		return text;
	}

	/** Logs in to the data service through BigDataManager.withAccessToken on a worker thread; true on success. */
	public static boolean loginDataService() {
		final AtomicBoolean ok = new AtomicBoolean();
		final CountDownLatch done = new CountDownLatch(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// withAccessToken runs off the main thread as in the app; the latch is released by
				// either callback.
				BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
					@Override
					public void onLoginSuccess() {
						ok.set(true);
						done.countDown();
					}

					@Override
					public void onFailed() {
						done.countDown();
					}
				});
			}
		}).start();
		try {
			// After 10 s without a callback the wait gives up, and ok is still false, so a hung
			// login counts as a failure.
			done.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Lets main-looper work posted by the login run before the result is read.
		AppRun.settle(50);
		return ok.get();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read() returns -1; a zero-length read would also end the loop, which does
		// not happen with a non-empty buffer.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		// The page bytes are decoded as UTF-8 regardless of the response's declared charset.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
