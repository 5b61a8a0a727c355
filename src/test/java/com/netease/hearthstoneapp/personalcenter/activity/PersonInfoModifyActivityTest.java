/*
 * Exercises PersonInfoModifyActivity: edits to signature, gender, city and icon must be saved to
 * user 10001's record in a StandInServer store, and an over-long signature must be refused. setUp
 * resets the login, seeds the store with an "ok" reply for "/hosapp/updvcard", logs in as 10001
 * and builds the screen; tearDown stops the server. Saving starts when the left title-bar view is
 * pressed, and waitFinished polls until the screen finishes before card() reads the stored record
 * back. One test drives the city letter index on its own, and another checks that an uploaded icon
 * is both stored on disk and shown when the profile opens again.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.hearthstoneapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.account.SessionState;
import app.start.AppRun;
import app.start.TestLogin;
import netease.ssapp.frame.personalcenter.city.ui.MyLetterListView;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J52: the profile's signature, gender, city and icon are edited and saved to the user card. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoModifyActivityTest {
	private StandInServer server;
	/**
	 * Built fresh in each setUp, after login, so it opens with user 10001's profile.
	 */
	private PersonInfoModifyActivity screen;

	@Before
	public void setUp() {
		TestLogin.reset();
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/hosapp/updvcard\": \"ok\"}}"));
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		screen = Robolectric.buildActivity(PersonInfoModifyActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the stored record again on every call, so each assertion sees what the last save
	 * wrote.
	 */
	private JsonObject card() {
		return server.store().first("users", "uid", "10001");
	}

	/**
	 * Settles up to 100 times for 30 ms each until the screen is finishing, then 50 ms more for
	 * work queued by the save. If it never finishes, the loop simply ends and the assertions that
	 * follow fail.
	 */
	private void waitFinished() {
		for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
			AppRun.settle(30);
		}
		AppRun.settle(50);
	}

	@Test
	public void editsAreSavedToTheCard() {
		((EditText) screen.findViewById(R.id.user_sig)).setText("一起上传说");
		screen.findViewById(R.id.layoutUserGender).performClick();
		Dialog gender = ShadowDialog.getLatestDialog();
		// Choosing female shows "女" on screen but is stored as gender "0" in the card.
		gender.findViewById(R.id.gender_female).performClick();
		gender.findViewById(R.id.dialog_confirm).performClick();
		assertEquals("女", ((TextView) screen.findViewById(R.id.user_gender)).getText().toString());

		screen.findViewById(R.id.layoutLocation).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// Builds the city list from the very intent the screen started, then hands its result code
		// and Intent back to the screen, as the framework would on return.
		Activity cities = Robolectric.buildActivity(CityListActivity.class, asked.intent).setup().get();
		((ListView) cities.findViewById(R.id.city_list)).performItemClick(null, 1, 1);
		Intent chosen = shadowOf(cities).getResultIntent();
		shadowOf(screen).receiveResult(asked.intent, shadowOf(cities).getResultCode(), chosen);
		// The screen shows the "city" extra, while the card stores the "number" extra as addr.
		assertEquals(chosen.getStringExtra("city"), ((TextView) screen.findViewById(R.id.location)).getText().toString());

		screen.findViewById(R.id.mian_title_bar_left_view).performClick();
		waitFinished();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("一起上传说", card().get("sig").getAsString());
		assertEquals("0", card().get("gender").getAsString());
		assertEquals(chosen.getStringExtra("number"), card().get("addr").getAsString());
		// The in-memory profile in SessionState must be updated as well as the stored card.
		assertEquals("一起上传说", SessionState.userProfile.getInformation().getSig());
	}

	@Test
	public void aTouchOnALetterOfTheCityIndexReportsThatLetter() {
		MyLetterListView index = new MyLetterListView(RuntimeEnvironment.getApplication());
		index.layout(0, 0, 40, 580);
		// Every callback is appended, so a match with "Z" also shows that exactly one letter was
		// reported.
		final StringBuilder touched = new StringBuilder();
		index.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				touched.append(s);
			}
		});
		// 27 letters drawn in rows of 580 / 29 = 20 px: "Z" is the 27th row, 520 to 540
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 530, 0);
		index.dispatchTouchEvent(down);
		down.recycle();
		assertEquals("Z", touched.toString());
	}

	@Test
	public void aSignatureOverFiftyCharactersIsRefused() {
		StringBuilder sig = new StringBuilder();
		// 51 characters, one more than the 50 allowed.
		for (int i = 0; i < 51; i++) {
			sig.append('牌');
		}
		((EditText) screen.findViewById(R.id.user_sig)).setText(sig);
		screen.findViewById(R.id.mian_title_bar_left_view).performClick();
		AppRun.settle(100);
		assertEquals("个性签名请控制在50字内", ShadowToast.getTextOfLatestToast());
		// The sig is still the empty string, so the refused save wrote nothing to the card.
		assertEquals("", card().get("sig").getAsString());
		// the loading overlay is the decor's last child once shown, and the refusal takes it down
		ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
		View overlay = decor.getChildAt(decor.getChildCount() - 1);
		// The ProgressBar as first child identifies this last decor child as the loading overlay,
		// not some other view.
		assertTrue(((ViewGroup) overlay).getChildAt(0) instanceof ProgressBar);
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void aPickedIconIsUploadedAndSet() throws Exception {
		// the NOS stand-in keeps uploads in its folder under bucket/object
		File stored = new File(System.getProperty("nos.dir", new File(System.getProperty("java.io.tmpdir"), "nos").getPath()),
				"ssapp/icon/u10001");
		// Deleted first so that a non-zero length afterwards can only come from this test's
		// upload.
		stored.delete();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// A solid red icon lets the reopened screen be checked by one pixel's colour.
		icon.eraseColor(Color.RED);
		icon.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		screen.findViewById(R.id.layoutUserPic).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(UserIconSeclectActivity.class.getName(), asked.intent.getComponent().getClassName());
		// The result passes the file path under "picUri", not as Intent data.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("picUri", picked.getPath()));
		// Polls up to 100 times at 30 ms until the upload's success toast appears.
		for (int i = 0; i < 100 && !"修改成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppRun.settle(30);
		}
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(stored.length() > 0);
		assertEquals("1000", card().get("icon").getAsString());
		// the uploaded head is the one shown when the profile opens again
		PersonInfoModifyActivity again = Robolectric.buildActivity(PersonInfoModifyActivity.class).setup().get();
		AppRun.settle(500);
		Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.userPic)).getDrawable()).getBitmap();
		// The centre pixel must be red, so the head shown is the uploaded image and not a default
		// one.
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}
}
