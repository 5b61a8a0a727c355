/*
 * Shows a single web page inside the app with a title bar, a progress bar and an offline error
 * panel. start and startWithRightButton pass the title, URL and close-button flag as intent
 * extras. onCreate reads them, then calls initViews before initWebView, which assigns webView and
 * starts the load. The WebViewClient swaps the error panel in on load failures, cancels pages with
 * certificate errors and routes player-header links to MatchPlayerDetailActivity. The
 * WebChromeClient drives the progress bar and fills in the title when none was passed.
 */
package com.netease.hearthstoneapp.common.activity;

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
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.MatchPlayerDetailActivity;

import app.util2.NetUtils;
import app.util2.TextHelper;
import app.util2.ViewUtils;

import ne.sh.utils.commom.anim.ProgressAnimator;
import ne.sh.utils.commom.base.NeBaseWebActivity;

/**
 * 第三方浏览界面
 */
public class AppWebViewActivity extends NeBaseWebActivity {

    /**
     * Intent extra for whether the close button in the title bar is shown; when it is absent,
     * onCreate reads it as true.
     */
    public static final String FLAG_BTN_RIGHT_KEY = "flag_btn_right";

    /**
     * Empty by default, so onReceivedTitle can fill the title bar from the page when no title is
     * passed.
     */
    private String title = "";
    private String url = "";
    private ProgressBar progressBar;
    private ProgressAnimator progressAnimator = new ProgressAnimator();
    private LinearLayout errorNetLayout;
    private TextView tryAgainView;
    private TextView titleView;
    private boolean showRightButton = true;

    private void initViews() {
        this.errorNetLayout = (LinearLayout) findViewById(R.id.error_net_layout);
        this.tryAgainView = (TextView) findViewById(R.id.error_layout_try_again);
        // Retry hides the error panel, shows the WebView again and reloads. webView is only
        // assigned in initWebView, which onCreate calls right after this method.
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorNetLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        titleView = (TextView) findViewById(R.id.main_title_bar_title);
        titleView.setText(title);
        final TextView backView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        final TextView closeView = (TextView) findViewById(R.id.mian_title_bar_right_view);
        ViewUtils.setBackgroundWithMargin(closeView, R.drawable.btn_close_normal, 0);
        // Close hides the keyboard and finishes with RESULT_OK.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKeyboard(false);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        if (showRightButton) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {
        // Wide viewport with overview mode lets the page lay out at its declared width and zoom
        // out to fit the screen. A text zoom of 100 keeps the system font scale from resizing page
        // text.
        this.webView = (WebView) findViewById(R.id.myWebView);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);//垂直滚动条
        webView.setHorizontalScrollBarEnabled(false);//水平滚动条
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上禁止加载https和http混合模式
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                progressAnimator.resetProgress(progressBar);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // On M and above, only a main-frame host lookup failure swaps in the error layout. Otherwise
                // it is shown only when there is no network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only a failed host lookup for the page itself swaps the panel in; failures
                    // of sub-resources such as images or scripts leave the page shown.
                    if (request.isForMainFrame() && error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP) {
                        errorNetLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                } else {
                    if (!NetUtils.isNetworkConnected(getActivity())) {
                        errorNetLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                }

                super.onReceivedError(view, request, error);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The SDK check keeps this overload from acting on API 23 and above, where the
                // newer overload above already handles the error and then forwards main-frame
                // errors here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !NetUtils.isNetworkConnected(getActivity())) {
                    errorNetLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load, so the page is not shown.
                handler.cancel();//证书校验失败时取消加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                if (s.contains("onClick_player_header")) {
                    MatchPlayerDetailActivity.start(getActivity(), s);
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Passes the reported progress, from 0 to 100, to the animator for the bar.
                progressAnimator.updateProgress(progressBar, newProgress);
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String newTitle) {
                //如果外界没有传入标题就自动使用新闻标题
                if (TextHelper.isBlank(title)) {
                    titleView.setText(newTitle);
                }
                super.onReceivedTitle(webView, newTitle);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context, and a null context is
     * ignored. The close button keeps its default of shown.
     */
    public static void start(Context context, String title, String url) {
        if (context != null) {
            Intent intent = new Intent(context, AppWebViewActivity.class);
            intent.putExtra("web_title", title);
            intent.putExtra("web_url", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same as start, but also sets whether the close button is shown.
     */
    public static void startWithRightButton(Context context, String title, String url, boolean show) {
        if (context != null) {
            Intent intent = new Intent(context, AppWebViewActivity.class);
            intent.putExtra("web_title", title);
            intent.putExtra("web_url", url);
            intent.putExtra(FLAG_BTN_RIGHT_KEY, show);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initViews, which puts title into the title bar, and before
        // initWebView, which loads url.
        setContentView(R.layout.base_webview);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.title = extras.getString("web_title");
            this.url = extras.getString("web_url");
            this.showRightButton = extras.getBoolean(FLAG_BTN_RIGHT_KEY, true);
        }
        initViews();
        initWebView(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
