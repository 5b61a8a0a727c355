/*
 * Runs FeedbackActivity against a StandInServer whose only document makes the feedback post answer
 * "ok". The first test checks the empty-content message, then adds an album picture and waits for
 * its upload token. It then posts and compares the stored feedback fields and the uploaded file
 * with that token's object name. The second test makes the post return "error" and reopens the
 * screen to find the draft restored. submit reports whichever appears first after the title-bar
 * button: a dialog's content text or a toast.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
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

import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J54: feedback with an uploaded picture is checked, posted and confirmed; a failed post keeps the draft for the next visit. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		TestLogin.reset();
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/api/post/feedback2\": \"ok\"}}"));
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private FeedbackActivity open() {
		return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
	}

	/** Adds a picture from the album as the user would; returns the object name its upload got. */
	private String pickImage(FeedbackActivity screen) throws Exception {
		// The storage permission is granted before the pick so the screen can read the picked
		// file.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(picture);
		// Writes a small 40×30 PNG into the cache directory so the uri handed back points at a
		// real, non-empty file.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		GridView grid = (GridView) screen.findViewById(R.id.feedback_picker_images_gridView);
		// The first grid cell asks for an ACTION_GET_CONTENT result; the file uri is then returned
		// to the screen as if it came from the album.
		grid.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		JsonObject token = null;
		// Polls up to 100 rounds of 30 ms for an upload token owned by 10001. The extra 300 ms
		// afterwards lets the upload itself finish before the object name is used.
		for (int i = 0; i < 100 && token == null; i++) {
			AppRun.settle(30);
			token = server.store().first("nostokens", "owner", "10001");
		}
		AppRun.settle(300);
		return token.get("objectname").getAsString();
	}

	private static String submit(FeedbackActivity screen) {
		// Clearing toasts first keeps an earlier toast from being taken as this submit's answer.
		ShadowToast.reset();
		screen.findViewById(R.id.mian_title_bar_right_view).performClick();
		Dialog shown = null;
		// Stops at the first dialog or toast, or after 100 rounds of 30 ms.
		for (int i = 0; i < 100 && (shown = ShadowDialog.getLatestDialog()) == null && ShadowToast.getLatestToast() == null; i++) {
			AppRun.settle(30);
		}
		return shown != null ? ((TextView) shown.findViewById(R.id.modify_dialog_content)).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void feedbackIsPostedAndConfirmed() throws Exception {
		FeedbackActivity screen = open();
		screen.findViewById(R.id.feedback_type_dataerror).performClick();
		((EditText) screen.findViewById(R.id.feedback_edit_mail)).setText("player@example.com");

		// With a type and a mail but no content, the screen answers with its empty-content message
		// and posts nothing.
		assertEquals("请填写反馈内容", submit(screen));

		((EditText) screen.findViewById(R.id.feedback_edit_content)).setText("  卡组胜率数据不对  ");
		String image = pickImage(screen);
		assertEquals("反馈成功，我们会尽快处理您的问题，谢谢。", submit(screen));
		JsonObject sent = server.store().list("feedback").get(0).getAsJsonObject();
		assertEquals("卡组胜率数据不对", sent.get("cnt").getAsString());
		assertEquals("dataerror", sent.get("fb_type").getAsString());
		assertEquals("player@example.com", sent.get("email").getAsString());
		assertEquals("炉石玩家#5123", sent.get("btg").getAsString());
		assertEquals(image, sent.get("images").getAsString());
		// the NOS stand-in keeps uploads in its folder under bucket/object
		assertTrue(new File(System.getProperty("nos.dir", new File(System.getProperty("java.io.tmpdir"), "nos").getPath()),
				"hsfeedback/" + image).length() > 0);
	}

	@Test
	public void aFailedPostKeepsTheDraft() {
		// The post endpoint now returns the JSON string "error", which the screen reports as a
		// failed submit.
		server.store().put("/api/post/feedback2", "\"error\"");
		FeedbackActivity screen = open();
		screen.findViewById(R.id.feedback_type_game).performClick();
		((EditText) screen.findViewById(R.id.feedback_edit_content)).setText("对战卡顿");
		assertEquals("提交失败，请稍后再试。", submit(screen));

		// A second instance opens with the same content and type checked, so the draft is kept
		// beyond the first instance.
		FeedbackActivity again = open();
		assertEquals("对战卡顿", ((EditText) again.findViewById(R.id.feedback_edit_content)).getText().toString());
		assertTrue(((android.widget.RadioButton) again.findViewById(R.id.feedback_type_game)).isChecked());
	}
}
