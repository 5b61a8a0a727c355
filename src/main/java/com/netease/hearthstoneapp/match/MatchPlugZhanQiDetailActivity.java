/*
 * Detail screen opened for tournaments flagged baconEvent, which receives the match as a
 * serialized MatchList. It has three ViewPager pages: event notes, rankings and the user's own
 * record. loadDetail requests the event detail, parseDetail resets and refills the public result
 * fields, and the success callback hands those fields to the three fragments. The same load runs
 * again when the error layout is tapped, when a login broadcast arrives, and every 60 seconds
 * while the page is active. The ViewPager and the RadioGroup keep each other in sync in both
 * directions, and onDestroy unregisters the receiver and cancels the timer.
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

import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;

import app.account.SessionState;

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
import com.netease.hearthstoneapp.match.bean.RoundZhanQi;
import com.netease.hearthstoneapp.match.onlinegame.MatchPlugGameDetailZhanQiFragment;
import com.netease.hearthstoneapp.match.onlinegame.MatchPlugMineZhanQiFragment;
import com.netease.hearthstoneapp.match.onlinegame.MatchPlugTopZhanQiFragment;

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

public class MatchPlugZhanQiDetailActivity extends NeActivity implements View.OnClickListener {
    public MatchList matchList;
    private TextView titleRightView;
    private FrameLayout detailLayout;
    private LinearLayout errorLayout;
    private LoadingIndicator loadingHelper;
    public TextView titleLeftView;
    public TextView titleView;
    private RadioGroup radioGroup;
    private StrokeRadioButton detailButton, topButton, mineButton;
    public ViewPager viewPager;
    private MatchPlugGameDetailZhanQiFragment detailFragment;
    private MatchPlugTopZhanQiFragment topFragment;
    private MatchPlugMineZhanQiFragment mineFragment;

    private ArrayList<Fragment> fragments;// ViewPager的数据源
    private LoginReceiver loginReceiver;

    /**
     * Results of the latest parseDetail call, read by the success callback and passed on to the
     * fragments. For example, eventMode stays -1 when the response has no event.eventRule.
     */
    public int totalCount;
    public List<EventNotes> notes;
    public String rank;
    public Double surpass;
    public ArrayList<RankTop> topRanks;
    public int eventMode;
    private Record record;
    public List<RoundZhanQi> rounds;
    private boolean unionEvent;
    private boolean unionQualifierEvent;
    private String limitX;
    private String unionRank;
    private String unionRankInUnion;
    public ArrayList<RankTop> unionTopRanks;
    /**
     * Created in startRefreshTimer and cancelled in onDestroy; RefreshTask runs on its thread.
     */
    private Timer timer;
    private MatchPlugZhanQiDetailActivity.RefreshTask refreshTask;//异步线程刷新Ui-->刷新数据

    /**
     * The detail URL ends with the event id. When the user is logged in, the session id is
     * appended as a sessionid parameter joined with "&". This method changes views directly, so
     * callers that are not on the UI thread post it there first.
     */
    private void loadDetail() {
        errorLayout.setVisibility(View.GONE);
        String eventId = matchList.getId();
        final String url = ApiUrls.TOURNAMENT_EVENT_DETAIL_URL + eventId;
        String requestUrl = url;
        if (SessionState.loginInfo.isLoggedIn()) {
            requestUrl = url + "&sessionid=" + LoginStatus.getSessionId();
        }
        NetUtils.get(requestUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonStr = new String(responseBody);
                // parseDetail must run before the fragment updates, because they read the fields
                // it has just reset and filled. On a malformed body the fragments receive the
                // reset defaults.
                parseDetail(jsonStr);
                detailFragment.showNotes(notes);
                topFragment.updateRanking(totalCount, rank, surpass, topRanks, unionEvent, unionQualifierEvent, limitX,
                        unionRank, unionRankInUnion, unionTopRanks);
                mineFragment.showRecord(eventMode, totalCount, unionEvent, limitX, record, rounds);
                loadingHelper.hide();
                // Only a successful response reveals the detail layout; the loading indicator
                // shown in onCreate is hidden on success and on failure.
                detailLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure replaces the detail layout with the error layout, whose click listener
                // set in initViews calls loadDetail again.
                detailLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                loadingHelper.hide();
                Toaster.showResource(getActivity(), R.string.net_error_refresh);
            }
        });
    }

    /**
     * Reloads the detail when the "afterLoginGetAllInfo_hstgc" broadcast arrives, so the next
     * request can carry the new session id.
     */
    public class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("afterLoginGetAllInfo_hstgc")) {
                // If LoginStatus is not yet logged in, an access token is first obtained through
                // BigDataManager on a new thread. Its callbacks post back to the UI thread because
                // loadDetail and Toaster touch views. If the activity is already gone, the result
                // is dropped.
                if (!LoginStatus.isLoggedIn()) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
                                @Override
                                public void onLoginSuccess() {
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
                    });
                    thread.start();
                } else {
                    loadDetail();
                }
            }
        }
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("afterLoginGetAllInfo_hstgc");
        // Registered from onCreate; the instance is kept in loginReceiver so onDestroy can
        // unregister it.
        loginReceiver = new MatchPlugZhanQiDetailActivity.LoginReceiver();
        registerReceiver(loginReceiver, filter);
    }

    /**
     * Resets the result fields first: numbers to 0 or -1, most references to null and the union
     * strings to empty. A response missing a section therefore does not keep that section's
     * earlier value. A null body leaves only the defaults, and any exception is printed, keeping
     * whatever was filled before it.
     */
    private void parseDetail(String jsonStr) {
        totalCount = 0;
        notes = null;
        rank = null;
        surpass = null;
        topRanks = null;
        eventMode = -1;
        record = null;
        rounds = null;
        unionEvent=false;
        unionQualifierEvent=false;
        limitX="";
        unionRank="";
        unionRankInUnion="";
        if (jsonStr != null) {
            // Gson converts each sub-object from its JSON text, so the fields of RankTop,
            // EventNotes, Record and RoundZhanQi are matched against the response keys.
            Gson gson = new Gson();
            try {
                JSONObject obj = new JSONObject(jsonStr);
                JSONObject respData = obj.optJSONObject("respData");
                if (respData != null) {
                    // 解析 ranking 对象
                    JSONObject ranking = respData.optJSONObject("ranking");
                    if (ranking != null) {
                        totalCount = ranking.optInt("totalCount");
                        //是否联赛正赛
                        unionEvent=ranking.optBoolean("unionEvent");
                        //是否联赛资格赛
                        unionQualifierEvent = ranking.optBoolean("unionQualifierEvent");
                        limitX=ranking.optString("limitX");

                        JSONObject statistics = ranking.optJSONObject("statistics");
                        if (statistics != null) {
                            rank = statistics.optString("rank");
                            // optDouble gives NaN when surpass is missing, so surpass is null only
                            // when the whole statistics object is absent.
                            surpass = statistics.optDouble("surpass");

                            JSONObject unionStatistics=statistics.optJSONObject("unionStatistics");
                            if(unionStatistics!=null){
                                // unionStatistics is optional; without it, both union rank strings
                                // stay empty.
                                unionRank=unionStatistics.optString("rank");
                                unionRankInUnion=unionStatistics.optString("rankInUnion");
                            }
                        }
                        JSONArray topArray = ranking.optJSONArray("top");
                        if (topArray != null) {
                            topRanks = gson.fromJson(topArray.toString(),
                                    new TypeToken<ArrayList<RankTop>>() {
                                    }.getType());
                        }
                        JSONArray topArray2 = ranking.optJSONArray("unionTop");
                        if (topArray2 != null) {
                            unionTopRanks = gson.fromJson(topArray2.toString(),
                                    new TypeToken<ArrayList<RankTop>>() {
                                    }.getType());
                        }
                    }

                    // 解析 event 对象
                    JSONObject event = respData.optJSONObject("event");
                    if (event != null) {
                        JSONObject eventRule = event.optJSONObject("eventRule");
                        if (eventRule != null) {
                            // A missing mode inside eventRule gives 0, while a missing eventRule
                            // keeps the reset value of -1.
                            eventMode = eventRule.optInt("mode");
                        }
                        JSONArray notesArray = event.optJSONArray("notes");
                        if (notesArray != null) {
                            notes = gson.fromJson(notesArray.toString(),
                                    new TypeToken<ArrayList<EventNotes>>() {
                                    }.getType());
                        }
                    }

                    // 解析 record 和 rounds 对象
                    JSONObject recordObject = respData.optJSONObject("record");
                    if (recordObject != null) {
                        record = gson.fromJson(recordObject.toString(), Record.class);
                    }
                    JSONArray roundsArray = respData.optJSONArray("rounds");
                    if (roundsArray != null) {
                        rounds = gson.fromJson(roundsArray.toString(),
                                new TypeToken<ArrayList<RoundZhanQi>>() {
                                }.getType());
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after setContentView and after matchList is read, because it sets the title from
     * the match name. It creates the loading indicator and the three fragments that loadDetail
     * later updates.
     */
    private void initViews() {
        titleLeftView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        titleLeftView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.main_title_bar_title);
        titleView.setText(matchList.getName());
        titleRightView = (TextView) findViewById(R.id.mian_title_bar_right_view);
        titleRightView.setBackgroundResource(R.drawable.movie_btn_share_normal);
        titleRightView.setOnClickListener(this);

        loadingHelper = new LoadingIndicator(getWindow().getDecorView());

        detailLayout = (FrameLayout) findViewById(R.id.match_plug_detail_layout);
        errorLayout = (LinearLayout) findViewById(R.id.match_error_layout);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.match_plug_radiogroup);
        radioGroup.setOnCheckedChangeListener(checkedListener);
        detailButton = (StrokeRadioButton) findViewById(R.id.match_plug_detail);
        topButton = (StrokeRadioButton) findViewById(R.id.match_plug_top);
        mineButton = (StrokeRadioButton) findViewById(R.id.match_plug_mine);

        // A single bundle with a null "from" is shared by all three fragments.
        Bundle bundle = new Bundle();
        bundle.putString("from", null);

        detailFragment = new MatchPlugGameDetailZhanQiFragment();
        detailFragment.setArguments(bundle);
        // currentFragment follows the page being shown and is kept up to date by
        // pageChangeListener.
        currentFragment = detailFragment;

        topFragment = new MatchPlugTopZhanQiFragment();
        topFragment.setArguments(bundle);

        mineFragment = new MatchPlugMineZhanQiFragment();
        mineFragment.setArguments(bundle);

        fragments = new ArrayList<>();
        fragments.add(detailFragment);
        fragments.add(topFragment);
        fragments.add(mineFragment);

        viewPager = (ViewPager) findViewById(R.id.match_plug_viewPager);
        viewPager.setAdapter(new NeViewPagerAdapter(getSupportFragmentManager(), fragments));
        // With three pages, a limit of 3 keeps every page created, so switching tabs destroys none
        // of them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setVerticalScrollBarEnabled(false);
    }

    /**
     * ViewPager滑动事件
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Only onPageSelected does anything: it checks the matching radio button, updates
        // currentFragment and logs a tab analytics event. Positions outside 0 to 2 are ignored.
        // Checking the button fires checkedListener, which asks the pager for the page it already
        // shows.
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    detailButton.setChecked(true);
                    currentFragment = detailFragment;
                    AnalyticsTracker.trackEvent2("P4_click_官方插件赛事_" + matchList.getName() + "_赛事详情");
                    break;
                case 1:
                    topButton.setChecked(true);
                    currentFragment = topFragment;
                    AnalyticsTracker.trackEvent2("P4_click_官方插件赛事_" + matchList.getName() + "_排行榜");
                    break;
                case 2:
                    mineButton.setChecked(true);
                    currentFragment = mineFragment;
                    AnalyticsTracker.trackEvent2("P4_click_官方插件赛事_" + matchList.getName() + "_我的战绩");
                    break;
            }
        }
    };

    /**
     * RadioButton点击事件
     */
    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        // Maps each radio button id to page index 0, 1 or 2, the reverse of pageChangeListener;
        // any other id is ignored.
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
     * The first refresh fires 60 seconds after start and then repeats every 60 seconds, on the
     * Timer's own thread rather than the UI thread.
     */
    private void startRefreshTimer() {
        timer = new Timer();
        refreshTask = new MatchPlugZhanQiDetailActivity.RefreshTask();
        timer.schedule(refreshTask, 60000L, 60000L);
    }



    /**
     * A null context is ignored. The match goes in as an extra under "matchList", the key onCreate
     * reads back with getSerializable.
     */
    public static void launch(Context context, MatchList matchList) {
        if (context != null) {
            Intent intent = new Intent(context, MatchPlugZhanQiDetailActivity.class);
            intent.putExtra("matchList", matchList);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            // Builds the share link from appWebUrl plus /touch/rankshare, with the account's bnac
            // when logged in and bnac=1 otherwise, then eventId. For example, a logged-out user on
            // event 42 gets appWebUrl + "/touch/rankshare?bnac=1&eventId=42".
            case R.id.mian_title_bar_right_view:
                String ACTION = ServerUrls.appWebUrl + "/touch/rankshare?bnac=";
                String url;
                if (SessionState.loginInfo.isLoggedIn()) {
                    url = ACTION + SessionState.account.getBnac();
                } else {
                    url = ACTION + "1";
                }
                String url2 = url + "&eventId=" + matchList.getId();
                String name = matchList.getName();
                String title = "炉石传说官方插件分享";
                String content = "我参加了炉石传说官方插件的【" + name + "】，快来一起参加比赛吧。";
                AnalyticsTracker.trackEvent2("P4_click_官方插件赛事_" + name + "_分享");
                WebViewShareActivity.startShareFrom(getActivity(), title, name, url2, name, content, url2);
                break;
            default:
                break;
        }
    }

    /**
     * Without extras nothing is set up: no views, receiver, load or timer, which is why onDestroy
     * checks for null. The order of calls matters because initViews creates the loading indicator
     * and fragments that the following calls use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_plug_detail_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            matchList = (MatchList) bundle.getSerializable("matchList");
            initViews();
            registerLoginReceiver();
            loadingHelper.show();
            loadDetail();
            startRefreshTimer();/** 异步线程刷新Ui-->刷新数据 */
        }
    }

    /**
     * A Timer's thread keeps running after the activity ends unless it is cancelled, so both the
     * task and the timer are cancelled here. The null checks cover the case where onCreate had no
     * extras.
     */
    @Override
    protected void onDestroy() {
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        if (timer != null && refreshTask != null) {
            refreshTask.cancel();//将原任务从队列中移除
            timer.cancel();//取消并清除所有安排的事件
        }
        super.onDestroy();
    }

    /**
     * 异步线程刷新Ui --> 刷新数据
     */
    private class RefreshTask extends TimerTask {
        /**
         * Runs on the Timer's thread, so loadDetail is posted to the UI thread, and it is skipped
         * while the page is inactive or the activity is gone.
         */
        @Override
        public void run() {
            //页面不在活动状态时不刷新
            if (isActive && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDetail();
                    }
                });
            }
        }
    }
}
