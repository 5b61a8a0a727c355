/*
 * Shows a web page for a match column in a pull-to-refresh WebView, adding the user's bnetid and
 * encoded battletag to a base URL passed in the arguments. Before each load, checkLoginAndLoad
 * makes sure that, for a logged-in user, the host MatchBaseActivity's shared bnetId has been
 * requested. Links carrying marker strings are intercepted and turned into native screens: video,
 * web page, lottery share, prize record, login and player detail. A login broadcast, a pull-down,
 * a tap on the error layout and the login marker all rerun the load, and returning from the
 * lottery reloads the page. The host must be a MatchBaseActivity.
 */
package com.netease.hearthstoneapp.match;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;
import com.netease.hearthstoneapp.friend.navigation.Navigator;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshWebView;

import app.account.SessionState;
import app.util2.TextHelper;

import ne.sh.utils.commom.anim.ProgressAnimator;
import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchGuessFragment extends NeFragment implements View.OnClickListener {
    /**
     * onCreate reads this with an empty default. buildUrl joins its parameters with '&', so the
     * base URL needs an existing query string for them to parse as parameters.
     */
    public static final String baseUrlArgKey = "flag_baseurl";
    /**
     * Markers are found with contains, and everything after the marker up to the end of the URL is
     * taken as the id. Example: ".../x?onClick_article_id=123" gives "123".
     */
    public static final String articleIdPrefix = "onClick_article_id=";
    public static final String drawPrefix = "onClick_draw=";
    public static final String drawTitle = "抽奖大转盘";

    public WebView webView;
    private PullToRefreshWebView refreshWebView;
    private View rootView;
    private LinearLayout errorLayout;
    private TextView errorTitle;
    private LoginReceiver loginReceiver;

    private String baseUrl;
    private ProgressBar progressBar;
    private ProgressAnimator progressAnimator;
    private MatchBaseActivity activity;

    private MatchList match;
    /**
     * Set when the lottery page is opened, so onResume reloads once on return and then clears it.
     */
    private String lastAction = "";

    private void checkLoginAndLoad() {
        // Uses the inherited destroyed flag, so callbacks that arrive late do not start loads on a
        // dead fragment.
        if (destroyed) return;

        // Every path ends in loadPage. Only a logged-in user with a blank bnetId waits for a
        // request. A parse error keeps the old value and still loads, and a failed request loads
        // with an empty id.
        if (SessionState.loginInfo.isLoggedIn()) {
            if (TextHelper.isBlank(activity.bnetId)) {
                MatchApi.requestBnetId(new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (!isDestroyed()) {
                            String data = new String(responseBody);
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                activity.bnetId = jsonObject.getString("bnetid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            loadPage();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        activity.bnetId = "";
                        loadPage();
                    }
                });
            }else{
                loadPage();
            }
        } else {
            loadPage();
        }
    }

    private String buildUrl() {
        // Example: baseUrl "p?a=1" with an empty bnetId gives "p?a=1&bnetid=&battletag=" followed
        // by the encoded battletag.
        return baseUrl + "&bnetid=" + activity.bnetId + "&battletag=" + MatchApi.getEncodedBtg();
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("afterLoginGetAllInfo_hstgc");

        loginReceiver = new LoginReceiver();
        // Registered on the activity, not the fragment; onDestroyView unregisters it.
        activity.registerReceiver(loginReceiver, filter);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.myProgressBar);

        this.refreshWebView = (PullToRefreshWebView) this.rootView.findViewById(R.id.match_guess_webView);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                checkLoginAndLoad();
            }
        });

        webView = refreshWebView.getRefreshableView();

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(fl);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // The mixed-content setting exists only from Lollipop on; all HTTP subresources are
        // blocked on HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the pull spinner started by a pull-down.
                refreshWebView.onRefreshComplete();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView paramAnonymousWebView, String paramAnonymousString, Bitmap paramAnonymousBitmap) {
                super.onPageStarted(paramAnonymousWebView, paramAnonymousString, paramAnonymousBitmap);
                // Each new page resets the bar, and onProgressChanged then advances it.
                progressAnimator.resetProgress(progressBar);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A load error of the main frame swaps the page for the error layout. Tapping that layout
                // retries through onClick.
                if (request.isForMainFrame()) {
                    refreshWebView.onRefreshComplete();
                    errorLayout.setVisibility(View.VISIBLE);
                    refreshWebView.setVisibility(View.GONE);
                }
                super.onReceivedError(view, request, error);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // From M on, the request-based overload handles errors and its super call can
                // route main-frame errors here. The SDK check keeps this version from running the
                // error handling a second time.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    refreshWebView.onRefreshComplete();
                    errorLayout.setVisibility(View.VISIBLE);
                    refreshWebView.setVisibility(View.GONE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load without prompting.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Branches are checked in order, so a URL holding several markers is handled by
                // the first that matches. Returning true stops the WebView from navigating; false
                // lets it load the URL itself.
                if (url.contains(articleIdPrefix)) {
                    String articleId = url.substring(url.indexOf(articleIdPrefix) + articleIdPrefix.length());
                    if (!TextHelper.isBlank(articleId)) {
                        // A blank id is still consumed, so nothing opens and the page stays put.
                        VideoHelper.openMovie(getContext(), articleId, null);
                    }
                    return true;
                } else if (url.contains("onClick_other")) {
                    // The whole URL, marker included, is opened in a separate web activity.
                    BaseWebViewActivity.startWithRightButton(getContext(), "", url, false);
                    return true;
                } else if (url.contains(drawPrefix)) {
                    String drawId = url.substring(url.indexOf(drawPrefix) + drawPrefix.length());
                    WebViewShareActivity.startShareWithMatch(getContext(), drawTitle, url,
                            "观赛事玩竞猜赢大奖",
                            "我正在参与赛事抽奖，快来随身炉石传说一起参与吧。",
                            drawId,
                            match);
                    // Marks the lottery as opened so the page reloads when the user comes back.
                    lastAction = drawPrefix;

                    return true;
                } else if (url.contains("onClick_my_prize")) {
                    MatchApi.openRewardRecord(getContext());
                    return true;
                } else if (url.contains("/app/hs/login")) {
                    // A logged-out user is sent to login, and the later broadcast reloads the
                    // page. A logged-in user reloads at once.
                    if (!SessionState.loginInfo.isLoggedIn()) {
                        Navigator.openLogin(getActivity());
                    } else {
                        checkLoginAndLoad();
                    }

                    return true;
                } else if (url.contains("onClick_player_header")) {
                    // The player screen gets the full URL and reads its own parameters from it.
                    MatchPlayerDetailActivity.start(getActivity(), url);

                    return true;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressAnimator.updateProgress(progressBar, newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView paramAnonymousWebView, String paramAnonymousString) {
                super.onReceivedTitle(paramAnonymousWebView, paramAnonymousString);
            }
        });

        checkLoginAndLoad();
    }

    private void loadPage() {
        // Does nothing until setupWebView has assigned webView. The WebView is made visible again,
        // since an earlier error may have hidden it.
        if (webView != null) {
            this.refreshWebView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            webView.loadUrl(buildUrl());
        }
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);

        // The cast needs a MatchBaseActivity host. match is read once here and reused for every
        // lottery share.
        activity = (MatchBaseActivity) getActivity();
        match = activity.match;
        progressAnimator = new ProgressAnimator();

        // The receiver is set up before setupWebView, whose last step starts the first load.
        registerLoginReceiver();
        setupWebView();
    }

    @Override
    public void onClick(View paramView) {
        // A tap on the error layout retries the whole login check and load.
        if (paramView.getId() == R.id.error_layout_top) {
            checkLoginAndLoad();
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The arguments bundle must be present. A missing key gives an empty base URL.
        this.baseUrl = getArguments().getString(baseUrlArgKey, "");
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        rootView = paramLayoutInflater.inflate(R.layout.match_guess_fragment, paramViewGroup, false);
        // The error layout is looked up here, before onActivityCreated, so the WebViewClient
        // callbacks can already show it.
        errorLayout = (LinearLayout) this.rootView.findViewById(R.id.error_layout_top);
        errorLayout.setOnClickListener(this);
        errorTitle = (TextView) this.rootView.findViewById(R.id.error_layout_title);
        errorTitle.setText(R.string.error_try_again);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered only if it was set up, because onActivityCreated may not
        // have run.
        if (activity != null && loginReceiver != null) {
            activity.unregisterReceiver(loginReceiver);
        }
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Reloads only on return from the lottery page; any other resume just clears the marker.
        if (lastAction.equals(drawPrefix)) {
            reloadPage();
        }
        lastAction = "";
        super.onResume();
    }

    /**
     * Reloads the current URL as is, without rebuilding it from a newer bnetId.
     */
    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reacts only to the login-finished action, rerunning the check so a freshly fetched
            // bnetId goes into the URL.
            if (action.equals("afterLoginGetAllInfo_hstgc")) {
                checkLoginAndLoad();
            }
        }
    }
}
