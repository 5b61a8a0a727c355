/*
 * Shows a deck detail page in a WebView, loading the URL handed over through start() together with
 * a title used for sharing. onCreate reads the extras, looks up the views, and then configures and
 * loads the WebView. WebViewClient and WebChromeClient callbacks drive the progress bar and switch
 * between the page and an error layout. The page title decides whether the page counts as a deck
 * page and whether sharing stays available. The share button builds a share link from the loaded
 * URL and opens a share dialog, while the retry button reloads using a cache mode chosen from the
 * current connectivity.
 */
package com.netease.hearthstoneapp.bigdata.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import app.util2.AnalyticsTracker;
import app.util2.NetUtils;

import share.sdk.base.ui.dialog.ShareDialog;

import app.share.model.ShareInfo;

import share.util.ShareUtils;

import ne.sh.utils.commom.anim.ProgressAnimator;

/**
 * 我的卡组：卡组详情
 */
public class RecentDeckDetailWebActivity extends BaseWebViewActivity implements View.OnClickListener {

    private TextView shareButton;
    private LinearLayout errorLayout;
    private TextView retryButton;

    /**
     * Filled from the web_title and web_url extras. webUrl is loaded on create and rewritten for
     * sharing, while webTitle appears only in the share text.
     */
    private String webTitle = "";
    private String webUrl = "";
    private ProgressBar progressBar2;
    private ProgressAnimator progressController;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_deck_detail_web);
        setSwipeEnabled(true);

        // These keys must match the ones written by start().
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            webTitle = bundle.getString("web_title");
            webUrl = bundle.getString("web_url");
        }

        initViews();
        // initViews must run first, because the WebView callbacks use errorLayout, shareButton and
        // the progress bar that it looks up.
        loadWebView(webUrl);
    }

    private void initViews() {

        progressBar2 = (ProgressBar) findViewById(R.id.myProgressBar);
        progressController = new ProgressAnimator();

        TextView title = (TextView) findViewById(R.id.main_title_bar_title);
        title.setText("套牌详情");
        TextView leftView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        leftView.setOnClickListener(this);

        shareButton = (TextView) findViewById(R.id.mian_title_bar_right_view);
        shareButton.setOnClickListener(this);
        shareButton.setBackgroundResource(R.drawable.movie_btn_share_normal);

        errorLayout = (LinearLayout) findViewById(R.id.error_net_layout);

        retryButton = (TextView) findViewById(R.id.error_layout_try_again);
        retryButton.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(String url) {
        // Assigns the WebView field inherited from BaseWebViewActivity, which the retry button
        // later reloads.
        webView = (WebView) findViewById(R.id.myWebView);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Online, pages load normally. Offline, cached copies are used where present, so a deck
        // viewed before can still appear without a network.
        if (NetUtils.isNetworkConnected(getApplicationContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        // 开启database storage API功能
        settings.setDatabaseEnabled(true);

        // 开启Application Cache功能
        settings.setAppCacheEnabled(true);
        // App cache and database storage live in the app's private "cache" and "db" directories.
        settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(getApplicationContext().getDir("db", Context.MODE_PRIVATE).getPath());

        // 关闭file权限
        settings.setAllowFileAccess(false);
        // These two file-URL settings exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page still load some insecure subresources,
            // available from API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load whenever the certificate check fails.
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
                    // From API 23 the error view appears only when the main page's host cannot be
                    // resolved, and other resource errors leave the page visible. Below that, it
                    // appears only when the device is offline.
                    if (request.isForMainFrame() && error.getErrorCode() == ERROR_HOST_LOOKUP) {
                        errorLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                } else {
                    if (!NetUtils.isNetworkConnected(getActivity())) {
                        errorLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                }
                // The framework's default for this overload forwards main-frame errors to the
                // deprecated overload below, which is why that one checks the SDK level.
                super.onReceivedError(view, request, error);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Older WebViews call this overload directly. Limiting it to below API 23 stops it
                // acting again on errors the newer overload has already handled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !NetUtils.isNetworkConnected(getActivity())) {
                    errorLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is reset at each page start, so redirects and reloads start
                // from zero.
                progressController.resetProgress(progressBar2);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is passed straight to the animator.
                progressController.updateProgress(progressBar2, newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title decides what is shown. Any title containing 套牌 counts as a deck
                // page and also clears an error view left by an earlier failure, for example after
                // a retry.
                if (title.contains("套牌")) {
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    //the deck is deleted
                    if (title.contains("删除")) {
                        if (shareButton != null) {
                            // Once hidden, the share button is not shown again in this activity.
                            shareButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // 非套牌页面，显示错误页
                    errorLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * 跳转
     *
     * @param context
     * @param title   标题
     * @param url     链接
     */
    public static void start(Context context, String title, String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, RecentDeckDetailWebActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            case R.id.mian_title_bar_right_view:
                AnalyticsTracker.trackEvent2("P2_click_我的套牌_分享");
                // Requires webUrl to contain "&sessionId=" with that exact case, otherwise indexOf
                // returns -1 and substring throws. Everything from that parameter on is dropped,
                // so ...?id=5&sessionId=abc&x=1 becomes ...?id=5&sessionId=y.
                String originalUrl = webUrl.substring(0, webUrl.indexOf("&sessionId="));
                originalUrl += "&sessionId=y";
                String shareTitle = originalUrl;
                String shareDescription = "【" + webTitle + "】";
                // The app icon is decoded and passed through ShareUtils.compressBitmap before it
                // is attached to the share.
                Bitmap shareBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.aosicon);
                shareBmp = ShareUtils.compressBitmap(shareBmp, 15.0);
                String weiboTitle = "我从随身炉石传说分享了一副实用套牌。" + shareDescription + "，来看看吧。";

                // Each field receives one of the strings built above, and the dialog shows this
                // ShareInfo with no further callbacks.
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.bitmap = shareBmp;
                shareInfo.webUrl = weiboTitle;
                shareInfo.description = shareDescription;
                shareInfo.title = shareTitle;
                ShareDialog.show(getActivity(), shareInfo, null, null);
                break;
            case R.id.error_layout_try_again:
                // Connectivity is checked again before reloading, since it may have changed since
                // the first load. When offline, cached content is served where available.
                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
                webView.reload();
                break;
        }
    }
}
