/*
 * Checks how ScanWebViewActivity handles a campaign page's authorize navigation. open loads the
 * page from the intent's "web_url" and returns the WebView's shadow. authorise offers the
 * authorize URL to the activity's WebViewClient, then waits until the WebView leaves about:blank
 * or the activity finishes. With an account logged in, the first round logs in to the data session
 * and reloads the page, and the second round loads the granted draw address. With no account,
 * BtlLoginActivity opens instead.
 */
package com.netease.hearthstoneapp.qr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.netease.hearthstoneapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.config.ServerUrls;
import app.config.login.LoginStatus;
import app.start.AppRun;
import app.start.TestLogin;
import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J58: the campaign page's authorise request is answered with the data session, logging in to it first when needed. */
@RunWith(RobolectricTestRunner.class)
public class ScanWebViewActivityTest {
	private StandInServer server;
	private String page;
	private String authorize;

	@Before
	public void setUp() {
		TestLogin.reset();
		// The authorize path has two answers: a bare one with uid 0 and an empty requestUri, and
		// one keyed "@uid=10001" that returns the campaign page. The first test ends on the draw
		// address from the "auth=ok" doc, with the session id as its code.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/hstgcep/oauth2/app/authorize\": {\"uid\": 0, \"requestUri\": \"\", \"display\": \"json\", \"code\": 0},"
				+ "\"/hstgcep/oauth2/app/authorize?@uid=10001\": {\"uid\": 10001, \"requestUri\": \"${base}/web/campaign?id=7\", \"display\": \"json\", \"code\": 0},"
				+ "\"/web/campaign?auth=ok\": {\"requestUri\": \"${base}/web/campaign/draw?id=7&code=${sessionid}\"}}}"));
		page = server.base() + "/web/campaign?id=7";
		authorize = ServerUrls.hstgcepUrl + "/oauth2/app/authorize?client_id=campaign";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private WebView view;
	private ScanWebViewActivity activity;

	private ShadowWebView open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanWebViewActivity.class)
				.putExtra("web_title", "活动").putExtra("web_url", page);
		activity = Robolectric.buildActivity(ScanWebViewActivity.class, intent).setup().get();
		view = (WebView) activity.findViewById(R.id.myWebView);
		return shadowOf(view);
	}

	/** The page asks for authorisation: the WebView offers the navigation to the activity's client. */
	private void authorise(ShadowWebView web) {
		// True means the client takes the navigation away from the WebView and handles it itself.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, authorize));
		// about:blank serves as a marker: the loop below waits, for up to 100 settles of 30, until
		// something else is loaded or the activity starts finishing.
		view.loadUrl("about:blank");
		for (int i = 0; i < 100 && "about:blank".equals(web.getLastLoadedUrl()) && !activity.isFinishing(); i++) {
			AppRun.settle(30);
		}
	}

	@Test
	public void authoriseLogsInToTheDataServiceThenOpensTheGrantedPage() {
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		ShadowWebView web = open();
		assertEquals(page, web.getLastLoadedUrl());
		// The first load is sent with the header Ssappforblz set to "hstgc".
		assertEquals("hstgc", web.getLastAdditionalHttpHeaders().get("Ssappforblz"));

		// the page asks for authorisation; no data session yet: the activity logs in to it and reloads the page
		authorise(web);
		assertTrue(LoginStatus.isLoggedIn());
		// After the first round the activity is logged in to the data session and has reloaded the
		// original page, not some other address.
		assertEquals(page, web.getLastLoadedUrl());

		// with the session cookie the server grants the page
		authorise(web);
		// The code in the draw address is the session id that LoginStatus now holds, which ties
		// the granted page to the session just created.
		assertEquals(server.base() + "/web/campaign/draw?id=7&code=" + LoginStatus.getSessionId(), web.getLastLoadedUrl());
	}

	@Test
	public void withoutAccountLoginTheLoginScreenOpens() {
		// Only setUp's TestLogin.reset has run, so the authorize round finds no logged-in account.
		ShadowWebView web = open();
		authorise(web);
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BtlLoginActivity.class.getName(), login.getComponent().getClassName());
		// The data session stays logged out when the account login screen is shown instead.
		assertFalse(LoginStatus.isLoggedIn());
	}
}
