/*
 * Shows a scanned page in a WebView and handles its sign-in step. start passes title and URL as
 * extras; onCreate reads them, builds the extra header map and the authorize URL, then initViews
 * and initWebView load the page. When the page navigates to a URL starting with authUrl, the
 * client fetches it itself with the session cookie, and handleAuthResponse decides from the JSON
 * reply whether to log in, reload the page, follow a redirect or close with an error. Each
 * finished page also starts a background fetch that replaces the title bar text with the
 * document's title.
 */
package com.netease.hearthstoneapp.qr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.ViewUtils;
import app.util2.HttpUtils;

import app.account.SessionState;

import app.config.ServerUrls;
import app.config.login.LoginStatus;
import app.config.login.LoginRequester;

import app.net.api.UserApi;

import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ne.sh.utils.commom.anim.ProgressAnimator;
import ne.sh.utils.commom.base.NeBaseWebActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 扫描活动
 *
 */
public class ScanWebViewActivity extends NeBaseWebActivity {
    private ProgressBar progressBar;
    private ProgressAnimator progressController;

    private TextView titleView;
    /**
     * pageTitle and pageUrl come from the start extras and stay empty only if the intent has no
     * extras; pageUrl is loaded again after a token login succeeds.
     */
    private String pageTitle = "";
    private String pageUrl = "";
    /**
     * Built in onCreate from ServerUrls.hstgcepUrl; navigations starting with it are taken over by
     * shouldOverrideUrlLoading.
     */
    private String authUrl = "";
    /**
     * Passed with every loadUrl call in this class.
     */
    private Map<String,String> extraHeaders;

    public static void start(Context context, String title, String url) {
        if(context != null) {
            Intent intent = new Intent(context, ScanWebViewActivity.class);
            intent.putExtra("web_title", title);
            intent.putExtra("web_url", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Downloads the page a second time with Jsoup on a new thread with a 5000 ms timeout, since
     * network calls are not allowed on the UI thread; only the title is posted back, a blank title
     * keeps the current text, and errors are only printed.
     */
    private void fetchPageTitle(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Document doc = Jsoup.parse(new URL(url), 5000);
					if(!isDestroyedCompatible() && doc != null) {
						final String title = doc.title().toString();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!TextHelper.isBlank(title)) {
									titleView.setText(title);
								}
							}
						});
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    /**
     * The title bar starts with the passed title until fetchPageTitle replaces it. Both buttons
     * finish; the close button also hides the keyboard and returns RESULT_OK.
     */
    private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
    	titleView = (TextView) findViewById(R.id.main_title_bar_title);
    	titleView.setText(pageTitle);
		TextView leftView = (TextView) findViewById(R.id.mian_title_bar_left_view);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightView = (TextView) findViewById(R.id.mian_title_bar_right_view);
		ViewUtils.setBackgroundWithMargin(rightView, R.drawable.btn_close_normal, 0);
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showKeyboard(false);
				ScanWebViewActivity.this.setResult(Activity.RESULT_OK);
                finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
        webView = (WebView) findViewById(R.id.myWebView);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 允许js跳转
		webView.getSettings().setTextZoom(100);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.requestFocusFromTouch();
		// Mixed-content modes exist from API 21; NEVER_ALLOW blocks http resources inside https
		// pages.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 5.0
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				fetchPageTitle(url);
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new page resets the bar, and onProgressChanged below advances it.
				progressController.resetProgress(progressBar);
			}
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

