/*
 * Hosts a pull-to-refresh WebView that shows the signed-in user's own tournament page.
 * onActivityCreated casts the host to MatchOpenTournamentActivity, registers a login broadcast
 * receiver and sets up the WebView. Logged-out users see a login prompt; otherwise fetchBnetId
 * runs, stores the returned id in the host's bnetId, and loadPage opens the URL that buildPageUrl
 * assembles from it. The WebViewClient intercepts URLs carrying certain markers, and depending on
 * the marker it opens a native page, jumps to the finals schedule or starts a share. The receiver
 * is unregistered in onDestroyView.
 */
package com.netease.hearthstoneapp.match.opentournament;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.loading.LoadingIndicator;
import app.account.SessionState;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;
import com.netease.hearthstoneapp.friend.navigation.Navigator;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshWebView;

import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchOpenTournamentForMeFragment extends NeFragment {

    private View rootView;
    private PullToRefreshWebView refreshWebView;
    public WebView webView;

    /**
     * The host activity, cast in onActivityCreated; it supplies match, bnetId, pager and
     * scheduleFragment. Any other host type makes the cast throw ClassCastException.
     */
    private MatchOpenTournamentActivity activity;
    private LoadingIndicator loadingHelper;
    /**
     * Registered on the host activity and unregistered in onDestroyView.
     */
    private LoginStateReceiver loginReceiver;

    private LinearLayout errorLayout;
    private TextView errorTitleView;

    private RelativeLayout loginLayout;
    private Button loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.match_opentournament_for_me_fragment, container, false);
        loginLayout = rootView.findViewById(R.id.match_open_schedule_login_layout);
        loginButton = rootView.findViewById(R.id.match_open_schedule_login_btn);
        errorLayout = rootView.findViewById(R.id.error_layout_top);
        // Tapping the error bar retries the id request.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchBnetId();
            }
        });

        errorTitleView = rootView.findViewById(R.id.error_layout_title);
        errorTitleView.setText(R.string.error_try_again);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is set before initWebView, because that call can run fetchBnetId immediately
        // and fetchBnetId writes activity.bnetId.
        activity = (MatchOpenTournamentActivity) getActivity();
        // This relies on rootView from onCreateView, which runs before this method.
        loadingHelper = new LoadingIndicator(rootView);
        registerLoginReceiver();
        initWebView();
    }


    @Override
    public void onDestroyView() {
        if (loginReceiver != null) {
            // The receiver was registered on the activity, so it has to be removed there when the
            // view goes away.
            getActivity().unregisterReceiver(loginReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Requests the user's bnetid. On success it stores the id in the host and loads the page. On
     * failure it clears the id, shows the error bar and hides the WebView.
     */
    private void fetchBnetId() {
        if (destroyed) {
            return;
        }
        errorLayout.setVisibility(View.GONE);
        MatchApi.requestBnetId(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response can arrive after the fragment is gone, so it is dropped in that
                // case.
                if (isDestroyed()) {
                    return;
                }
                errorLayout.setVisibility(View.GONE);
                String result = new String(responseBody);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // A missing "bnetid" key throws JSONException, which is only printed: the
                    // error bar stays hidden and no page loads.
                    activity.bnetId = jsonObject.getString("bnetid");
                    loadPage();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                activity.bnetId = "";
                errorLayout.setVisibility(View.VISIBLE);
                if (refreshWebView != null) {
                    refreshWebView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Replaces every "*" in the template with the match id and every "#" with bnetId, then appends
     * the common params and "&uid=" with the user's uid. For example, a match id of 12 puts 12
     * wherever "*" appears. When there is no match, the result is an empty string.
     */
    private String buildPageUrl() {
        StringBuilder url = new StringBuilder();
        if (activity.match != null) {
            url.append(ApiUrls.MY_MATCH_SHARE_URL.replace("*", activity.match.getId()).replace("#", activity.bnetId)).append(MatchApi.getCommonParams()).append("&uid=").append(SessionState.userProfile.getInformation().getUid());
        }
        return url.toString();
    }

    private void registerLoginReceiver() {
        //注册登录监听广播
        IntentFilter intentFilter = new IntentFilter();
        // This action must equal the one broadcast after login, or the page never loads after the
        // user signs in.
        intentFilter.addAction("afterLoginGetAllInfo_hstgc");
        loginReceiver = new LoginStateReceiver();
        getActivity().registerReceiver(loginReceiver, intentFilter);
    }

    private class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After login, the prompt is hidden and the id request starts.
            if (action.equals("afterLoginGetAllInfo_hstgc")) {
                if (loginLayout != null) {
                    loginLayout.setVisibility(View.GONE);
                }
                fetchBnetId();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        refreshWebView = rootView.findViewById(R.id.pull_webview);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            // Only a pull down reloads the page; a pull up does nothing.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                reloadWebView();
            }
        });
        // The real WebView sits inside the pull-to-refresh wrapper.
        webView = refreshWebView.getRefreshableView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        // Overview mode plus a wide viewport fit the page to the screen width, and a text zoom of
        // 100 ignores system font scaling.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // setMixedContentMode exists only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Both a finished load and an error end the pull indicator and hide the loading
                // view, so neither one stays on screen.
                refreshWebView.onPullDownRefreshComplete();
                loadingHelper.hide();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                refreshWebView.onPullDownRefreshComplete();
                loadingHelper.hide();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing "?onclick" opens BaseWebViewActivity for a result with request
                // code 1.
                if (url.contains("?onclick")) {//捕获原生跳转
                    if (!destroyed && getActivity() != null) {
                        Intent intent = new Intent(view.getContext(), BaseWebViewActivity.class);
                        intent.putExtra("web_title", getResources().getString(R.string.main_menu_match_open_mine));
                        intent.putExtra("web_url", url);
                        getActivity().startActivityForResult(intent, 1);
                    }
                    return true;
                }
                // "?finals" moves the host pager to item 0 and asks the schedule fragment to show
                // finals.
                if (url.contains("?finals")) {
                    if (!destroyed && getActivity() != null) {
                        activity.pager.setCurrentItem(0);
                        activity.scheduleFragment.showFinals();
                    }
                    return true;
                }
                if (url.contains("&onClick=myMatchShare")) {
                    if (!destroyed && getActivity() != null) {
                        // The marker and everything after it are cut off before sharing, so
                        // "...?a=1&onClick=myMatchShare&b=2" is shared as "...?a=1".
                        int cursor = url.indexOf("&onClick=myMatchShare");
                        url = url.substring(0, cursor);
                        WebViewShareActivity.startShare(getActivity(),
                                "我的黄金公开赛",
                                url,
                                SessionState.userProfile.getInformation().getBtg() + "的黄金公开赛",
                                "还在担心报名太慢？快来下载随身炉石传说，一键报名~", null
                        );
                    }
                    // Each marker branch returns true even when the fragment is gone, so the
                    // WebView never loads a marker URL itself.
                    return true;
                }
                if (loadingHelper != null) {
                    loadingHelper.show();
                }
                // Any other URL shows the loading view and returns false, so the WebView loads it.
                return false;
            }
        });

        // Logged-out users get the prompt and a login button, and the id request then waits for
        // the login broadcast.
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

    /**
     * The WebView is made visible again, because a failed id request hides it; the loading view is
     * hidden again in onPageFinished or onReceivedError.
     */
    private void loadPage() {
        if (webView != null) {
            refreshWebView.setVisibility(View.VISIBLE);
            loadingHelper.show();
            webView.loadUrl(buildPageUrl());
        }
    }

    /**
     * reload() re-requests the current URL, so it does not fetch a new bnetid; when no page was
     * loaded yet, nothing useful appears.
     */
    public void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }


}
