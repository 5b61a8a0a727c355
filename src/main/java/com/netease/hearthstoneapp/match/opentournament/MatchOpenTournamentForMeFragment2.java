/*
 * Shows the signed-in user's own page for the host activity's current match in a pull-to-refresh
 * WebView. onCreateView must run before onActivityCreated, because onActivityCreated and
 * initWebView use rootView and the layouts found there. If the user is logged in, the flow is:
 * fetch the bnetId (or reuse the host's stored one), build the page URL, then load it. Otherwise a
 * login prompt is shown, and a login broadcast later starts the same flow. A custom WebViewClient
 * catches marked URLs to open another screen, switch the host to its schedule tab, or start a
 * share.
 */
package com.netease.hearthstoneapp.match.opentournament;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.loading.LoadingIndicator;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;
import com.netease.hearthstoneapp.friend.navigation.Navigator;
import com.netease.hearthstoneapp.match.MatchBaseActivity;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.match.superleague.MatchSuperLeagueActivity2;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshWebView;

import app.account.SessionState;
import app.util2.TextHelper;

import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mine Fragment
 */
public class MatchOpenTournamentForMeFragment2 extends NeFragment {
    /**
     * Inner view of pullRefreshWebView; it stays null until initWebView runs, which is why
     * reloadWebView and loadPage check it.
     */
    public WebView webView;
    /**
     * Host activity, cast in onActivityCreated; its bnetId and match fields are read and written
     * here, so an id fetched once stays on the host and is reused.
     */
    private MatchBaseActivity activity;
    private View rootView;

    private PullToRefreshWebView pullRefreshWebView;

    private LoadingIndicator loadingHelper;

    /**
     * Registered on the host activity in onActivityCreated and unregistered in onDestroyView; the
     * null check there covers a view destroyed before registration.
     */
    private LoginStateReceiver loginReceiver;

    private LinearLayout errorLayout;
    private TextView errorTitle;

    private RelativeLayout loginLayout;
    private Button loginButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loading indicator is created before initWebView because initWebView may call
        // fetchBnetId and load a page straight away.
        super.onActivityCreated(savedInstanceState);
        activity = (MatchBaseActivity) getActivity();

        loadingHelper = new LoadingIndicator(rootView);

        registerLoginReceiver();

