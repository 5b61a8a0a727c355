/*
 * Drives the share sheet through its item clicks. ShareDialog.show builds the sheet, and each tap
 * dismisses it and hands the ShareInfo to its platform. The QQ and Yixin items are recorded in
 * SENT lists, Weibo and WeChat toast that their app is missing, copy-link fills the clipboard, and
 * save-image writes a file and asks the media scanner to index it. A proxy listener checks the
 * order of the menu callbacks across all fourteen items, and the last test checks that the sheet
 * drops the optional items when the info gives no reason for them.
 */
package app.share.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.netease.hearthstoneapp.R;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.share.model.ShareInfo;
import share.callback.ShareMenuListener;
import share.sdk.base.ui.dialog.ShareDialog;

/** J59: each item of the share sheet hands its request to its platform or does its local work. */
@RunWith(RobolectricTestRunner.class)
public class SharePopupTest {
	private Activity activity;
	private ShareInfo info;

	@Before
	public void setUp() {
		// Both SENT lists are static, so they are cleared so that each test counts only its own
		// taps.
		Tencent.SENT.clear();
		im.yixin.sdk.api.k.SENT.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The permission and the mounted state let save-to-album write under the public pictures
		// directory in the sandbox.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info = new ShareInfo();
		// the share actions read title as the link, webUrl as the title, thumbnail as the image
		info.title = "http://127.0.0.1/deck?id=501";
		info.webUrl = "快攻猎人";
		info.description = "来看看这副卡组";
		// A non-null thumbnail is what adds the save-image item; its size does not matter.
		info.thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	}

	/** Taps the item with this label in a freshly shown sheet. */
	private void tap(String label) {
		// Each tap gets a newly shown sheet, because clicking an item dismisses the window; the
		// assert below checks that.
		PopupWindow window = ShareDialog.show(activity, info, null, null);
		GridView grid = (GridView) window.getContentView().findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Items are found by their label, so a label change fails here with "no item …"
			// instead of tapping the wrong entry.
			if (label.equals(((ShareItem) grid.getAdapter().getItem(i)).getText())) {
				// A real item view from the adapter is passed so the click takes the same route as
				// a user's touch.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				assertFalse(window.isShowing());
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	@Test
	public void eachItemReachesItsPlatform() {
		tap("QQ");
		tap("QQ空间");
		// The first element of each recorded request names its target, so the order shows that the
		// QQ item went to "qq" and the QQ-space item to "qzone".
		assertEquals(2, Tencent.SENT.size());
		assertEquals("qq", Tencent.SENT.get(0)[0]);
		assertEquals("qzone", Tencent.SENT.get(1)[0]);

		tap("新浪微博");
		assertEquals("请安装微博", ShadowToast.getTextOfLatestToast());
		tap("易信");
		tap("易信朋友圈");
		assertEquals(2, im.yixin.sdk.api.k.SENT.size());

		tap("微信");
		assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

		tap("复制链接");
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text must be the title field, which per the setUp note holds the link.
		assertEquals("http://127.0.0.1/deck?id=501", clip.getPrimaryClip().getItemAt(0).getText().toString());

		tap("保存到本地");
		assertEquals("分享内容已保存到相册", ShadowToast.getTextOfLatestToast());
		// The save broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE, and its data URI must point at a
		// non-empty file, proving that the image was actually written.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertTrue(new File(Uri.parse(scan.getDataString()).getPath()).length() > 0);
	}

	@Test
	public void intentItemsStartTheirAppsAndTellTheListener() {
		final StringBuilder told = new StringBuilder();
		// A dynamic proxy records every ShareMenuListener call by method name in call order, so no
		// method can be missed or called twice unnoticed.
		ShareMenuListener listener = (ShareMenuListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ShareMenuListener.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						told.append(method.getName()).append(' ');
						return null;
					}
				});
		SharePopup popup = new SharePopup(activity);
		// useAllPlatforms gives the full grid of fourteen items, unlike ShareDialog, which adds
		// items depending on the info.
		popup.useAllPlatforms();
		popup.setItemWidth(70);
		popup.setItemClickListener(new ShareItemClickListener(activity, info, listener));
		GridView grid = (GridView) popup.build().getContentView().findViewById(R.id.gridview);
		assertEquals(14, grid.getAdapter().getCount());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null item view is enough for the listener, which only needs the position.
			grid.performItemClick(null, i, i);
		}
		// The callbacks follow grid order, with onPreview between Weibo and e-mail; a reordered
		// grid or a wrong mapping breaks this string.
		assertEquals("onWechatFriend onWechatCircle onYixinFriend onYixinCircle onWeiboShare onPreview onEmailShare onQqFriend "
				+ "onQzoneShare onSmsShare onTiebaShare onNgaShare onSaveImage onCopyLink ", told.toString());
		List<String> started = new ArrayList<String>();
		// Drains every started activity, labelling each by its action plus either its data scheme
		// or its component's short class name.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			started.add(i.getAction() + " " + (i.getData() != null ? i.getData().getScheme() : i.getComponent().getShortClassName()));
		}
		assertTrue(started.toString(), started.contains(Intent.ACTION_SENDTO + " mailto"));
		assertTrue(started.toString(), started.contains(Intent.ACTION_SENDTO + " smsto"));
		// Exactly four activities are started in total, the mailto and smsto ones among them.
		assertEquals(started.toString(), 4, started.size());
	}

	@Test
	public void withoutImageOrLinkTheSheetOffersOnlyTheSocialPlatforms() {
		// With thumbnail and webUrl null, and linkUrl not set here, neither the save-image item
		// nor the copy-link item is added.
		info.thumbnail = null;
		info.webUrl = null;
		PopupWindow window = ShareDialog.show(activity, info, null, null);
		assertEquals(7, ((GridView) window.getContentView().findViewById(R.id.gridview)).getAdapter().getCount());
	}
}
