/*
 * Shows the signed-in user's achievement completion percentage and achievement list inside a
 * pull-to-refresh scroll view, fetched from the server as JSON. onCreateView inflates the root
 * layout, and onActivityCreated then builds the share dialog, the loading indicator and the
 * content views before it starts the first load. loadData picks one of three paths by login state,
 * and each path that reaches the server ends in loadAchievementList. There the response is parsed
 * into AchievementList and written into the views, and both success and failure hide the loading
 * indicator and end the refresh gesture.
 */
package com.netease.hearthstoneapp.bigdata.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;
import app.util2.NetUtils;
import app.util2.Toaster;
import app.net.api.UserApi;
import app.account.SessionState;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.AchievementList;
import com.netease.hearthstoneapp.bigdata.bean.UserBigData2;
import com.netease.hearthstoneapp.bigdata.view.AchievementListLayout2;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.bigdatashare.BigDataShareDialog;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshScrollView;

import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONObject;

public class LegendAchievementFragment extends NeFragment {

    private View rootView;
    private PullToRefreshScrollView refreshScrollView;
    private ScrollView scrollView;
    private LoadingIndicator loadingHelper;
    private String userId;
    private TextView userNumberText;
    private AchievementListLayout2 achievementListLayout;
    private BigDataShareDialog achievementDialogHelper;
    private UserBigData2 userBigData;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Chains through the session profile, so userProfile and information must both be non-null
        // once the activity exists.
        userId = SessionState.userProfile.information.getUid();

        //分享
        achievementDialogHelper = new BigDataShareDialog(getActivity());

        //加载图
        loadingHelper = new LoadingIndicator(rootView,true);
        // Must run before loadData, since the response handler writes into userNumberText and
        // achievementListLayout, which this call assigns.
        initViews();
        loadingHelper.show();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.legend_achievement_fragment, container, false);
        return rootView;
    }

    private void loadAchievementList() {
        // The session id travels as a query parameter, and the response arrives later through the
        // handler below.
        NetUtils.get(ServerUrls.hstgcepUrl + "/data/achievement/list?sessionid=" + LoginStatus.getSessionId()
                , new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A 403 status clears the service login flag, so the next loadData call takes
                    // the token branch again; parsing still continues on this response.
                    if (jsonObject.optString("sc").equals("403")) {
                        LoginStatus.setLoggedIn(false);
                    }
                    // optJSONObject returns null when "data" is absent, so toString then throws
                    // and the catch below skips the view updates.
                    String data = jsonObject.optJSONObject("data").toString();
                    Gson gson = new Gson();
                    AchievementList achievementList = gson.fromJson(data, AchievementList.class);
                    if (achievementList != null) {
                        // acratio is a fraction; for example 0.256 becomes 25.6, and the int cast
                        // truncates that to "25%".
                        userNumberText.setText((int)(achievementList.getAcratio() * 100.0) + "%");
                        achievementListLayout.setAchievementList(achievementList.getAclist());
                    }
                } catch (Exception e) {
                    // Errors are only printed, so the cleanup after this block always runs.
                    e.printStackTrace();
                }
                if (loadingHelper != null)
                    loadingHelper.hide();
                if (refreshScrollView != null)
                    refreshScrollView.onRefreshComplete();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure only clears the loading state and shows no message.
                if (loadingHelper != null)
                    loadingHelper.hide();
                if (refreshScrollView != null)
                    refreshScrollView.onRefreshComplete();
            }
        });
    }

    private void loadData() {
        // The account login is checked first and opens the login screen; the separate service
        // login flag decides whether an access token must be fetched before the list request.
        if (!SessionState.loginInfo.isLoggedIn()) {
            UserApi.startLoginActivity();
        } else if (!LoginStatus.isLoggedIn()) {
            // The token request is started on its own thread, so both callbacks switch back to the
            // UI thread before touching views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            Activity activity = getActivity();
                            // A null activity means the fragment is detached, and the result is
                            // then dropped.
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadAchievementList();
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingHelper != null)
                                        loadingHelper.hide();
                                    if (refreshScrollView != null)
                                        refreshScrollView.onRefreshComplete();
                                    // This failure path is the only one that tells the user
                                    // something went wrong.
                                    Toaster.showText(activity, "获取数据失败，请稍后再试，或者退出APP重新尝试。");
                                }
                            });
                        }
                    });
                }
            }).start();
        } else {
            loadAchievementList();
        }
    }

    private void initViews() {
        refreshScrollView =  (PullToRefreshScrollView) rootView.findViewById(R.id.legend_achievement_list);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling down reruns the same login checks as the first load.
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        scrollView = refreshScrollView.getRefreshableView();
        scrollView.setVerticalScrollBarEnabled(false);
        // OVER_SCROLL_NEVER removes the overscroll glow so that only the pull-to-refresh gesture
        // reacts at the edges.
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.legend_achievement_content_layout, null);
        // A ScrollView accepts a single child, so running initViews a second time on the same view
        // would make this call throw.
        scrollView.addView(contentView);
        userNumberText = (TextView) contentView.findViewById(R.id.bigdata_usernumber);
        achievementListLayout = (AchievementListLayout2) contentView.findViewById(R.id.bigdata_achievement_list);
        // The list layout receives the share dialog built in onActivityCreated, which must
        // therefore exist before this method runs.
        achievementListLayout.setAchievementDialogHelper(achievementDialogHelper);

    }
}