        initWebView();
    }

    private void fetchBnetId() {
        // Hides the error banner, then either reuses the host's bnetId or requests one; both paths
        // end in loadPage. A blank id covers both a first visit and an earlier failure, since
        // onFailure resets it to empty.
        if (destroyed) return;

        errorLayout.setVisibility(View.GONE);

        if (TextHelper.isBlank(activity.bnetId)) {
            MatchApi.requestBnetId(new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isDestroyed()) {
                        errorLayout.setVisibility(View.GONE);

                        // The body is parsed as a JSON object whose bnetid key becomes the shared
                        // id; a parse error is only printed, so no page loads and the banner stays
                        // hidden.
                        String responseData = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            activity.bnetId = jsonObject.getString("bnetid");

                            // load web page data
                            loadPage();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Resetting to empty makes the next fetchBnetId call, from a banner tap or a
                    // login broadcast, request the id again.
                    activity.bnetId = "";

                    errorLayout.setVisibility(View.VISIBLE);

                    if (pullRefreshWebView != null) {
                        pullRefreshWebView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            loadPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.match_opentournament_for_me_fragment, container, false);

        loginLayout = rootView.findViewById(R.id.match_open_schedule_login_layout);
        loginButton = rootView.findViewById(R.id.match_open_schedule_login_btn);

        errorLayout = rootView.findViewById(R.id.error_layout_top);
        // Tapping the error banner retries the whole id fetch and page load.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchBnetId();
            }
        });
        errorTitle = rootView.findViewById(R.id.error_layout_title);
        errorTitle.setText(R.string.error_try_again);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null && loginReceiver != null) {
            getActivity().unregisterReceiver(loginReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Pull-down calls this; it reloads the current URL rather than rebuilding it, so a changed
     * bnetId or match is not picked up.
     */
    public void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    private void loadPage() {
        if (webView != null) {
            // The web view is made visible again because a failed id fetch hides it. The indicator
            // is hidden by the WebViewClient in onPageFinished or onReceivedError.
            pullRefreshWebView.setVisibility(View.VISIBLE);
            loadingHelper.show();
            webView.loadUrl(buildPageUrl());
        }
    }

    private String buildPageUrl() {
        // Returns an empty string when the host has no match. String.replace swaps every
        // occurrence: with match id 42 and bnetId abc, each * becomes 42 and each # becomes abc.
        // The common params and the uid are then appended.
        String url = "";
        if (activity.match != null) {
            url = ApiUrls.MY_MATCH_SHARE_URL.replace("*", activity.match.getId())
                    .replace("#", activity.bnetId)
                    + MatchApi.getCommonParams() + "&uid=" + SessionState.userProfile.getInformation().getUid();
        }
        return url;
    }

    private void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("afterLoginGetAllInfo_hstgc");
        loginReceiver = new LoginStateReceiver();
        getActivity().registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * Reacts to the login-complete broadcast by hiding the login prompt and running fetchBnetId,
     * which then loads the page for the newly logged-in user.
     */
    private class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("afterLoginGetAllInfo_hstgc")) {
                // refresh
                if (loginLayout != null) {
                    loginLayout.setVisibility(View.GONE);
                }

                fetchBnetId();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        pullRefreshWebView = (PullToRefreshWebView) rootView.findViewById(R.id.pull_webview);

        // Only pull-down does anything; the pull-up handler is left empty.
        pullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                reloadWebView();
            }
        });

        webView = pullRefreshWebView.getRefreshableView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // A wide viewport with overview mode fits the page width to the screen; text zoom 100
        // stops the system font scale from resizing page text.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets some insecure subresources load on secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Both finish and error end the refresh animation and hide the indicator started
                // by loadPage or shouldOverrideUrlLoading.
                pullRefreshWebView.onRefreshComplete();
                loadingHelper.hide();

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                pullRefreshWebView.onRefreshComplete();
                loadingHelper.hide();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Checks run in order using substring matches, so a URL with several markers takes
                // the first matching branch. Each intercepted URL returns true, so the web view
                // itself does not navigate.
                if (url.contains("?onclick")) {
                    if (!destroyed && getActivity() != null) {
                        // The clicked URL opens in a separate web view activity titled with the
                        // open-match mine string; the result for request code 1 goes to the host
                        // activity.
                        Intent i = new Intent(view.getContext(),BaseWebViewActivity.class);
                        String title = getResources().getString(R.string.main_menu_match_open_mine);
                        i.putExtra("web_title", title);
                        i.putExtra("web_url", url);
                        getActivity().startActivityForResult(i, 1);
                    }
                    return true;
                } else if (url.contains("?finals")) { //切换至赛程tab
                    if (!destroyed && activity != null) {
                        // The schedule shown depends on the host's concrete type; any other host
                        // ignores the link.
                        if (activity instanceof MatchOpenTournamentActivity2) {
                            activity.showSchedule();
                        } else if (activity instanceof MatchSuperLeagueActivity2) {
                            activity.showSuperLeagueSchedule();
                        }
                    }
                    return true;
                } else if (url.contains("&onClick=myMatchShare")) {
                    if (!destroyed && getActivity() != null) {
                        // Everything from the marker onward is cut off, so
                        // page?a=1&onClick=myMatchShare is shared as page?a=1.
                        int idx = url.indexOf("&onClick=myMatchShare");
                        String shareActualUrl = url.substring(0, idx);
                        // The third text argument is built from the logged-in user's Btg value.
                        WebViewShareActivity.startShare(getActivity(),
                                "我的黄金公开赛", shareActualUrl,
                                SessionState.userProfile.getInformation().getBtg() + "的黄金公开赛",
                                "还在担心报名太慢？快来下载随身炉石传说，一键报名~", null);
                    }
                    return true;
                }

                // Other URLs load in place; the indicator is shown again so the next
                // onPageFinished has something to hide.
                if (loadingHelper != null)
                    loadingHelper.show();
                return  false;
            }
        });

        // Logged-out users see the login prompt and no page; after login the broadcast receiver
        // hides the prompt and fetches the id.
        if (!SessionState.loginInfo.isLoggedIn()) {
            loginLayout.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openLogin(getActivity());
                }
            });
        } else {
            fetchBnetId();
        }
    }
}
