/*
 * Shows a web page in a focusable popup that fills the display, with a loading overlay that stays
 * visible until the WebView reports the page finished. Tapping the rl_eqp layout dismisses the
 * popup. Links open inside the same WebView, and pages with certificate errors are not loaded.
 */
package app.collection;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.netease.hearthstoneapp.R;

/**
 * 装备网页弹窗
 *
 */
public class EquipmentPopup {
	public void show(final Activity context, View view, String url) {
		Display display = context.getWindowManager().getDefaultDisplay();
		LayoutInflater inflater = LayoutInflater.from(context);
		View equipmentxml = inflater.inflate(R.layout.equipmentxml, null);
		final PopupWindow pwEquipment = new PopupWindow(equipmentxml, display.getWidth(), display.getHeight(), true);
		final RelativeLayout loadingLayout = (RelativeLayout) equipmentxml.findViewById(R.id.add_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		pwEquipment.setFocusable(true);
		// A background drawable is what lets a PopupWindow be dismissed by the back key or an
		// outside touch; color 0 is fully transparent.
		ColorDrawable cd = new ColorDrawable(0);
		pwEquipment.setBackgroundDrawable(cd);
		RelativeLayout rl_eqp = (RelativeLayout) equipmentxml.findViewById(R.id.rl_eqp);
		WebView webView = (WebView) equipmentxml.findViewById(R.id.epw);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		rl_eqp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				pwEquipment.dismiss();
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Returning false lets the WebView load the link itself instead of handing it to
				// another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingLayout.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel(); // 拒绝无效的网站证书
			}
		});

		webView.loadUrl(url);
		// view only supplies its root window as the anchor; the popup is centered with no offset.
		pwEquipment.showAtLocation(view.getRootView(), Gravity.CENTER, 0, 0);
	}
}
