/*
 * Shows a web page in a WebView with a title bar, a progress bar, a network error panel and a
 * share button, and turns certain page links and JavaScript calls into native actions. Callers
 * start it through one of the static start methods, which pack the title, URL and share texts into
 * intent extras. onCreate reads those extras back, then runs initViews before initWebView, because
 * the web callbacks write to the title view, progress bar and error panel that initViews binds.
 * The WebView client handles two link markers natively, and the chrome client drives the progress
 * bar and fills in a missing title. The share button builds a ShareInfo from the share fields,
 * falling back to the page title and URL, while shareBitmap is shared between the page-capture
 * share and onDestroy.
 */
package com.netease.hearthstoneapp.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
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

import app.config.ServerUrls;
import app.share.model.ShareInfo;
import share.sdk.base.ui.dialog.ShareDialog;
import app.util2.AnalyticsTracker;
import app.util2.BitmapUtil;
import app.util2.FileUtils;
import app.util2.NetUtils;
import app.util2.TextHelper;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.message.interaction.MessageActions;

import share.util.ShareUtils;
import share.callback.ShareCallback;
import share.callback.ShareMenuListener;

import java.util.Random;

import ne.sh.utils.commom.anim.ProgressAnimator;
import ne.sh.utils.commom.base.NeBaseWebActivity;

