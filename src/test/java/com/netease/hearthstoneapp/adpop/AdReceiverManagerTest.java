/*
 * Checks what a tap on a home banner opens, depending on the banner's type. Each test starts a
 * StandInServer over a fresh Store. tapBanner stores a one-entry banner config of the given type
 * at /config/scroll.json, builds MainActivity, taps menu_game, and returns the next activity the
 * application was asked to start. Type 1 must start WebViewShareActivity with the banner's title
 * and URL. Type 2 must start a VIEW intent on the URL, and type 6 must start nothing.
 */
package com.netease.hearthstoneapp.adpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J09: a home banner's tap goes through AdClickHandler's broadcast to AdReceiverManager, which opens its target. */
@RunWith(RobolectricTestRunner.class)
public class AdReceiverManagerTest {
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

	private Intent tapBanner(String type) {
		// The ${base} placeholder in the stored text comes back as server.base(), which is why the
		// assertions build the expected URL from server.base().
		server.store().put("/config/scroll.json", "[{\"type\": \"" + type + "\", \"image\": \"${base}/nos/ssapp/banner/1.jpg\","
				+ " \"data\": {\"title\": \"周末酒馆战棋赛\", \"url\": \"${base}/web/touch/news/2\"}}]");
		// The config is stored before MainActivity is built, so the first banner load already
		// reads it. settle(500) lets that load finish before the tap.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.settle(500);
		main.findViewById(R.id.menu_game).performClick();
		AppRun.settle(100);
		// This returns null when no activity was started, which the type 6 test checks for.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aNewsBannerOpensTheSharablePage() {
		Intent page = tapBanner("1");
		assertEquals(WebViewShareActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("周末酒馆战棋赛", page.getStringExtra("web_title"));
		assertEquals(server.base() + "/web/touch/news/2", page.getStringExtra("web_url"));
	}

	@Test
	public void aForumBannerOpensTheBrowser() {
		Intent browser = tapBanner("2");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.base() + "/web/touch/news/2", browser.getDataString());
	}

	@Test
	public void aBannerOfATypeWithoutTargetIsShownAndOpensNothing() {
		assertNull(tapBanner("6"));
	}
}
