/*
 * Shows a web page in an in-app WebView under a title bar. JavaScript is enabled, links open in
 * the same view, the progress bar follows page loading, and the bar title follows the page title.
 * Back steps through the WebView history before leaving, while the bar's left button closes the
 * screen at once.
 */
package netease.ssapp.share.ui.webviewactivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import ne.sh.utils.commom.base.NeBaseWebActivity;

/**
 * 打开 Intent 里 "url" 指向的网页（站内浏览）
 */
public class WebViewAcitivty extends NeBaseWebActivity implements View.OnClickListener {
	private ProgressBar progressBar;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_webview);
		setSwipeEnabled(true);

		titleView = (TextView) findViewById(R.id.main_title_bar_title);
		findViewById(R.id.mian_title_bar_left_view).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		// Assigned to the inherited webView field, which onBackPressed also uses.
		webView = (WebView) findViewById(R.id.myWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading here and returning true keeps every clicked link inside this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is shown when a page starts and hidden when it finishes; in between it
				// tracks progress from 0 to 100.
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without a "url" extra, the page stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's own history; only when none is left does the
		// activity close.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mian_title_bar_left_view) {
			finish();
		}
	}
}
