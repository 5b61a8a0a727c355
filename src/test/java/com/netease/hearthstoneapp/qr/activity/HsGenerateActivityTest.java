/*
 * Checks that the QR card screen draws a QR code holding the logged-in user's card address, shows
 * their tag, saves the image and opens sharing. setUp logs in uid 10001 with tag "炉石玩家#5123"
 * against a fresh StandInServer. The test polls until the ImageView holds a bitmap and decodes it
 * with the scan side's BitmapDecoder. It then grants storage before clicking save, and finally
 * clicks share and checks that a popup is showing.
 */
package com.netease.hearthstoneapp.qr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.netease.hearthstoneapp.R;
import com.qrcode.core.decode.BitmapDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.config.ServerUrls;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J56: my QR card shows the QR of the user's card address, which the scan side decodes back; saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class HsGenerateActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		server = StandInServer.start(new Store());
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void cardQrDecodesToTheCardAddressAndIsSavedAndShared() {
		Activity card = Robolectric.buildActivity(HsGenerateActivity.class).setup().get();
		Bitmap qr = null;
		// The code is drawn after setup, so the loop polls up to 100 settles of 30. It stops at
		// the first bitmap and leaves qr null if none ever appears.
		for (int i = 0; i < 100 && qr == null; i++) {
			AppRun.settle(30);
			BitmapDrawable shown = (BitmapDrawable) ((ImageView) card.findViewById(R.id.generate_qrcode_iv)).getDrawable();
			qr = shown == null ? null : shown.getBitmap();
		}
		// The decoded address ends with appuid=10001, the uid passed to TestLogin.login in setUp.
		assertEquals("https://game.example/minisite/appsite?appuid=10001", new BitmapDecoder(BitmapDecoder.QR_CODE).decode(qr));
		String shown = AppRun.texts(card);
		// The single tag from setUp is expected on screen split into the name, " | ", and "#5123".
		assertTrue(shown, shown.contains("炉石玩家 | #5123"));

		// The permission and the mounted state are set only now, right before the save click, so
		// the rendering part above runs without them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		card.findViewById(R.id.generate_save_tv).performClick();
		AppRun.settle(50);
		// A non-empty file shows the bitmap itself was written under dataDirPath + "mQrcode", not
		// just an empty file or folder.
		assertTrue(new File(ServerUrls.dataDirPath + "mQrcode", "myQrcode.jpg").length() > 0);

		card.findViewById(R.id.generate_share_tv).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
