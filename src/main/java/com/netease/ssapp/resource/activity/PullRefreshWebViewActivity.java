/*
 * Shows a URL in a WebView hosted by a pull-to-refresh container, with a loading indicator shown
 * until a page finishes or fails. onCreate reads the title and URL extras, initViews shows the
 * indicator and wires the title bar, and then the WebView is taken from the container, configured
 * and loaded. Pulling down reloads the page. The page-finished and error callbacks both end the
 * refresh animation and dismiss the indicator.
 */
package com.netease.ssapp.resource.activity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import app.config.loading.LoadingIndicator;

import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshWebView;

import app.util2.ViewUtils;

import ne.sh.utils.commom.base.NeBaseWebActivity;

public class PullRefreshWebViewActivity extends NeBaseWebActivity
{
    /**
     * Shown in initViews over the whole window, and dismissed by the WebView client when a load
     * ends or fails.
     */
    private LoadingIndicator loadingHelper;
    private PullToRefreshWebView pullRefreshWebView;
    private String title = "";
    private String url = "";

    private void initViews()
    {
        loadingHelper = new LoadingIndicator(getWindow().getDecorView());
        loadingHelper.show();

        TextView leftView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        // The title appears on the left back view; this layout has no separate title view.
        leftView.setText(title);
        leftView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        TextView rightView = (TextView) findViewById(R.id.mian_title_bar_right_view);
        ViewUtils.setBackgroundWithMargin(rightView, R.drawable.btn_close_normal, 0);
        rightView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showKeyboard(false);

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * webView is assigned in onCreate only after the refresh listener is registered, so the null
     * check covers a pull that comes before that.
     */
    private void reloadWebView()
    {
        if (webView != null)
        {
            webView.reload();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Sets RESULT_OK before super.onBackPressed, so the result is in place when the activity
        // finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pull_refresh_webview);

        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            title = b.getString("web_title");
            url = b.getString("web_url");
        }

        initViews();

        pullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
        // Only pull-down does anything; the pull-up handler is empty.
        pullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>()
        {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView)
            {
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView)
            {
                reloadWebView();
            }
        });
        // The WebView is the container's refreshable view, stored in the inherited webView field.
        webView = pullRefreshWebView.getRefreshableView();

        // 下面的几个LoadWithOverviewMode、UseWideViewPort属性设置完之后，加载时页面会缩放，能够适配屏幕。
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                // Ends the refresh animation and hides the indicator on every finished page,
                // whether from the first load or a pull-down reload.
                pullRefreshWebView.onRefreshComplete();
                loadingHelper.dismiss();

                super.onPageFinished(view, url);
            };

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // An error ends both in the same way, so neither is left showing after a failed
                // load.
                pullRefreshWebView.onRefreshComplete();
                loadingHelper.dismiss();

                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Any SSL error cancels that load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }

        });


        // The URL is loaded from a background thread after a 100 ms sleep and posted to the UI
        // thread, because WebView calls must run there. If the sleep is interrupted, the stack
        // trace is printed and the URL is never loaded.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(100) ;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            webView.loadUrl(url);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start() ;
    }

}
