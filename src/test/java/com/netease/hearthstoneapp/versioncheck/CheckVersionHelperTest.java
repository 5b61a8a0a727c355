/*
 * Checks the version check started by SettingActivity's check button. check stores the
 * /version/check answer, clicks the button, settles, and returns the latest alert dialog, or null
 * if none was shown. A newer version shows the answer's message in a dialog; its update button
 * closes the dialog and queues one DownloadManager request for the answer's url. An equal version
 * shows a toast instead, and op "1" hides the later button and keeps the dialog open after the
 * update click.
 */
package com.netease.hearthstoneapp.versioncheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J07: Settings › check asks the stand-in for the version; a newer one shows the update dialog and downloads its APK. */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionHelperTest {
	private StandInServer server;
	private SettingActivity settings;

	@Before
	public void setUp() {
		TestLogin.reset();
		server = StandInServer.start(new Store());
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private AlertDialog check(String op, String ver) {
		// Replaces the stored answer on every call, so one test can check twice. The url follows
		// ver: "2.1" gives ${base}/nos/ssapp/apk/hs-2.1.apk, which the download test expects with
		// server.base() in place of ${base}.
		server.store().put("/version/check", "{\"ver\": \"" + ver + "\", \"op\": \"" + op + "\", \"msg\": \"修复若干问题\","
				+ " \"url\": \"${base}/nos/ssapp/apk/hs-" + ver + ".apk\"}");
		settings.findViewById(R.id.tv_check).performClick();
		AppRun.settle(300);
		// Null when the answer led to no dialog, as for ver "1.0" in the second test.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionShowsTheDialogAndDownloadsTheApk() {
		AlertDialog dialog = check("0", "2.1");
		assertTrue(dialog.isShowing());
		assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.version_content)).getText().toString());

		dialog.findViewById(R.id.version_now).performClick();
		// The update click closes an optional dialog before queueing the download.
		assertTrue(!dialog.isShowing());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE));
		// Exactly one request is queued, and its Uri is the answer's url with ${base} filled in.
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(server.base() + "/nos/ssapp/apk/hs-2.1.apk", shadowOf(request).getUri().toString());
	}

	@Test
	public void theSameVersionIsTheLatestAndAForcedUpdateCannotBePutOff() {
		// ver "1.0" counts as not newer: no dialog appears, only the up-to-date toast.
		assertNull(check("0", "1.0"));
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		// The latest dialog is read after this second check, so it is the forced one. Its later
		// button is GONE, and the update click leaves it showing.
		AlertDialog forced = check("1", "3.0");
		assertEquals(View.GONE, forced.findViewById(R.id.version_later).getVisibility());
		forced.findViewById(R.id.version_now).performClick();
		assertTrue(forced.isShowing());
	}
}
