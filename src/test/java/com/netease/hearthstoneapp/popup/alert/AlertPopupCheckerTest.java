/*
 * Checks the alert popup MainActivity shows from the config served at /config/alert.json. alert()
 * writes that config with its available flag, version and redirect url. startMain() builds
 * MainActivity, settles so the config is read, and returns the latest dialog, or null when none
 * has been shown. The shown version is kept under alert-version in PrefStore, and that stored
 * value is what stops the same alert from showing twice.
 */
package com.netease.hearthstoneapp.popup.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.popup.PopupAlertDialog;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.start.AppRun;
import app.start.TestLogin;
import app.util2.PrefStore;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J06: the main screen reads the alert config and shows its popup once per alert version; its button opens the page. */
@RunWith(RobolectricTestRunner.class)
public class AlertPopupCheckerTest {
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

	private void alert(String available, String version, String redirect) {
		server.store().put("/config/alert.json", "{\"available\": \"" + available + "\", \"alert-url\": \"${base}/nos/ssapp/alert/5.jpg\","
				+ " \"alert-redirect\": \"" + redirect + "\", \"alert-version\": \"" + version + "\"}");
	}

	private Dialog startMain() {
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle(600);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theMainScreenShowsTheAlertAndItsButtonOpensThePage() {
		alert("y", "5", server.base() + "/web/touch/news/5");
		Dialog dialog = startMain();
		assertTrue(dialog instanceof PopupAlertDialog);
		assertTrue(dialog.isShowing());
		TextView button = (TextView) dialog.findViewById(R.id.ikonw);
		assertEquals("了解详情", button.getText().toString());
		// Showing the alert records its version straight away.
		assertEquals("5", PrefStore.getString("alert-version"));

		button.performClick();
		assertFalse(dialog.isShowing());
		Intent web = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
		// The config's redirect url is passed on as web_url.
		assertEquals(server.base() + "/web/touch/news/5", web.getStringExtra("web_url"));
	}

	@Test
	public void anAlertShowsOncePerVersionAndOnlyWhenAvailable() {
		PrefStore.putString("alert-version", "5");
		alert("y", "5", "");
		// Version 5 is already stored, so an available alert with version 5 is skipped.
		assertNull(startMain());
		alert("n", "6", "");
		// The newer version 6 still shows nothing while available is n.
		assertNull(startMain());
		alert("y", "6", "");
		// Now available and newer than the stored 5, the alert is shown and 6 replaces 5.
		assertTrue(startMain() instanceof PopupAlertDialog);
		assertEquals("6", PrefStore.getString("alert-version"));
	}
}