			@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!isDestroyedCompatible()) {
					if(url.startsWith(authUrl)) {
						// 二次验证安全cookie
						HttpUtils.getWithHeader(url, "Cookie", "_hstgcep_sessionid=" + LoginStatus.getSessionId(), new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
								if (!isDestroyedCompatible()) {
									showNetworkError();
								}
							}
							@Override
							public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
								if (!isDestroyedCompatible()) {
									String str = new String(arg2);
									handleAuthResponse(str);
								}
							}
						});
						return true;
					} else {
						if (webView != null && url.contains("?onclick")) {
							String title = ScanWebViewActivity.this.pageTitle;
							BaseWebViewActivity.start(getApplicationContext(), title, url);
							return true;
						}
					}
				}
				return false;
        	}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressController.updateProgress(progressBar, progress);
				super.onProgressChanged(view, progress);
			}
		});
        // First load of the scanned URL, carrying the extra headers.
        webView.loadUrl(url, extraHeaders);
	}

	/**
	 * Reads uid, requestUri, display and code; a missing key makes the get call throw, which lands
	 * in the catch and closes with the network error.
	 */
	private void handleAuthResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			int uid = object.getInt("uid");
			String requestUri = object.getString("requestUri");
			String display = object.getString("display");
			int statusCode = object.getInt("code");
			// code 0 means the cookie check passed; a code above 0 with display html loads
			// requestUri directly; a negative code, or any other display value, closes with the
			// network error.
			if(statusCode == 0) {
				// 安全cookie验证通过
				if(uid <= 0) {
					if(!SessionState.loginInfo.isLoggedIn()) {
						UserApi.startLoginActivity();
						finish();
					} else {
						if(!LoginStatus.isLoggedIn()) {
							// The login runs on its own thread, and both callbacks hop back with
							// runOnUiThread before touching the WebView or showing a toast.
							new Thread(new Runnable() {
								@Override
								public void run() {
									BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
										@Override
										public void onLoginSuccess() {
											if (!isDestroyedCompatible()) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														webView.loadUrl(ScanWebViewActivity.this.pageUrl, extraHeaders);
													}
												});
											}
										}
										@Override
										public void onFailed() {
											if (!isDestroyedCompatible()) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														showNetworkError();
													}
												});
											}
										}
									});
								}
							}).start();
						} else {
							Toaster.showText(getApplicationContext(), "验证出错");
							finish();
						}
					}
				} else {
					// A positive uid with display json requests requestUri again with &auth=ok
					// appended, so requestUri is expected to carry a query string already, then
					// loads the requestUri from that second reply.
					if(display.equals("json")) {
						// 进行二次页面重定向
						HttpUtils.getWithHeader(requestUri + "&auth=ok", "Cookie", "_hstgcep_sessionid=" + LoginStatus.getSessionId(), new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
								if (!isDestroyedCompatible()) {
									showNetworkError();
								}
							}
							@Override
							public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
								String str = new String(arg2);
								if (!isDestroyedCompatible()) {
									String url = "";
									try {
										JSONObject object = new JSONObject(str);
										url = object.getString("requestUri");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (!isDestroyedCompatible()) {
										webView.loadUrl(url, extraHeaders);
									}
								}
							}
						});
					} else {
						showNetworkError();
					}
				}			
			} else if(statusCode > 0) {
				if(display.equals("html")) {
					if(webView != null) {
						webView.loadUrl(requestUri, extraHeaders);
					}
				} else {
					showNetworkError();
				}
			} else {
				showNetworkError();
			}
		} catch (Exception e) {
			showNetworkError();
			e.printStackTrace();
		}
	}

	/**
	 * Every failure path ends here: a toast, then finish, so no broken page stays open.
	 */
	private void showNetworkError() {
		Toaster.showText(getApplicationContext(), "出错，请检查网络重新尝试");
		finish();
	}

    @Override
	public void onBackPressed() {
		super.onBackPressed();
        setResult(Activity.RESULT_OK);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_webview);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            pageTitle = bundle.getString("web_title");
            pageUrl = bundle.getString("web_url");
        }
        // Headers and authUrl must exist before initWebView, which uses both.
        extraHeaders = new HashMap<String,String>();
		extraHeaders.put("Ssappforblz", "hstgc");
		authUrl = ServerUrls.hstgcepUrl + "/oauth2/app/authorize";
        // progressController must exist before the first page starts, since the client callbacks
        // call it.
        progressController = new ProgressAnimator();

        initViews();
        initWebView(pageUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
