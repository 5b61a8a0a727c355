/*
 * Shared base for deck detail screens that show a deck page in a WebView and let a logged-in user
 * collect or uncollect the deck. Subclasses supply the page and share URLs. In onCreate they fill
 * the deck fields and sourceType, then call initViews, initWebView, registerLoginReceiver and
 * refreshPage in that order. Network calls run on plain background threads and each result is
 * posted back with runOnUiThread, where the collected and deleted flags and the collect button's
 * selected state are updated together. A login broadcast triggers refreshPage again, and the
 * deleted flag becomes result code 16 when the screen is left by the back key or the left title
 * button.
 */
package com.netease.hearthstoneapp.deck.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.ServerUrls;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;
import app.config.login.SocialApi;
import app.account.SessionState;
import app.head.loader.HeadImageLoader;
import app.net.api.UserApi;
import app.net.HttpUtils;
import app.util2.AnalyticsTracker;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.Md5Util;
import app.util2.NetUtils;
import app.share.model.ShareInfo;
import share.callback.ShareMenuListener;
import share.util.ShareUtils;
import share.sdk.base.ui.dialog.ShareDialog;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.common.activity.ImageViewPagerActivity;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.hearthstoneapp.message.interaction.MessageActions;

import ne.sh.utils.commom.anim.ProgressAnimator;
import ne.sh.utils.commom.base.NeBaseWebActivity;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself; initViews routes the back, share, collect and retry views
 * here, and onClick dispatches on the view id.
 */
public abstract class DeckDetailBaseActivity extends NeBaseWebActivity implements View.OnClickListener {
    public static final String EMPTY = "";
    /**
     * Result code for a deck uncollected on this screen; setDeletedResult passes the same value,
     * 16, as a literal.
     */
    public static final int RESULT_CHANGED = 16;

    // data
    protected Decks deck;
    /**
     * Deck code from the Decks extra; when not blank it is appended to the share text as "
     * #code#".
     */
    protected String deckCode;
    /**
     * Passed to DeckAuthorListActivity when the page navigates to a URL containing
     * authorUrlSuffix.
     */
    protected String author;
    /**
     * Deck id used in the collect signature, the status query and the subclass page URLs.
     */
    protected int deckId;
    /**
     * Held so onDestroy can unregister it; stays null unless registerLoginReceiver ran.
     */
    protected LoginReceiver loginReceiver;
    /**
     * Selects the id parameter for collect requests, where "1" sends ids and "2" sends wids; it is
     * also sent as type to the status endpoint.
     */
    protected String sourceType = "";
    /**
     * Page URL chosen by the subclass at creation; the share handler in onClick uses a local
     * variable of the same name instead.
     */
    protected String url = "";
    /**
     * Any WebView navigation whose URL contains this text is intercepted rather than loaded.
     */
    protected String authorUrlSuffix = "?onclick=appDeckAuthor";
    /**
     * Mirrors the server's collect state; toggleCollect reads it to choose between deldeck and
     * adddeck.
     */
    protected boolean collected;
    /**
     * Set only by a successful uncollect and cleared by a later successful collect, so collecting
     * again before leaving sends back no changed result.
     */
    protected boolean deleted;

    // UI
    protected ProgressBar progressBar;
    /**
     * Drives progressBar from the WebView's page-start and progress callbacks.
     */
    protected ProgressAnimator loadingHelper;
    /**
     * Not assigned in this class; LoginReceiver reloads the head image only when it is non-null.
     */
    protected ImageView avatarView;
    protected TextView collectButton;
    protected TextView rightTitleButton;
    protected LinearLayout errorNetLayout;
    protected TextView retryButton;
    /**
     * Not assigned in this class either, so it is null-checked wherever it is used.
     */
    protected LinearLayout bottomLayout;