public class WebViewShareActivity extends NeBaseWebActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView closeView;
    private LinearLayout errorLayout;
    private TextView tryAgainView;
    /**
     * An empty title means the caller gave none: initViews then shows a logo background, and
     * onReceivedTitle later fills it from the page.
     */
    private String title = "";
    private String url = "";
    /**
     * The share fields stay null when the extras omit them; onClick fills title, content and URL
     * with defaults before sharing.
     */
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareFrom;
    /**
     * These are the extra names onCreate reads; the start methods write the same names as literal
     * strings.
     */
    public static final String SHARE_TITLE_KEY = "mShareTitle";
    public static final String SHARE_CONTENT_KEY = "mShareContent";
    public static final String SHARE_FROM_KEY = "mShareFrom";
    /**
     * shareFrom is compared against this text in onClick, to pick the icon, and in
     * reportShareEvent, though both compare against the literal rather than this constant.
     */
    public static final String PLUGIN_SHARE_FROM = "炉石传说官方插件分享";
    /**
     * Holds the last page capture; it is recycled when that share finishes and again in onDestroy.
     */
    private Bitmap shareBitmap;
    /**
     * Only set when the activity is started through startShareWithMatch; its name is used in
     * analytics event names.
     */
    private MatchList matchList;
    public static final String EMPTY = "";
    private ProgressBar progressBar;
    private ProgressAnimator progressHelper = new ProgressAnimator();
    /**
     * Text looked for inside shareTitle, in onCreate and onClick, to choose which analytics event
     * to log.
     */
    private String eventMarker = "的黄金公开赛";

    /**
     * Binds views and click handlers; it must run after setContentView and after title has been
     * read, since it chooses between the logo and the title text.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        errorLayout = (LinearLayout) findViewById(R.id.error_net_layout);
        tryAgainView = (TextView) findViewById(R.id.error_layout_try_again);
        tryAgainView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.main_title_bar_title);
        if (title.equals("")) {
            titleView.setBackgroundResource(R.drawable.bg_title_data_logo);
        } else {
            titleView.setText(title);
        }
        TextView backView = (TextView) findViewById(R.id.mian_title_bar_left_view);

        backView.setOnClickListener(this);
        closeView = (TextView) findViewById(R.id.mian_title_bar_close_view);
        closeView.setOnClickListener(this);
        TextView shareView = (TextView) findViewById(R.id.mian_title_bar_share_view);
        shareView.setOnClickListener(this);
        // The share button is made visible here no matter what the layout sets.
        shareView.setVisibility(View.VISIBLE);
    }

    /**
     * Configures the WebView, installs the client, chrome client, download listener and JS bridge,
     * then loads the URL last so every callback is in place before the first request.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {
        webView = (WebView) findViewById(R.id.myWebView);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Exposes the JsBridge methods to page script under the name "control", so a page calls
        // them as control.onClickImage(...) or control.showCommentDetail(...).
        webView.addJavascriptInterface(new JsBridge(), "control");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, http subresources are refused on https pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // URLs containing either marker are handled natively and return true, so the
                // WebView does not navigate; every other URL returns false and loads as usual.
                if (url.contains("onClick_my_record")) {
                    MatchApi.openRewardRecord(getActivity());
                    return true;
                }
                if (url.contains("onClick_record_share")) {
                    if (webView != null) {
                        // The capture runs 500 ms later on the main thread, and the destroyed
                        // check skips it if the activity has gone away in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (isDestroyedCompatible()) {
                                    return;
                                }
                                if (matchList != null) {
                                    AnalyticsTracker.trackEvent2("P4_use_" + matchList.getName() + "");
                                }
                                // Capture the page, save and compress it, then share the compressed image
                                shareBitmap = ShareUtils.captureView(webView, false);
                                BitmapUtil.saveBitmap(getActivity(), shareBitmap, ServerUrls.dataDirPath, "temp.png");
                                // The capture is written to temp.png in the data directory, so
                                // each capture overwrites the previous one; the path returned by
                                // compressImage is then decoded back into shareBitmap, replacing
                                // the raw capture reference.
                                String bitmapPath = BitmapUtil.compressImage(getActivity(), ServerUrls.dataDirPath + "temp.png", 1080, 70, false);
                                shareBitmap = BitmapFactory.decodeFile(bitmapPath);
                                // The app icon is shrunk with the same compressBitmap call and
                                // 15.0 argument that the title-bar share uses.
                                Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.aosicon);
                                mBitmap = ShareUtils.compressBitmap(mBitmap, 15.0);
                                ShareInfo shareInfo = new ShareInfo();
                                shareInfo.thumbnail = shareBitmap;
                                shareInfo.bitmap = mBitmap;
                                shareInfo.description = "观赛事玩竞猜赢大奖";
                                shareInfo.webUrl = "我正在参与赛事抽奖，快来随身炉石传说一起参与吧。";
                                shareInfo.title = "https://share.example/minisite/appsite";

                                ShareDialog.show(WebViewShareActivity.this, shareInfo, new ShareCallback() {
                                    @Override
                                    public void onShareDone() {
                                        // Once sharing is done, the capture is recycled and
                                        // temp.png is deleted; onDestroy recycles shareBitmap
                                        // again in case this never runs.
                                        BitmapUtil.recycle(shareBitmap);
                                        FileUtils.deleteFile(ServerUrls.dataDirPath + "temp.png");
                                    }
                                }, null);

                            }
                        }, 500);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is reset at each page start, so every navigation begins its progress
                // from zero.
                progressHelper.resetProgress(progressBar);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On M and later, only a host lookup failure on the main frame shows the error
                // panel; failed subresources and other error codes leave the page visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int errorCode = error.getErrorCode();
                    if (request.isForMainFrame() && errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        errorLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                } else {
                    if(!NetUtils.isNetworkConnected(getActivity())){
                        errorLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                }
                super.onReceivedError(view, request, error);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The deprecated overload acts only below M and only when no network is connected,
                // so on M and later the request-based overload alone decides.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !NetUtils.isNetworkConnected(getActivity())) {
                    errorLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load; there is no path that lets the page proceed
                // past a certificate problem.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress values are handed to ProgressAnimator, which moves the bar.
                progressHelper.updateProgress(progressBar, newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is used only while no title is set; once stored here the field is
                // no longer blank, so titles of later pages are ignored, and this title also feeds
                // the share defaults.
                if (TextHelper.isBlank(WebViewShareActivity.this.title)) {
                    titleView.setText(title);
                    WebViewShareActivity.this.title = title;
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to another app through an ACTION_VIEW intent; any exception
                // from startActivity, such as no app handling the URL, is printed and ignored.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Launches the page with its title, URL and share texts; NEW_TASK lets callers pass a
     * non-activity context, and a null context does nothing.
     */
    public static void startShare(Context context, String title, String url, String shareTitle, String shareContent, String shareUrl) {
        if (context != null) {
            Intent intent = new Intent(context, WebViewShareActivity.class);
            intent.putExtra("web_title", title);
            intent.putExtra("web_url", url);
            intent.putExtra("mShareTitle", shareTitle);
            intent.putExtra("mShareContent", shareContent);
            intent.putExtra("mShareUrl", shareUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same as startShare, but also passes the match; onCreate reads it with getSerializableExtra,
     * so it travels as a Serializable.
     */
    public static void startShareWithMatch(Context context, String title, String url, String shareTitle, String shareContent, String shareUrl, MatchList matchList) {
        if (context != null) {
            Intent intent = new Intent(context, WebViewShareActivity.class);
            intent.putExtra("web_title", title);
            intent.putExtra("web_url", url);
            intent.putExtra("mShareTitle", shareTitle);
            intent.putExtra("mShareContent", shareContent);
            intent.putExtra("mShareUrl", shareUrl);
            intent.putExtra("MatchListBean", matchList);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same as startShare plus a source tag, which selects the plugin icon in onClick and the event
     * names in reportShareEvent.
     */
    public static void startShareFrom(Context context, String from, String title, String url, String shareTitle, String shareContent, String shareUrl) {
        if (context != null) {
            Intent intent = new Intent(context, WebViewShareActivity.class);
            intent.putExtra("web_title", title);
            intent.putExtra("web_url", url);
            intent.putExtra("mShareTitle", shareTitle);
            intent.putExtra("mShareContent", shareContent);
            intent.putExtra("mShareUrl", shareUrl);
            intent.putExtra("mShareFrom", from);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        setContentView(R.layout.webview_share);

        // With no extras, title and url keep their empty defaults and the WebView is asked to load
        // an empty URL.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("web_title");
            url = bundle.getString("web_url");
            shareTitle = bundle.getString(SHARE_TITLE_KEY);
            shareContent = bundle.getString(SHARE_CONTENT_KEY);
            shareUrl = bundle.getString("mShareUrl");
            shareFrom = bundle.getString(SHARE_FROM_KEY);
            matchList = (MatchList) getIntent().getSerializableExtra("MatchListBean");
            // When the share title contains the marker, the view event is logged through
            // trackOnce.
            if (shareTitle != null && shareTitle.contains(eventMarker)) {
                AnalyticsTracker.trackOnce(getActivity(), "P4_view_分享");
            }

        }
        // initViews must come first: initWebView's callbacks use the views it binds.
        initViews();
        initWebView(url);
    }

    /**
     * This only has an effect after initViews has bound closeView; before that it does nothing.
     */
    public void showCloseButton() {
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The bitmap is recycled before the base class tears the activity down.
        BitmapUtil.recycle(shareBitmap);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mian_title_bar_left_view) {
            onBackPressed();
        } else if (v.getId() == R.id.mian_title_bar_right_view || v.getId() == R.id.mian_title_bar_close_view) {
            showKeyboard(false);
            finish();
        } else if (v.getId() == R.id.error_layout_try_again) {
            // Retry hides the error panel, shows the WebView again and reloads the current page.
            errorLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        } else if (v.getId() == R.id.mian_title_bar_share_view) {
            // Missing share fields fall back to the page: for a title X, the content becomes the
            // fixed sentence with X inserted, and the URL becomes the loaded URL.
            if (shareTitle == null) {
                shareTitle = title;
            }
            if (shareContent == null) {
                shareContent = "我从随身炉石传说看到了一篇有趣的内容——" + title + "，快来看看吧。";
            }
            if (shareUrl == null) {
                shareUrl = url;
            }
            if (shareTitle.contains(eventMarker)) {
                AnalyticsTracker.trackEvent2("P4_click_分享");
            } else if (title.equals(EMPTY)) {
                if (webView != null) {
                    String shareCookie = webView.getUrl();
                    shareUrl = shareCookie.substring(shareCookie.indexOf("onClick_draw=") + 13);
                }
                if (matchList != null) {
                    AnalyticsTracker.trackEvent2("P4_use_" + matchList.getName() + "");
                }
            }
            // Any share URL carrying "sharecode=" is replaced by the URL the WebView currently
            // shows.
            if (shareUrl.contains("sharecode=")) {
                shareUrl = webView.getUrl();
            }
            if (title.equals("我的炉石月报")) {
                AnalyticsTracker.trackEvent2("");
            }
            // The app icon is the default; the plugin source tag swaps in the plugin logo.
            int iconRes = R.mipmap.aosicon;
            if (shareFrom != null && shareFrom.equals("炉石传说官方插件分享")) {
                iconRes = R.drawable.icon_plug_logo;
            }
            Bitmap bit = BitmapFactory.decodeResource(getResources(), iconRes);
            Bitmap bitmap = ShareUtils.compressBitmap(bit, 15.0);
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.bitmap = bitmap;
            shareInfo.webUrl = shareContent;
            shareInfo.description = shareTitle;
            shareInfo.title = shareUrl;
            // No completion callback is passed, only a menu listener; only the WeChat, Weibo, QQ,
            // Qzone and Yixin entries report an event, and the other entries do nothing.
            ShareDialog.show(this, shareInfo, null, new ShareMenuListener() {

                @Override
                public void onPreview() {

                }

                @Override
                public void onSmsShare() {

                }

                @Override
                public void onTiebaShare() {

                }

                @Override
                public void onNgaShare() {

                }

                @Override
                public void onWechatFriend() {
                    reportShareEvent("");
                }

                @Override
                public void onWechatCircle() {
                    reportShareEvent("");
                }

                @Override
                public void onWeiboShare() {
                    reportShareEvent("");
                }

                @Override
                public void onQqFriend() {
                    reportShareEvent("QQ");
                }

                @Override
                public void onCopyLink() {

                }

                @Override
                public void onSaveImage() {

                }

                @Override
                public void onEmailShare() {

                }

                @Override
                public void onYixinFriend() {
                    reportShareEvent("");
                }

                @Override
                public void onYixinCircle() {
                    reportShareEvent("");
                }

                @Override
                public void onQzoneShare() {
                    reportShareEvent("QQ");
                }
            });
        }
    }

    /**
     * Logs only when shareFrom matches one of the two known source texts; null or any other value
     * logs nothing, and the second source also puts shareTitle into the event name.
     */
    private void reportShareEvent(String shareType) {
        if (shareFrom != null) {
            if (shareFrom.equals("炉石传说官方插件分享")) {
                AnalyticsTracker.trackEvent2("" + shareType);
            } else if (shareFrom.equals("炉石传说大数据分享")) {
                AnalyticsTracker.trackEvent2("P4_click_官方插件赛事_" + shareTitle + "" + shareType);
            }
        }
    }

    /**
     * Methods called from page script as control.*; Android invokes them on a WebView thread
     * rather than the UI thread.
     */
    private class JsBridge {

        @JavascriptInterface
        public void onClickImage(String url) {
            // The single image URL is wrapped in a one-element array and the viewer opens at index
            // 0.
            String[] arr = new String[1];
            arr[0] = url;
            ImageViewPagerActivity.start(getActivity(), arr, 0);
        }

        @JavascriptInterface
        public void showCommentDetail(String url) {
            // The current page title is passed along and is also used in the event names below.
            MessageActions.handleTapAction(getActivity(), url, "", null, title);
            AnalyticsTracker.trackEvent2("P1_click_广告_1_" + title + "_查看更多评论");
            // nextInt(10) equals 0 for one value in ten, so the second event is logged on about
            // one call in ten.
            if (new Random().nextInt(10) == 0) {
                AnalyticsTracker.trackEvent2("P1_click_广告_1_" + title + "");
            }
        }
    }
}
