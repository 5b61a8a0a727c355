/*
 * Follows the splash screen's start paths: a first start goes through the EULA screen and the
 * guide pages to the main screen's articles. A returning user with an older EULA version is asked
 * again. A push tap or a tap on the splash ad opens its web page above the main screen. setUp
 * clears login and serves the splash config, the EULA config with version "3" and the article
 * list. knownUser seeds the preferences of a returning user. Each test builds LauncherActivity and
 * follows the started activities through AppRun.next or the application shadow.
 */
package com.netease.hearthstoneapp.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.netease.hearthstoneapp.R;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.common.activity.ServiceContractActivity;
import com.netease.hearthstoneapp.flyscreen.GuidePaperActivity;
import com.netease.push.utils.NotifyMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.start.AppRun;
import app.start.TestLogin;
import app.util2.AppUtils;
import app.util2.PrefStore;
import standin.backend.StandInServer;
import standin.backend.Store;

/**
 * J02–J05: the splash reads the splash config and the EULA version, then goes on to the EULA
 * screen, the guide pages or the main screen, whose home tab lists the stand-in's articles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class LauncherActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		// "${base}" in these docs becomes the server's base address, which is why the assertions
		// build expected URLs from server.base().
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/config/preview.json\": {\"available\": \"y\", \"preview-url\": \"${base}/nos/ssapp/splash/2.jpg\", \"preview_redirect\": \"\"},"
				+ "\"/config/eula.json\": {\"eula\": \"3\", \"user_agreement\": \"${base}/web/eula\", \"privacy_policy\": \"${base}/web/privacy\"},"
				+ "\"/article/list\": {\"totalPage\": 1, \"curPage\": 1, \"articles\": ["
				+ "{\"id\": \"a1\", \"title\": \"酒馆战棋新英雄\", \"publishTime\": \"1797127200000\", \"type\": \"1\", \"keywords\": \"战棋\", \"videoLength\": \"\"},"
				+ "{\"id\": \"a2\", \"title\": \"狂野模式周报\", \"publishTime\": \"1797071400000\", \"type\": \"1\", \"keywords\": \"\", \"videoLength\": \"\"}]}}}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstStartAgreesToTheEulaAndReachesTheHomeArticles() {
		Robolectric.buildActivity(LauncherActivity.class).setup();
		AppRun.settle(3800);
		// The splash image URL and the EULA version from the config are both stored in PrefStore.
		assertEquals(server.base() + "/nos/ssapp/splash/2.jpg", PrefStore.getString("ADimageURL"));
		assertEquals("3", PrefStore.getString("EULA_VERSION"));

		// On a first start the screens come in order: contract, guide pages, then main.
		Activity contract = AppRun.next();
		assertTrue(contract instanceof ServiceContractActivity);
		((CheckBox) contract.findViewById(R.id.service_contract_checkbox)).setChecked(true);
		contract.findViewById(R.id.service_contract_enter).performClick();
		Activity guide = AppRun.next();
		assertTrue(guide instanceof GuidePaperActivity);
		guide.findViewById(R.id.guidance_interbtn).performClick();
		Activity main = AppRun.next();
		assertTrue(main instanceof MainActivity);
		AppRun.settle(800);

		String texts = AppRun.texts(main);
		// Both article titles from "/article/list" appear on the main screen's home tab.
		assertTrue(texts, texts.contains("酒馆战棋新英雄") && texts.contains("狂野模式周报"));
	}

	@Test
	public void aNewerEulaVersionAsksAgainAndStoresIt() {
		// Version "2" is below the server's "3", so the contract is shown again. After agreeing,
		// "3" is stored and MainActivity starts directly, with no guide pages.
		knownUser("2");
		Robolectric.buildActivity(LauncherActivity.class).setup();
		AppRun.settle(300);

		Activity contract = AppRun.next();
		assertTrue(contract instanceof ServiceContractActivity);
		((CheckBox) contract.findViewById(R.id.service_contract_checkbox)).setChecked(true);
		contract.findViewById(R.id.service_contract_enter).performClick();
		assertEquals("3", PrefStore.getString("EULA_VERSION"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPushTapGoesThroughTheSplashToTheMainScreenAndOpensItsPage() {
		knownUser("3");
		// The push's last field carries the page URL after a "1|" prefix. The test expects that
		// URL as the "web_url" extra of the opened page.
		Intent push = new NotifyMessage("7", "周末活动", "点击查看", "1|" + server.base() + "/web/touch/news/7")
				.putTo(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
		Robolectric.buildActivity(LauncherActivity.class, push).setup();
		AppRun.settle(3800);

		Activity main = AppRun.next();
		assertTrue(main instanceof MainActivity);
		// The web page is started by the main screen, so it is read from main's shadow.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.base() + "/web/touch/news/7", web.getStringExtra("web_url"));
	}

	@Test
	public void tappingTheSplashAdGoesOnAndOpensItsPage() {
		knownUser("3");
		server.store().put("/config/preview.json", "{\"available\": \"y\", \"preview-url\": \"${base}/nos/ssapp/splash/3.jpg\","
				+ " \"preview_redirect\": \"${base}/web/touch/news/3\"}");
		Activity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		AppRun.settle(300);
		splash.findViewById(R.id.openapp_img).performClick();

		// the page opens above the main screen: the last started comes first
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.base() + "/web/touch/news/3", web.getStringExtra("web_url"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// After the tap the splash is finishing, so it does not stay under the two screens it
		// started.
		assertTrue(splash.isFinishing());
	}

	/**
	 * Marks first use as done, sets the EULA version and records the current version name under
	 * "MomeryVersion". With these set, the launcher's next step depends only on the EULA version.
	 */
	private static void knownUser(String eulaVersion) {
		PrefStore.putString("FIRST_USE_APP", "done");
		PrefStore.putString("EULA_VERSION", eulaVersion);
		PrefStore.putString("MomeryVersion", AppUtils.getVersionName(RuntimeEnvironment.getApplication()));
	}
}