    /**
     * Sends a signed collect or uncollect request for deckId, depending on collected, and keeps
     * the collect button disabled until the response is handled so taps are ignored while a
     * request is in flight. The request blocks a new thread. The response is parsed on the UI
     * thread, where an "sc" of "200" flips collected and deleted and "403" marks the session
     * logged out. The server's msg is toasted for any parsed response; a JSON parse failure only
     * re-enables the button.
     */
    protected void toggleCollect() {
        if (collectButton != null) {
            collectButton.setEnabled(false);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取当前时间
                long time = System.currentTimeMillis();
                String id = "";

                // Any sourceType other than "1" or "2" leaves id empty, so only the timestamp is
                // signed and sent.
                if (sourceType.equals("1")) {
                    id = "&ids=" + deckId;
                }
                // 玩家卡组
                else if(sourceType.equals("2")) {
                    // Example: ts 123, deckId 42 and sourceType "2" give id "&wids=42", the signed
                    // text "ts=123&wids=42&" followed by signKey, and params
                    // "ts=123&wids=42&sign=<md5>&sessionid=<session>".
                    id = "&wids=" + deckId;
                }
                // 拼接签名
                String sign = Md5Util.md5("ts=" + time + id + "&" + ServerUrls.signKey);

                // 拼接链接参数
                String params = "ts=" + time + id + "&sign=" + sign +"&sessionid=" + LoginStatus.getSessionId();

                // 已收藏，执行删除
                if(collected) {
                    // 删除收藏卡组
                    final String response = HttpUtils.getWithCookie(SocialApi.deckUrl + "deldeck?" + params, ServerUrls.hstgcepUrl);

                    // Posted to the UI thread because the button, collected and deleted are
                    // touched there, while the request itself blocked the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (collectButton != null) {
                                collectButton.setEnabled(true);
                            }
                            // A null response re-enables the button and shows a toast but leaves
                            // collected unchanged.
                            if (response != null) {
                                try {
                                    JSONObject bookmarksJson = new JSONObject(response);
                                    String status = bookmarksJson.optString("sc");
                                    String msg = bookmarksJson.optString("msg");
                                    // Only "200" changes state; any other code, or a missing sc,
                                    // leaves collected as it was.
                                    if (status.equals("200")) {
                                        if (collectButton != null) {
                                            collectButton.setSelected(false);
                                        }
                                        collected = false;
                                        deleted = true;
                                    } else if (status.equals("403")) {
                                        // Marks the session stale so the next onCollectClick tries
                                        // a silent login first.
                                        LoginStatus.setLoggedIn(false);
                                    }
                                    Toaster.showText(getApplicationContext(), msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toaster.showText(getApplicationContext(), "");
                            }
                        }
                    });

                // 未收藏，执行添加
                } else {
                    // Counted only for the collect direction; uncollecting records no event.
                    AnalyticsTracker.trackEvent2("P3_click_\u6536\u85cf");
                    // 添加收藏卡组，并收藏
                    final String response = HttpUtils.getWithCookie(SocialApi.deckUrl + "adddeck?" + params, ServerUrls.hstgcepUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (collectButton != null) {
                                collectButton.setEnabled(true);
                            }
                            if(response != null) {
                                try {
                                    JSONObject bookmarksJson = new JSONObject(response);
                                    String status = bookmarksJson.optString("sc");
                                    String msg = bookmarksJson.optString("msg");
                                    if (status.equals("200")) {
                                        if (collectButton != null) {
                                            collectButton.setSelected(true);
                                        }
                                        // A successful collect clears deleted, so leaving the
                                        // screen now reports no change to the caller.
                                        collected = true;
                                        deleted = false;
                                    } else if (status.equals("403")) {
                                        LoginStatus.setLoggedIn(false);
                                    }
                                    Toaster.showText(getApplicationContext(), msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toaster.showText(getApplicationContext(), "");
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Blocks on the network call, so it has to run off the UI thread; refreshPage calls it from a
     * worker thread or from the silent-login success callback. The posted update re-enables the
     * collect button that refreshPage disabled, even when the response is null.
     */
    protected void loadCollectStatus() {
        // Example: deckId 42 with sourceType "2" queries status?sessionid=<session>&id=42&type=2
        // under SocialApi.deckUrl.
        String loadStatusUrl = SocialApi.deckUrl + "status" + "?sessionid=" + LoginStatus.getSessionId() +
                "&id=" + deckId + "&type=" + sourceType;
        final String response = HttpUtils.getWithCookie(loadStatusUrl, ServerUrls.hstgcepUrl);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (collectButton != null) {
                    collectButton.setEnabled(true);
                }
                // A null response leaves collected and the button's selected state unchanged.
                if (response != null) {
                    try {
                        JSONObject bookmarksJson = new JSONObject(response);
                        // status 1 means collected; optInt returns 0 when status is missing, which
                        // falls into the not-collected branch.
                        int status = bookmarksJson.optInt("status");
                        String type = bookmarksJson.optString("sc");
                        // A 403 marks the session logged out, but the status branch below still
                        // runs.
                        if(type.equals("403")) {
                            LoginStatus.setLoggedIn(false);
                        }
                        if(status == 1) {
                            if (collectButton != null) {
                                collectButton.setSelected(true);
                            }
                            // deleted is not touched here, so a result from an earlier uncollect
                            // survives a status refresh.
                            collected = true;
                        } else {
                            if (collectButton != null) {
                                collectButton.setSelected(false);
                            }
                            collected = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Listens for the login-complete broadcast so the page and collect state refresh after a login
     * started elsewhere; onDestroy unregisters the receiver.
     */
    protected void registerLoginReceiver() {
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("afterLoginGetAllInfo_hstgc");
        loginReceiver = new LoginReceiver();
        registerReceiver(loginReceiver, loginFilter);
    }

    /**
     * Must run after setContentView, since every view here is looked up by id in the current
     * layout; the title text is cleared and the back, share, collect and retry views are sent to
     * onClick.
     */
    protected void initViews() {
        progressBar = (ProgressBar) this.findViewById(R.id.myProgressBar);
        loadingHelper = new ProgressAnimator();

        TextView titleText = (TextView) this.findViewById(R.id.main_title_bar_title);
        titleText.setText("");

        TextView leftButton = (TextView) this.findViewById(R.id.mian_title_bar_left_view);
        leftButton.setOnClickListener(this);

        rightTitleButton = (TextView)this.findViewById(R.id.mian_title_bar_right_view);
        rightTitleButton.setOnClickListener(this);

        collectButton = (TextView) this.findViewById(R.id.tv_deck_player_detail_collection);
        collectButton.setOnClickListener(this);

        errorNetLayout = (LinearLayout) findViewById(R.id.error_net_layout);
        retryButton = (TextView) findViewById(R.id.error_layout_try_again);
        retryButton.setOnClickListener(this);
    }

    /**
     * JavaScript is enabled because the loaded page calls back into WebJsInterface under the name
     * "control".
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView(String webUrl) {
        webView = (WebView) this.findViewById(R.id.myWebView);
        // A wide viewport with overview mode lays the page out at its own width and scales it to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Text zoom is fixed at 100 percent so the system font size does not rescale the page.
        webView.getSettings().setTextZoom(100);
        // Pages reach the two WebJsInterface methods as control.onClickImage(url) and
        // control.showCommentDetail(id).
        webView.addJavascriptInterface(new WebJsInterface(), "control");
        webView.setVerticalScrollBarEnabled(false);   //垂直方向的滚动条
        webView.setHorizontalScrollBarEnabled(false);  //是水平方向上的滚动条
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Online, the cache follows normal HTTP rules; offline, any cached copy is used even if
        // stale, with the network as fallback. The retry button reapplies the same choice before
        // reloading.
        if (NetUtils.isNetworkConnected(getApplicationContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // App cache and database files both live in private app directories.
        String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabasePath(getApplicationContext().getDir("", Context.MODE_PRIVATE).getPath());

        webSettings.setAllowFileAccess(true);
        // Compatibility mode lets an HTTPS page load some HTTP sub-resources; the setting exists
        // only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page restarts the progress bar before onProgressChanged advances it.
                loadingHelper.resetProgress(progressBar);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            // Intercepted author links open the author list only once deck is set, yet always
            // return true so the WebView never navigates to them; every other URL loads inside the
            // WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains(authorUrlSuffix)) {
                    if (deck != null) {
                        DeckAuthorListActivity.start(getActivity(), author);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Feeds each progress value to loadingHelper, which updates progressBar.
                loadingHelper.updateProgress(progressBar, newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if(title.contains(EMPTY)) {
                    errorNetLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    if(title.contains("")) {
                        if (bottomLayout != null) {
                            bottomLayout.setVisibility(View.GONE);
                        }
                        if(rightTitleButton != null) {
                            rightTitleButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    errorNetLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedTitle(view, title);
            }
        });

        // Loading starts only after both clients are attached, so the first page's callbacks are
        // handled.
        webView.loadUrl(webUrl);
    }

    /**
     * Collecting needs both an account login and a current server session. Without the first, the
     * login screen opens. Without the second, a silent login runs on a new thread with the button
     * disabled, and toggleCollect runs on the UI thread once it succeeds. Both callbacks check
     * isDestroyedCompatible so nothing touches a finished activity, and failure re-enables the
     * button and shows a toast.
     */
    protected void onCollectClick() {
        if (!SessionState.loginInfo.isLoggedIn()) {
            UserApi.startLoginActivity();
            return;
        }
        // 未登录，或者登录状态未更新（可能是session过期），则尝试静默登录
        if (!LoginStatus.isLoggedIn()) {
            if (collectButton != null) {
                collectButton.setEnabled(false);
            }

            // 静默登录在网络线程继续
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
                                        // toggleCollect disables the button again and starts its
                                        // own request thread.
                                        toggleCollect();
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
                                        if (collectButton != null) {
                                            collectButton.setEnabled(true);
                                        }
                                        Toaster.showText(getApplicationContext(), "");
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();
        } else {
            toggleCollect();
        }
    }

    /**
     * 刷新页面
     */
    protected void refreshPage() {
        // Does nothing when the account is not logged in, so the button keeps its state. Otherwise
        // the button stays disabled until loadCollectStatus posts its result or the silent login
        // fails.
        if (SessionState.loginInfo.isLoggedIn()) {
            // 添加收藏按钮状态
            if (collectButton != null) {
                collectButton.setEnabled(false);
            }
            // 未登录，或者登录状态未更新（状态未过期），则尝试静默登录
            if (!LoginStatus.isLoggedIn()) {
                // The silent login comes first because the page URL and the status query both
                // carry the session id.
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
                                            if (webView != null) {
                                                // getWebUrl is rebuilt here so the page is requested
                                                // with the new session id, which the subclass URL
                                                // includes once logged in.
                                                webView.loadUrl(getWebUrl());
                                            }
                                        }
                                    });
                                    // Called directly rather than posted, so the blocking status
                                    // request runs on whichever thread delivers onLoginSuccess.
                                    loadCollectStatus();
                                }
                            }

                            @Override
                            public void onFailed() {
                                if (!isDestroyedCompatible()) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (collectButton != null) {
                                                collectButton.setEnabled(true);
                                            }
                                        }
                                    });

                                }
                            }
                        });
                    }
                }).start();

            // 已登录，直接刷新页面和收藏状态
            } else {
                // The page reload happens on the UI thread here, and only the status query moves
                // to a worker thread.
                if (webView != null) {
                    webView.loadUrl(getWebUrl());
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadCollectStatus();
                    }
                }).start();
            }
        }
    }

    /**
     * Its methods are called from page JavaScript on a WebView background thread, not on the UI
     * thread.
     */
    private class WebJsInterface {

        @JavascriptInterface
        public void onClickImage(final String imageUrl) {
            // Opens the image viewer with a single-item list positioned at index 0.
            String[] list = new String[]{imageUrl};
            ImageViewPagerActivity.start(getActivity(), list, 0);
        }

        @JavascriptInterface
        public void showCommentDetail(final String commentId) {
            // Reads deck.getName(), so deck must be set before the page can trigger this.
            MessageActions.handleTapAction(getActivity(), commentId, "", String.valueOf(deckId), deck.getName());
        }
    }

    /**
     * Turns the deleted flag into result code 16 for the caller that started this screen for a
     * result; when the flag is false nothing is set and the default result stands.
     */
    protected void setDeletedResult() {
        if (deleted) {
            setResult(16);
        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super finishes the activity, or it would not reach the
        // caller.
        setDeletedResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mian_title_bar_left_view:
                // Same result handling as the back key before the screen closes.
                setDeletedResult();
                finish();
                break;
            case R.id.mian_title_bar_right_view:
                String typeStr = "";
                // Example: code "ABC" gives typeStr " #ABC#", and a blank code adds nothing.
                if (!TextHelper.isBlank(deckCode)) {
                    typeStr = " #" + deckCode + "#";
                }
                // Needs deck to be set, since the share title comes from its name.
                String str = "" + deck.getName() + "";
                // This local url shadows the field. Appending "&share=y" relies on getShareUrl
                // already having a query string, as the subclass URL does.
                String url = getShareUrl() + "&share=y";
                // The app icon is decoded and compressed to serve as the share thumbnail.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.aosicon);
                bitmap = ShareUtils.compressBitmap(bitmap, 15.0);

                String subTitle = "我从随身炉石传说分享了一副实用套牌。" + str + typeStr + "，来看看吧。";

                ShareInfo shareInfo1 = new ShareInfo();
                shareInfo1.bitmap = bitmap;
                shareInfo1.description = subTitle;
                shareInfo1.title = str;
                shareInfo1.webUrl = url;

                AnalyticsTracker.trackEvent2("P3_click_\u5206\u4eab");
                // Only some share targets record an analytics event; the others have empty
                // callbacks.
                ShareDialog.show(
                        getActivity(),
                        shareInfo1,
                        null,
                        new ShareMenuListener() {

                            @Override
                            public void onQzoneShare() {

                            }

                            @Override
                            public void onSmsShare() {

                            }

                            @Override
                            public void onYixinFriend() {
                                AnalyticsTracker.trackEvent2("");
                            }

                            @Override
                            public void onTiebaShare() {

                            }

                            @Override
                            public void onQqFriend() {
                                AnalyticsTracker.trackEvent2("");
                            }

                            @Override
                            public void onWeiboShare() {
                                AnalyticsTracker.trackEvent2("");
                            }

                            @Override
                            public void onWechatFriend() {
                                AnalyticsTracker.trackEvent2("");
                            }

                            @Override
                            public void onWechatCircle() {
                                AnalyticsTracker.trackEvent2("");
                            }

                            @Override
                            public void onPreview() {

                            }

                            @Override
                            public void onNgaShare() {

                            }

                            @Override
                            public void onSaveImage() {

                            }

                            @Override
                            public void onCopyLink() {
                                AnalyticsTracker.trackEvent2("");
                            }

                            @Override
                            public void onEmailShare() {
                                AnalyticsTracker.trackEvent2("");
                            }

                            @Override
                            public void onYixinCircle() {
                                AnalyticsTracker.trackEvent2("");
                            }

                        }
                );
                break;
            case R.id.tv_deck_player_detail_collection:
                onCollectClick();
                break;
            // Reloads with the same cache rule as initWebView so an offline retry can still show a
            // cached page.
            case R.id.error_layout_try_again:
                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
                webView.reload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Skips unregistering when registerLoginReceiver never ran, as when the subclass returns
        // early in onCreate.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    /**
     * 获取Web Url
     *
     * @return String
     */
    abstract String getWebUrl();

    /**
     * 获取分享Url
     *
     * @return String
     */
    abstract String getShareUrl();

    /**
     * 登录状态改变广播
     */
    protected class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter registers only this one.
            String action = intent.getAction();
            if (action != null && action.equals("afterLoginGetAllInfo_hstgc")) {
                // refreshPage reloads the page and the collect state with the new session.
                refreshPage();
                // The head image is reloaded only when avatarView has been set and profile
                // information is available.
                if (avatarView != null) {
                    UserInformation userInfo = SessionState.userProfile.getInformation();
                    if (userInfo != null) {
                        if(avatarView != null) {
                            HeadImageLoader.getInstance().displayHead(getApplicationContext(), avatarView,
                                    Integer.valueOf(userInfo.getIcon()), userInfo.getUid(), false, null);
                        }
                    }
                }
            }
        }
    }
}
