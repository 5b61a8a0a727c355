/*
 * Shows the detail of one official-plugin tournament on three swipeable tabs: event notes, the
 * ranking, and the user's own record. The MatchList passed through the Intent supplies the event
 * id and title. loadDetail fetches one JSON response, adding the session id when logged in;
 * parseDetail spreads it over public fields, and onSuccess hands those fields to the three
 * fragments. The ViewPager and the RadioGroup keep each other in sync, and currentFragment tracks
 * the visible tab so the five-minute timer refreshes only while the ranking tab is showing. A
 * login broadcast triggers a reload, and onDestroy unregisters the receiver and cancels the timer.
 */
package com.netease.hearthstoneapp.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.account.SessionState;
import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;
import com.netease.hearthstoneapp.match.bean.EventNotes;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.RankTop;
import com.netease.hearthstoneapp.match.bean.Record;
import com.netease.hearthstoneapp.match.bean.Round;
import com.netease.hearthstoneapp.match.onlinegame.MatchPlugGameDetailFragment;
import com.netease.hearthstoneapp.match.onlinegame.MatchPlugMineFragment;
import com.netease.hearthstoneapp.match.onlinegame.MatchPlugTopFragment;

import app.util2.AnalyticsTracker;
import app.util2.NetUtils;
import app.util2.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.commom.base.NeViewPagerAdapter;
import ne.sh.utils.view.StrokeRadioButton;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MatchPlugDetailActivity extends NeActivity implements
        View.OnClickListener {

    public TextView leftButton;
    private TextView rightButton;
    public TextView titleView;

    private FrameLayout contentLayout;

    private RadioGroup radioGroup;
    private StrokeRadioButton detailRadio;
    private StrokeRadioButton topRadio;
    private StrokeRadioButton mineRadio;

    public ViewPager viewPager;

    private ArrayList<Fragment> fragments;
    private MatchPlugGameDetailFragment gameDetailFragment;
    private MatchPlugTopFragment topFragment;
    private MatchPlugMineFragment mineFragment;

    private LoadingIndicator loadingHelper;
    private LoginReceiver loginReceiver;
    private LinearLayout errorLayout;
    private Timer refreshTimer;
    private RefreshTask refreshTask;

    // 赋值
    public MatchList matchList;

    /**
     * Filled by parseDetail and passed to gameDetailFragment.showNotes; null when the response has
     * no event notes.
     */
    public List<EventNotes> eventNotes;

    /**
     * Shared by the ranking tab and the record tab; 0 when the ranking section is absent.
     */
    public int rankTotalCount;
    public String rank;
    public Double surpass;
    public ArrayList<RankTop> topRanks;

    /**
     * Rule mode from event.eventRule; -1 marks that the response had no such rule.
     */
    public int eventMode;
    private Record record;
    public List<Round> rounds;

    /**
     * ViewPager切换监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            switch (index) {
                case 0:
                    detailRadio.setChecked(true);
                    currentFragment = gameDetailFragment;
                    AnalyticsTracker.trackEvent2("P4_click_官方插件赛事_"
                            + matchList.getName() + "_赛事详情");
                    break;
                case 1:
                    topRadio.setChecked(true);
                    currentFragment = topFragment;
                    AnalyticsTracker.trackEvent2("P4_click_官方插件赛事_"
                            + matchList.getName() + "_排行榜");
                    break;
                case 2:
                    mineRadio.setChecked(true);
                    currentFragment = mineFragment;
                    AnalyticsTracker.trackEvent2("P4_click_官方插件赛事_"
                            + matchList.getName() + "_我的战绩");
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * 点击切换
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.match_plug_detail:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.match_plug_top:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.match_plug_mine:
                    viewPager.setCurrentItem(2);
                    break;
            }
        }
    };

    /**
     * The MatchList is put as an extra and read back with getSerializable under the same
     * "matchList" key.
     */
    public static void start(Context context, MatchList list) {
        if (context != null) {
            Intent intent = new Intent(context, MatchPlugDetailActivity.class);
            intent.putExtra("matchList", list);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.match_plug_detail_activity);

        // When the Intent has no extras, no view is set up and no request or timer starts, so
        // onDestroy's null checks matter.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            matchList = (MatchList) bundle.getSerializable("matchList");
            initViews();
            registerLoginReceiver();
            // The indicator stays until the first response hides it; timer and receiver reloads do
            // not show it again.
            loadingHelper.show();
            loadDetail();
            startRefreshTimer();
        }
    }

    private void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTask = new RefreshTask();
        // First run after 300,000 ms (5 minutes), then every 5 minutes until onDestroy cancels it.
        refreshTimer.schedule(refreshTask, 5 * 60 * 1000, 5 * 60 * 1000);
    }

    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own thread, so the reload is posted to the UI thread because
            // loadDetail touches views; nothing happens while the screen is inactive or another
            // tab is shown.
            if (isActive && currentFragment == topFragment) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadDetail();
                    }
                });
            }
        }
    }

    private void loadDetail() {
        errorLayout.setVisibility(View.GONE);
        // The event id is appended to the base URL as it is; a logged-in user's session id follows
        // as an extra parameter so the response can include their record.
        String url_detail = ApiUrls.TOURNAMENT_EVENT_DETAIL_URL + matchList.getId();
        if (SessionState.loginInfo.isLoggedIn()) {
            url_detail = url_detail + "&sessionid=" + LoginStatus.getSessionId();
        }
        NetUtils.get(url_detail,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Any failure hides all tabs behind the error layout; tapping that layout
                        // calls loadDetail again.
                        contentLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        loadingHelper.hide();
                        Toaster.showResource(getActivity(),
                                R.string.net_error_refresh);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String string = new String(responseBody);
                        // Parsing resets every field first, so each fragment receives either fresh
                        // values or null/0/-1 defaults, never data from an earlier response.
                        parseDetail(string);
                        gameDetailFragment.showNotes(eventNotes);
                        topFragment.updateRanking(rankTotalCount, rank,
                                surpass, topRanks);
                        mineFragment.showRecord(eventMode, rankTotalCount,
                                record, rounds);
                        loadingHelper.hide();
                        contentLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Registered only in onCreate's extras branch, which is why onDestroy checks loginReceiver for
     * null before unregistering.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("afterLoginGetAllInfo_hstgc");
        loginReceiver = new LoginReceiver();
        registerReceiver(loginReceiver, filter);
    }

    public class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("afterLoginGetAllInfo_hstgc")) {
                // When not yet logged in, the access-token step runs on a new thread; its
                // callbacks post back to the UI thread, reloading on success or showing a
                // try-again-later toast on failure.
                if (!LoginStatus.isLoggedIn()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    // A null activity skips the UI work, which can happen once the
                                    // screen is gone by the time the callback fires.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadDetail();
                                            }
                                        });
                                    }
                                }


                                @Override
                                public void onFailed() {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toaster.showText(getActivity(), "请稍后再试，或者退出APP重新尝试。");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // Already logged in: reload at once so the session id is included in the
                    // request.
                    loadDetail();
                }

            }
        }
    }

    /**
     * Clears every parsed field before reading, then fills only the sections present under
     * "respData"; a missing section leaves its defaults.
     */
    private void parseDetail(String json) {
        rankTotalCount = 0;
        eventNotes = null;
        rank = null;
        surpass = null;
        topRanks = null;
        eventMode = -1;
        record = null;
        rounds = null;
        if (json != null) {
            Gson parser = new Gson();
            try {
                JSONObject respDataObj = new JSONObject(json)
                        .optJSONObject("respData");
                if (respDataObj != null) {
                    JSONObject eventObj = respDataObj.optJSONObject("ranking");
                    if (eventObj != null) {
                        // optInt yields 0 when totalCount is missing.
                        rankTotalCount = eventObj.optInt("totalCount");
                        JSONObject statisticsObj = eventObj
                                .optJSONObject("statistics");
                        if (statisticsObj != null) {
                            rank = statisticsObj.optString("rank");
                            // optDouble yields NaN when surpass is missing, so surpass can be
                            // non-null yet not a number.
                            surpass = statisticsObj.optDouble("surpass");
                        }
                        JSONArray jsonArray = eventObj.optJSONArray("top");
                        if (jsonArray != null) {
                            topRanks = parser.fromJson(jsonArray
                                    .toString(), new TypeToken<ArrayList<RankTop>>() {
                            }
                                    .getType());
                        }
                    }
                    JSONObject eventObj2 = respDataObj.optJSONObject("event");
                    if (eventObj2 != null) {
                        JSONObject eventObj3 = eventObj2
                                .optJSONObject("eventRule");
                        if (eventObj3 != null) {
                            // optInt yields 0 here when "mode" is missing inside eventRule; -1
                            // stays only when eventRule itself is absent.
                            eventMode = eventObj3.optInt("mode");
                        }
                        JSONArray jsonArray2 = eventObj2.optJSONArray("notes");
                        if (jsonArray2 != null) {
                            eventNotes = parser.fromJson(jsonArray2
                                    .toString(), new TypeToken<ArrayList<EventNotes>>() {
                            }
                                    .getType());
                        }
                    }

                    JSONObject responseObj = respDataObj.optJSONObject("record");
                    if (responseObj != null) {
                        record = parser.fromJson(responseObj
                                .toString(), Record.class);
                    }

                    JSONArray arr = respDataObj.optJSONArray("rounds");
                    if (arr != null) {
                        rounds = parser.fromJson(arr
                                .toString(), new TypeToken<ArrayList<Round>>() {
                        }
                                .getType());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        leftButton = (TextView) findViewById(R.id.mian_title_bar_left_view);
        leftButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.main_title_bar_title);
        titleView.setText(matchList.getName());
        rightButton = (TextView) findViewById(R.id.mian_title_bar_right_view);
        rightButton.setBackgroundResource(R.drawable.movie_btn_share_normal);
        rightButton.setOnClickListener(this);
        loadingHelper = new LoadingIndicator(getWindow().getDecorView());
        contentLayout = (FrameLayout) findViewById(R.id.match_plug_detail_layout);
        errorLayout = (LinearLayout) findViewById(R.id.match_error_layout);
        // Tapping the error layout retries the whole request without showing the loading
        // indicator.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
        radioGroup = (RadioGroup) findViewById(R.id.match_plug_radiogroup);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        detailRadio = (StrokeRadioButton) findViewById(R.id.match_plug_detail);
        topRadio = (StrokeRadioButton) findViewById(R.id.match_plug_top);
        mineRadio = (StrokeRadioButton) findViewById(R.id.match_plug_mine);

        // One Bundle with "from" set to null is shared as the arguments of all three fragments.
        Bundle bundle = new Bundle();

        String tag = null;
        gameDetailFragment = new MatchPlugGameDetailFragment();
        bundle.putString("from", tag);
        gameDetailFragment.setArguments(bundle);
        // The notes tab is current from the start, so the refresh timer does nothing until the
        // user opens the ranking tab.
        currentFragment = gameDetailFragment;

        topFragment = new MatchPlugTopFragment();
        topFragment.setArguments(bundle);

        mineFragment = new MatchPlugMineFragment();
        mineFragment.setArguments(bundle);

        fragments = new ArrayList<Fragment>();
        fragments.add(gameDetailFragment);
        fragments.add(topFragment);
        fragments.add(mineFragment);

        viewPager = (ViewPager) findViewById(R.id.match_plug_viewPager);
        viewPager.setAdapter(new NeViewPagerAdapter(getSupportFragmentManager(),
                fragments));
        // A limit of 3 covers all three pages, so no fragment is destroyed while swiping and each
        // one can receive data at any time.
        viewPager.setOffscreenPageLimit(3); // 不销毁fragment
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setVerticalScrollBarEnabled(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            // 点击分享按钮
            case R.id.mian_title_bar_right_view:
                // The share link carries the user's bnac when logged in and the literal 1
                // otherwise, followed by the event id.
                String shareUrl = ServerUrls.appWebUrl + "/touch/rankshare?bnac=";
                if (SessionState.loginInfo.isLoggedIn()) {
                    shareUrl = shareUrl + SessionState.account.getBnac();
                } else {
                    shareUrl = shareUrl + 1;
                }
                shareUrl = shareUrl + "&eventId=" + matchList.getId();
                String title = matchList.getName();
                String desc = "我参加了炉石传说官方插件的【" + title + "】，快来一起参加比赛吧。";
                AnalyticsTracker
                        .trackEvent2("P4_click_官方插件赛事_" + title + "_分享");
                WebViewShareActivity
                        .startShareFrom(getActivity(), "炉石传说官方插件分享", title, shareUrl,
                                title, desc, shareUrl);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Guards the case where onCreate found no extras and never registered the receiver.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        if (refreshTimer != null && refreshTask != null) {
            // Cancels both the task and the timer so the timer thread stops and no reload is
            // posted after destruction.
            refreshTask.cancel();
            refreshTimer.cancel();
        }
        super.onDestroy();
    }

}
