/*
 * Exercises P2pMsgActivity under Robolectric, checking that text and images typed or picked in the
 * chat reach NimServer and show up in the activity's messageAdapter. setUp resets NimServer,
 * starts a StandInServer seeded with user 10002 and a two-way friendship with 46001, and logs in
 * as 46001; tearDown stops that server. Each test opens the chat through open(), acts on its
 * views, then calls AppRun.settle so pending work finishes before checking
 * NimServer.sentMessages() and the adapter items. The image tests reach the send-image menu dialog
 * through click() and answer the started activity with receiveResult.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import ne.sh.chat.model.MsgListItem;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J66: private chat with a friend over the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class P2pMsgActivityTest {
	/**
	 * Created per test in setUp and stopped in tearDown, so no store data carries between tests.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		// The tests assert exact sizes of NimServer.sentMessages(), such as 1 or 0, so those
		// counts must start from this reset and cover only the current test's sends.
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		// The friends list holds both directions, 46001 to 10002 and 10002 to 46001, so each side
		// of the chat lists the other as a friend.
		server = StandInServer.start(new Store().loadJson("{\"lists\":{\"users\":["
				+ "{\"uid\":\"10002\",\"btg\":\"酒馆老板#2020\",\"name\":\"酒馆老板\",\"icon\":\"2\",\"gender\":\"0\",\"sig\":\"\",\"addr\":\"0\",\"paras\":\"10002\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"}],"
				+ "\"friends\":[{\"uid\":\"46001\",\"fid\":\"10002\"},{\"uid\":\"10002\",\"fid\":\"46001\"}]}}"));
		TestLogin.login(server.store(), "46001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * All three extras name friend 10002, so the session the chat opens is the one that
	 * NimServer.sendText("10002", "46001", ...) writes into.
	 */
	private P2pMsgActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2pMsgActivity.class)
				.putExtra("receiverIMID", "10002").putExtra("fId", "10002").putExtra("fBtlName", "酒馆老板#2020");
		P2pMsgActivity chat = Robolectric.buildActivity(P2pMsgActivity.class, intent).setup().get();
		// Gives the activity time to load history and render its title before any test reads the
		// adapter or the view texts.
		AppRun.settle(200);
		return chat;
	}

	/**
	 * Casts the adapter item at index i to MsgListItem and returns the content of its message; an
	 * item of another type throws ClassCastException.
	 */
	private static String text(ListAdapter adapter, int i) {
		return ((MsgListItem) adapter.getItem(i)).getMessage().getContent();
	}

	@Test
	public void historyThenSendThenReceive() {
		// Sent before the chat opens, so the single adapter item checked after open() can only
		// have come from loaded history.
		NimServer.sendText("10002", "46001", SessionTypeEnum.P2P, "在吗", null);
		AppRun.settle(100);
		P2pMsgActivity chat = open();
		// Passing the view texts as the message shows what was on screen if fBtlName is missing
		// from it.
		assertTrue(AppRun.texts(chat), AppRun.texts(chat).contains("酒馆老板#2020"));
		assertEquals(1, chat.messageAdapter.getCount());
		assertEquals("在吗", text(chat.messageAdapter, 0));

		((EditText) chat.findViewById(R.id.yx_et_input)).setText("来一局");
		chat.findViewById(R.id.btn_send).performClick();
		AppRun.settle(200);
		List<IMMessage> sent = NimServer.sentMessages();
		assertEquals(1, sent.size());
		assertEquals("10002", sent.get(0).getSessionId());
		assertEquals("来一局", sent.get(0).getContent());
		// History plus the message just sent: 1 + 1 = 2 items, and the new message sits at index 1
		// with status success.
		assertEquals(2, chat.messageAdapter.getCount());
		IMMessage mine = ((MsgListItem) chat.messageAdapter.getItem(1)).getMessage();
		assertEquals("来一局", mine.getContent());
		assertEquals(MsgStatusEnum.success, mine.getStatus());

		// A message arriving while the chat is open is appended after the sent one, bringing the
		// count to 3 at index 2.
		NimServer.sendText("10002", "46001", SessionTypeEnum.P2P, "好的", null);
		AppRun.settle(200);
		assertEquals(3, chat.messageAdapter.getCount());
		assertEquals("好的", text(chat.messageAdapter, 2));
	}
	@Test
	public void kickedOutSessionLogsInAgainBeforeSending() {
		P2pMsgActivity chat = open();
		// The session is dropped after the chat is already open, so the send below is what has to
		// log in again before the message can go out.
		NimServer.kickOut("46001");
		AppRun.settle(100);
		((EditText) chat.findViewById(R.id.yx_et_input)).setText("还在吗");
		chat.findViewById(R.id.btn_send).performClick();
		AppRun.settle(300);
		assertEquals(1, NimServer.sentMessages().size());
		assertEquals("还在吗", NimServer.sentMessages().get(0).getContent());
		// With no history in this test, index 0 is the message this test sent.
		IMMessage mine = ((MsgListItem) chat.messageAdapter.getItem(0)).getMessage();
		assertEquals(MsgStatusEnum.success, mine.getStatus());
	}

	@Test
	public void emptyTextIsNotSent() {
		P2pMsgActivity chat = open();
		// No text was set, so the send button acts on an empty input field.
		chat.findViewById(R.id.btn_send).performClick();
		AppRun.settle(100);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, NimServer.sentMessages().size());
		assertEquals(0, chat.messageAdapter.getCount());
	}
	@Test
	public void pickedPictureIsCompressedAndSent() throws Exception {
		// Granted before the button is pressed, so the menu does not stop at a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		// A small 64 by 48 PNG written to the cache dir is the file handed back as the pick
		// result.
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		P2pMsgActivity chat = open();

		chat.findViewById(R.id.btn_sendImage).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// Finds the menu entry by its exact label in the dialog's view tree, not by an id.
		click(menu.getWindow().getDecorView(), "从相册选择");
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answers the GET_CONTENT request with a file Uri, as a gallery picker would.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		AppRun.settle(400);

		assertEquals(1, NimServer.sentMessages().size());
		IMMessage sent = NimServer.sentMessages().get(0);
		assertEquals(MsgTypeEnum.image, sent.getMsgType());
		assertEquals("10002", sent.getSessionId());
		IMMessage mine = ((MsgListItem) chat.messageAdapter.getItem(0)).getMessage();
		assertEquals(MsgStatusEnum.success, mine.getStatus());
		// The attachment must reach transferred as well as the message reaching success.
		assertEquals(AttachStatusEnum.transferred, mine.getAttachStatus());
	}

	@Test
	public void takenPhotoIsWrittenThroughAContentUriAndSent() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		P2pMsgActivity chat = open();

		chat.findViewById(R.id.btn_sendImage).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.input_panel_take));
		Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent must carry a content Uri with FLAG_GRANT_WRITE_URI_PERMISSION for the
		// camera app to be able to write into it.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		// the camera app writes the photo into the file behind the URI it was handed
		File dir = chat.getExternalCacheDir() != null ? chat.getExternalCacheDir() : chat.getCacheDir();
		// Assumes the Uri's last path segment is the file name under the external cache dir, or
		// under the cache dir when there is no external one.
		FileOutputStream out = new FileOutputStream(new File(dir, output.getLastPathSegment()));
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result data is null because the photo is at the output Uri, not in the returned
		// Intent.
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
		AppRun.settle(400);

		assertEquals(1, NimServer.sentMessages().size());
		assertEquals(MsgTypeEnum.image, NimServer.sentMessages().get(0).getMsgType());
	}

	/**
	 * Depth-first search that clicks the first TextView whose text equals the label exactly. It
	 * returns performClick's result, which is false when the matched view has no click listener,
	 * so in that case the search goes on to later views.
	 */
	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
