/*
 * Checks how the scan screen acts on decoded content. A card address opens another user's profile,
 * a white-listed address opens ScanWebViewActivity with it as "web_url", and plain text opens
 * ResultActivity. An address outside the list shows a warning dialog whose confirm starts an
 * ACTION_VIEW intent, and a picture with no code shows a toast. setUp serves the QR config and one
 * user, opens the screen, and waits for the config's title to appear. Codes arrive either through
 * pick, which returns a generated PNG as the album picker's result, or through the camera, by
 * setting a scene on CameraManager and replaying the preview surface's creation.
 */
package com.netease.hearthstoneapp.qr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.activity.OthersInfoDetailActivity2;
import com.netease.qrcode.activity.ResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.start.AppRun;
import com.qrcode.core.camera.CameraManager;
import common.tool.qrcode.encode.QrCodeUtil;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J57: a code seen by the camera or in a picture picked from the album is decoded and its content opens its target. */
@RunWith(RobolectricTestRunner.class)
public class HsScanActivityTest {
	private StandInServer server;
	private HsScanActivity scan;

	@Before
	public void setUp() {
		// The campaign address tested below begins with the second white_list entry. The refused
		// address contains that entry's host and path only after its own host. User 10002 is the
		// profile the card address opens.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/config/qrwhitelist.json\": {\"dimbarcode\": {\"title\": \"扫码领卡包\","
				+ " \"url\": \"https://events.example/pack\", \"code_url\": \"events.example\"}, \"white_list\": [\"events.example/\", \"https://act.example/h5\"]}},"
				+ " \"lists\": {\"users\": [{\"uid\": \"10002\", \"btg\": \"酒馆老板#2020\", \"name\": \"酒馆老板\", \"icon\": \"2\", \"gender\": \"0\","
				+ " \"sig\": \"\", \"addr\": \"0\"}]}}"));
		scan = Robolectric.buildActivity(HsScanActivity.class).setup().get();
		// the code config (title and white list) arrives in one answer: wait for it, not a fixed time
		for (int i = 0; i < 100 && !AppRun.texts(scan).contains("扫码领卡包"); i++) {
			AppRun.settle(30);
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Picks a picture from the album as the user would: the album button, then the picker's answer. */
	private Intent pick(Bitmap picture) throws Exception {
		// nanoTime makes the name unique, because one test picks several pictures into the same
		// cache folder.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		scan.findViewById(R.id.scan_album).performClick();
		// The album button must start a GET_CONTENT request for a result. That same request is
		// later answered with the file's Uri, as a picker would.
		Intent asked = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		// Removes the picker's start from the application's queue, so the loop below can only
		// return an activity started by the decoded content.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(scan).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent started = null;
		// Waits up to 100 settles of 30 and stops at the first started activity, dialog or toast.
		// The latest dialog and toast are never reset here, so once one exists, later picks in the
		// same test stop waiting at once; the refused address is therefore picked last in
		// eachKindOfCodeOpensItsTarget.
		for (int i = 0; i < 100 && started == null && ShadowDialog.getLatestDialog() == null && ShadowToast.getLatestToast() == null; i++) {
			AppRun.settle(30);
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return started;
	}

	private Intent pick(String text) throws Exception {
		// Encodes the text as a 300 by 300 QR bitmap and picks it from the album.
		return pick(QrCodeUtil.createQrBitmap(text, 300, 300, null));
	}

	@Test
	public void eachKindOfCodeOpensItsTarget() throws Exception {
		// setUp's wait ends after 100 tries without failing, so a config that never arrived fails
		// here instead.
		assertTrue(AppRun.texts(scan).contains("扫码领卡包"));

		Intent card = pick("https://game.example/minisite/appsite?appuid=10002");
		assertEquals(OthersInfoDetailActivity2.class.getName(), card.getComponent().getClassName());

		Intent campaign = pick("https://act.example/h5/draw?id=3");
		assertEquals(ScanWebViewActivity.class.getName(), campaign.getComponent().getClassName());
		assertEquals("https://act.example/h5/draw?id=3", campaign.getStringExtra("web_url"));

		Intent text = pick("炉石传说 2026");
		assertEquals(ResultActivity.class.getName(), text.getComponent().getClassName());
		// Building ResultActivity from the started intent checks that the intent carries the
		// decoded text itself, not just the target class.
		Activity result = Robolectric.buildActivity(ResultActivity.class, text).setup().get();
		assertEquals("炉石传说 2026", ((TextView) result.findViewById(R.id.result_content)).getText().toString());

		// The pick returns null because refusing the address shows a dialog instead of starting
		// anything; the dialog's text must quote the address.
		assertEquals(null, pick("https://evil.example/act.example/h5"));
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) warning.findViewById(R.id.mytalent_delete_dialog_content)).getText().toString()
				.contains("https://evil.example/act.example/h5"));
		warning.findViewById(R.id.mytalent_delete_dialog_confirm).performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
	}

	@Test
	public void theTorchAndPictureButtonsAnswer() {
		TextView light = (TextView) scan.findViewById(R.id.capture_light_btn);
		// One click turns the torch on, and the button's label switches to the turn-off text.
		light.performClick();
		assertEquals("关灯", light.getText().toString());

		scan.findViewById(R.id.btn_select_pic).performClick();
		assertTrue(shadowOf(scan).getNextStartedActivityForResult() != null);
	}

	@Test
	public void theCameraDecodesWhatItSees() {
		// the camera's portrait frame with the code held in the middle, inside the scan window
		Bitmap code = QrCodeUtil.createQrBitmap("https://act.example/h5/sign", 400, 400, null);
		// The 400 by 400 code is copied into a white 1080 by 1920 frame at (340, 760), so its
		// centre lands at (540, 960), the centre of the frame.
		int[] pixels = new int[400 * 400];
		code.getPixels(pixels, 0, 400, 0, 0, 400, 400);
		Bitmap scene = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		scene.eraseColor(Color.WHITE);
		scene.setPixels(pixels, 0, 400, 340, 760, 400, 400);
		// The scene is static state on CameraManager, so the finally block clears it for later
		// tests even when an assertion fails.
		CameraManager.setScene(scene);
		try {
			SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
			// Replays the preview surface's creation to every registered callback; the screen
			// starts reading camera frames from this trigger.
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
			Intent started = null;
			// Polls up to 150 settles of 30 for the start that the decoded address causes. A null
			// result then fails at getComponent.
			for (int i = 0; i < 150 && started == null; i++) {
				AppRun.settle(30);
				started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			assertEquals(ScanWebViewActivity.class.getName(), started.getComponent().getClassName());
			assertEquals("https://act.example/h5/sign", started.getStringExtra("web_url"));
		} finally {
			CameraManager.setScene(null);
		}
	}

	@Test
	public void aPictureWithoutCodeIsRefused() throws Exception {
		// createBitmap leaves every ARGB_8888 pixel zero, so the picture holds no code; the pick
		// returns null and the failure toast is shown.
		assertEquals(null, pick(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		assertEquals("图片解析失败,请选择清晰的图片", ShadowToast.getTextOfLatestToast());
	}
}
