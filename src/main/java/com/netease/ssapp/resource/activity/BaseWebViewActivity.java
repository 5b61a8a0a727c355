/*
 * Shows one URL in a WebView under a title bar with a back button and an optional close button;
 * start and startWithRightButton pass the title, URL and button flag as intent extras. onCreate
 * reads those extras, initViews wires the title bar and error layout, and loadWebView configures
 * the WebView and loads the URL. The WebView callbacks use the progress bar, title view and error
 * layout that initViews binds, so initViews must run first. A load error can swap the WebView for
 * an error layout, and its retry button swaps them back and reloads.
 */
package com.netease.ssapp.resource.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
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

import app.util2.TextHelper;
import app.util2.ViewUtils;
import app.util2.NetUtils;

import ne.sh.utils.commom.anim.ProgressAnimator;
import ne.sh.utils.commom.base.NeBaseWebActivity;

public class BaseWebViewActivity extends NeBaseWebActivity
{
    /**
     * Boolean intent extra that decides whether the close button is shown; when it is absent,
     * onCreate falls back to true.
     */
    public static final String EXTRA_FLAG_BTN_RIGHT = "flag_btn_right";

    private ProgressBar progressBar;
    private TextView titleView;
    /**
     * Title and URL start as empty strings but are replaced by whatever the extras hold, which is
     * null when a key is missing.
     */
    private String title = "";
    private String url = "";
    /** 控制progress进度变化 */
    private ProgressAnimator progressHelper = new ProgressAnimator();
    private TextView tryAgainView;
    private LinearLayout errorNetLayout;
    /** 是否显示右边按钮 */
    private boolean showRightButton = true;

    /**
     * Binds views from the layout set in onCreate, so it must run after setContentView. The retry
     * listener reads webView, which loadWebView assigns afterwards; this works because a click can
     * only come later.
     */
    private void initViews()
    {
        // 加载错误的显示区域
        errorNetLayout = (LinearLayout) findViewById(R.id.error_net_layout);
        tryAgainView = (TextView) findViewById(R.id.error_layout_try_again);
     // 加载Error 的重试按钮
        tryAgainView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retry hides the error layout and shows the WebView again before reloading,
                // undoing the swap made in onReceivedError.
                errorNetLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        titleView = (TextView) findViewById(R.id.main_title_bar_title);
        // A preset title is shown at once; onReceivedTitle replaces it only when this value is
        // blank.
        titleView.setText(title);

        TextView leftView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        leftView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        TextView rightView = (TextView) findViewById(R.id.mian_title_bar_right_view);
        // Uses the close drawable as the right button's background with no margin.
        ViewUtils.setBackgroundWithMargin(rightView, R.drawable.btn_close_normal, 0);
        rightView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Close hides the soft keyboard and then finishes with RESULT_OK, while the left
                // button goes through onBackPressed instead.
                showKeyboard(false);

                setResult(RESULT_OK);
                finish();
            }
        });

        if (showRightButton)
        {
            rightView.setVisibility(View.VISIBLE);
        }
        else
        {
            rightView.setVisibility(View.GONE);
        }
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void loadWebView(String url) 
	{
    	// webView is inherited from the base activity and is assigned here from the layout.
    	webView = (WebView) findViewById(R.id.myWebView);
        // 下面的几个LoadWithOverviewMode、UseWideViewPort属性设置完之后，加载时页面会缩放，能够适配屏幕。
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setJavaScriptEnabled(true);
        // Fixes text zoom at 100 percent, so page text does not follow the system font scale.
        webView.getSettings().setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // setMixedContentMode exists only from Lollipop on; compatibility mode lets a secure page
        // load some insecure subresources, as common browsers do.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            };

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Each new page resets the progress bar, and onProgressChanged then advances it.
                progressHelper.resetProgress(progressBar);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                // On API 23 and above, only a failed host lookup of the main page switches to the
                // error layout. Below that, an error switches only while the network is disconnected.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (request.isForMainFrame() && error.getErrorCode() == ERROR_HOST_LOOKUP) {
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
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // The SDK check keeps this older overload from acting on API 23 and up, where the
                // request-based overload handles errors. Below 23 it shows the error layout only
                // when no network is connected, so a failure while connected leaves the WebView
                // visible.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                        && !NetUtils.isNetworkConnected(getActivity())) {
                    errorNetLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Any SSL error cancels the load of that resource instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false lets this WebView load the links it navigates to, instead of
                // handing them to another app.
                return false;
            }

        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Passes progress from 0 to 100 to the animator, which drives the progress bar.
                progressHelper.updateProgress(progressBar, newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                // 未指定标题时使用网页标题
                if (TextHelper.isBlank(BaseWebViewActivity.this.title))
                {
                    titleView.setText(title);
                }
                super.onReceivedTitle(view, title);
            }

        });

        // Downloads are not handled in the WebView; the URL is handed to another app through a
        // VIEW intent in the BROWSABLE category.
        webView.setDownloadListener(new DownloadListener()
        {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength)
            {
                try
                {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    // If no app can take the intent or starting it fails, the exception is only
                    // printed and the page stays as it was.
                    e.printStackTrace();
                }
            }
        });

        
        webView.loadUrl(url);
    }
    
	/**
	 * Does nothing when context is null. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
	 * this screen. No button extra is set here, so the close button shows.
	 */
	public static void start(Context context, String title, String url) 
	{
        if (context != null)
        {
            Intent i = new Intent(context, BaseWebViewActivity.class);
            i.putExtra("web_title", title);
            i.putExtra("web_url", url);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
	}

    /**
     * Works like start but also passes showRightButton, so passing false hides the close button.
     */
    public static void startWithRightButton(Context context, String title, String url,
            boolean showRightButton)
    {
        if (context != null)
        {
            Intent i = new Intent(context, BaseWebViewActivity.class);
            i.putExtra("web_title", title);
            i.putExtra("web_url", url);
            i.putExtra(EXTRA_FLAG_BTN_RIGHT, showRightButton);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back, from either the system key or the left title button, reports RESULT_OK.
        super.onBackPressed();
        setResult(RESULT_OK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_webview);

        // Without extras, the title and URL stay empty strings and the close button stays visible.
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            title = b.getString("web_title");
            url = b.getString("web_url");
            showRightButton = b.getBoolean(EXTRA_FLAG_BTN_RIGHT, true);
        }

        initViews();

        loadWebView(url);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
