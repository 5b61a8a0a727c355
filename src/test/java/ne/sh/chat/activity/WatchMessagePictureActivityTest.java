/*
 * NimServer delivers a PNG as a P2P image message from user 10002 to the logged-in user 10001. The
 * test then opens 10001's chat with 10002 and taps the picture's thumbnail. The next activity must
 * be WatchMessagePictureActivity, which, after settling, shows the downloaded image in the file's
 * 40:30 proportions and hides its loading view. setUp resets the IM server and login flags, loads
 * the sample data plus a friendship in both directions, and logs 10001 in.
 */
package ne.sh.chat.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.activity.P2pMsgActivity;
import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J68: a received chat picture opened from the chat and downloaded into the viewer. */
@RunWith(RobolectricTestRunner.class)
public class WatchMessagePictureActivityTest {
	/**
	 * JUnit deletes this folder, and deck.png with it, after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		// The friendship is stored both ways, 10001 to 10002 and 10002 to 10001, on top of the
		// sample file's data.
		server = StandInServer.start(new Store().load(StandInServer.sampleFile()).loadJson("{\"lists\":{"
				+ "\"friends\":[{\"uid\":\"10001\",\"fid\":\"10002\"},{\"uid\":\"10002\",\"fid\":\"10001\"}]}}"));
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void receivedPictureOpensDownloaded() throws Exception {
		File png = tmp.newFile("deck.png");
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect; the file only has to decode
		// back to 40x30.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The sender is 10002 and the receiver is 10001, so the picture arrives as a received
		// message in 10001's session with 10002, the one opened below.
		NimServer.sendImage("10002", "10001", SessionTypeEnum.P2P, png, null);
		AppRun.settle(100);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2pMsgActivity.class)
				.putExtra("receiverIMID", "10002").putExtra("fId", "10002").putExtra("fBtlName", "酒馆老板#2020");
		P2pMsgActivity chat = Robolectric.buildActivity(P2pMsgActivity.class, intent).setup().get();
		AppRun.settle(300);
		// There is exactly one row, because the picture is the only message in this session.
		assertEquals(1, chat.messageAdapter.getCount());
		View row = chat.messageAdapter.getView(0, null, chat.messageListView);
		row.findViewById(R.id.message_item_thumb_thumbnail).performClick();

		Activity viewer = AppRun.next();
		assertEquals(WatchMessagePictureActivity.class, viewer.getClass());
		AppRun.settle(400);
		ImageView image = (ImageView) viewer.findViewById(R.id.watch_image_view);
		assertEquals(View.VISIBLE, image.getVisibility());
		// the downloaded 40x30 picture, scaled to the screen's width
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// This checks the 30/40 ratio in integer arithmetic: a shown width of 480 must come with a
		// height of 480 * 30 / 40 = 360.
		assertEquals(shown.getWidth() * 30 / 40, shown.getHeight());
		// The load view being GONE shows that the download finished rather than still being in
		// progress.
		assertEquals(View.GONE, viewer.findViewById(R.id.load).getVisibility());
	}
}
