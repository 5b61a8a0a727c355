/*
 * Starts the web activities through their static start methods and builds the Intents they queued,
 * then checks loaded URLs, link handling and the share panel. started turns the next started
 * Intent into a live activity, and tap clicks a share-panel cell by its label. Link handling is
 * exercised by calling the WebViewClient's shouldOverrideUrlLoading directly with URLs whose
 * fragments, such as #onClick_player_header and #onClick_record_share, trigger app actions. setUp
 * grants external-storage write permission and mounts storage, which saving the capture needs.
 */
package com.netease.hearthstoneapp.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.MatchPlayerDetailActivity;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import app.share.ui.ShareItem;

/** J55: web pages load their address (app pages open player links); the share page's panel shares its link or its capture. */
@RunWith(RobolectricTestRunner.class)
public class WebViewShareActivityTest {
	/**
	 * Every activity here must load PAGE unchanged; the asserts compare getLastLoadedUrl with it
	 * exactly.
	 */
	private static final String PAGE = "http://127.0.0.1/web/report?month=12";

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Takes the next Intent started on the application, loads its component class by name and
	 * builds it with that same Intent so the extras arrive. An unknown class becomes an
	 * AssertionError.
	 */
	private Activity started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Scans the popup's gridview adapter, compares each ShareItem's text with label and clicks the
	 * first match; if no cell matches, the test fails.
	 */
	private static void tap(PopupWindow window, String label) {
		GridView grid = (GridView) window.getContentView().findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (label.equals(((ShareItem) grid.getAdapter().getItem(i)).getText())) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	@Test
	public void webPageLoadsItsAddressUnderItsTitle() {
		BaseWebViewActivity.start(RuntimeEnvironment.getApplication(), "赛事规则", PAGE);
		Activity page = started();
		assertEquals("赛事规则", ((TextView) page.findViewById(R.id.main_title_bar_title)).getText().toString());
		assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());

		// the app's own pages hand a player link to the player page
		AppWebViewActivity.start(RuntimeEnvironment.getApplication(), "赛程", PAGE);
		Activity app = started();
		WebView web = (WebView) app.findViewById(R.id.myWebView);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		String player = "http://127.0.0.1/gold/player?id=9#onClick_player_header";
		// Returning true means the WebView does not load the player address itself; the activity
		// starts MatchPlayerDetailActivity instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, player));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MatchPlayerDetailActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void shareButtonSharesThePageLink() {
		WebViewShareActivity.startShare(RuntimeEnvironment.getApplication(), "我的炉石月报", PAGE, "十二月月报", null, null);
		Activity page = started();
		assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());

		// The title bar's share view opens the sheet, which is the latest PopupWindow on the
		// application.
		page.findViewById(R.id.mian_title_bar_share_view).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		tap(sheet, "复制链接");
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying the link puts PAGE on the clipboard, not the title or the description passed to
		// startShare.
		assertEquals(PAGE, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void recordShareSharesThePageCapture() {
		WebViewShareActivity.startShare(RuntimeEnvironment.getApplication(), "战绩", PAGE, null, null, null);
		Activity page = started();
		WebView web = (WebView) page.findViewById(R.id.myWebView);
		// The record-share fragment makes the page open a share panel for its capture. The panel
		// is looked for only after the main looper has been advanced 600 ms.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "#onClick_record_share"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(sheet);
		assertTrue(sheet.isShowing());
		// Saving locally writes the capture to storage, which setUp mounted and granted, and
		// confirms it with a toast.
		tap(sheet, "保存到本地");
		assertEquals("分享内容已保存到相册", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
