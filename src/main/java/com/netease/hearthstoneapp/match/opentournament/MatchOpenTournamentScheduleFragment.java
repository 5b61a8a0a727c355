/*
 * Shows an open tournament's schedule inside its host activity, which supplies the tournament, the
 * title, the subscribe button, the pager and the sign-up fragment. After the activity is created,
 * the fragment builds its views, registers a broadcast receiver and requests the tournament detail
 * JSON. A successful response fills three shared lists: round names, per-round group details and
 * the current matches. When there are no rounds and no current matches, an introduction is shown
 * in a scroll view. Otherwise an expandable list is shown, with a header that holds the current
 * matches. Pulling down on either view, or tapping the error layout, repeats the request, and the
 * receiver redraws the current-match rows from the list already loaded.
 */
package com.netease.hearthstoneapp.match.opentournament;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;
import com.netease.hearthstoneapp.match.adapter.TournamentExpandAdapter;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.MatchRoundDetail;
import com.netease.hearthstoneapp.match.bean.MatchScheduleChild;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.video.videomodel.VideoFullPlayActivity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshExpandableListView;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshScrollView;
import com.netease.ssapp.resource.pullrefresh.widget.RefreshableExpandableListView;

import app.config.loading.LoadingIndicator;
import app.util2.ImageLoader;
import app.util2.NetUtils;
import app.util2.TextHelper;
import app.util2.Toaster;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.view.StrokeTextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads tournament data only from the host MatchOpenTournamentActivity, so it must be attached to
 * that activity type; the cast in onActivityCreated fails otherwise.
 */
public class MatchOpenTournamentScheduleFragment extends NeFragment implements View.OnClickListener{
    private MatchList tournament;  //赛事
    /**
     * Every "*" in the template is replaced by the tournament id to build the request URL.
     */
    private String urlTemplate = ApiUrls.GAME_DETAIL_URL;
    private boolean stateChanged;  //报名状态是否发生改变，是则需要刷新报我名界面
    /**
     * Reset to empty at the start of each request and refilled from the response; optString gives
     * empty strings for missing keys.
     */
    public String state, gameStartTime, gameEndTime;
    /**
     * requestSchedule clears the two times but not applyState, so the previous value survives a
     * reload and onScheduleLoaded can detect a change.
     */
    public String applyState, applyStartTime, applyEndTime;
    private View rootView;
    private LoadingIndicator stateView;
    private TournamentExpandAdapter scheduleAdapter;
    private List<String> roundNames;  //轮名称
    private List<List<MatchRoundDetail>> roundDetails;  //轮细节
    private List<MatchScheduleChild> scheduleChildren;  //赛事最下层子项
    private MatchOpenTournamentActivity activity;
    private LinearLayout errorLayout;  //错误界面
    private TextView errorTitle;
    private RefreshableExpandableListView listView;
    private PullToRefreshExpandableListView pullRefreshListView;
    private PullToRefreshScrollView pullRefreshScrollView;
    private ScrollView scrollView;
    private LinearLayout introLayout;  //介绍界面
    private RelativeLayout applyButtonLayout;  //我要报名界面
    private LinearLayout matchListLayout;  //当前进行的比赛
    private View headerView;
    protected LayoutInflater inflater;
    private TextView applyButton;
    private DisplayImageOptions defaultAvatarOptions, imageOptions;  //默认头像选项和ImageView选项
    private SubscribeRefreshReceiver receiver;

    /**
     * Collapses every group counted in roundNames, then expands only the one at position; does
     * nothing until initViews has set listView.
     */
    public void expandRound(int position){
        if(listView == null)
            return;
        for(int i = 0; i < roundNames.size(); i++){
            listView.collapseGroup(i);
        }
        listView.expandGroup(position);
    }

    /**
     * Opens the finals, the last round, with the others collapsed.
     */
    public void showFinals(){
        // The size check stops expandRound(-1) when no rounds are loaded; with 4 rounds, index 3
        // is opened.
        if(roundNames != null && roundNames.size() > 0){
            expandRound(roundNames.size() - 1);
        }
    }

    /**
     * Rebuilds only the current-match rows from the loaded scheduleChildren; it does not fetch
     * from the network.
     */
    public class SubscribeRefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive ( Context context, Intent intent ) {
            // This action string must match the one added to the filter in
            // registerSubscribeReceiver.
            if(intent.getAction().equals("match_refresh_subscibe_boastcast")){
                renderMatchList();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MatchOpenTournamentActivity)getActivity();
        // When match is null, requestSchedule returns at once and no request is made.
        tournament = activity.match;
        roundNames = new ArrayList<>();
        roundDetails = new ArrayList<>();
        scheduleChildren = new ArrayList<>();
        errorLayout = (LinearLayout)rootView.findViewById(R.id.error_layout_top);
        errorLayout.setOnClickListener( this);
        errorTitle = (TextView)rootView.findViewById(R.id.error_layout_title);
        errorTitle.setText(R.string.error_try_again);
        defaultAvatarOptions = ImageLoader.getRoundedOptions(R.drawable.bg_general_head_default_2);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and decoded images are kept
        // in memory cache.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        initViews();
        registerSubscribeReceiver();
        requestSchedule();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the header and match rows can be inflated later, outside this callback.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.match_opentournament_schedule_fragment, container, false);
        stateView = new LoadingIndicator(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated; the null check covers a view destroyed
        // before the receiver was registered.
        if(receiver != null)
            getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    //注册订阅广播
    private void registerSubscribeReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("match_refresh_subscibe_boastcast");
        receiver = new SubscribeRefreshReceiver();
        getActivity().registerReceiver(receiver, filter);
    }

    //初始化可拉动列表和可滑动scrollView
    private void initViews(){
        // The list allows only pull-down refresh; pull-up and scroll loading are off.
        pullRefreshListView = (PullToRefreshExpandableListView)rootView.findViewById(R.id.match_opentournament_listView);
        pullRefreshListView.setPullRefreshEnabled(true);
        pullRefreshListView.setPullLoadEnabled(false);
        pullRefreshListView.setScrollLoadEnabled(false);
        listView = pullRefreshListView.getRefreshableView();
        configureListView(listView);
        applyButtonLayout = (RelativeLayout)rootView.findViewById(R.id.match_opentournament_apply_btn_layout);
        applyButton = (TextView)rootView.findViewById(R.id.match_opentournament_apply_btn);
        applyButton.setOnClickListener( this);
        introLayout = (LinearLayout)rootView.findViewById(R.id.match_opentournament_introduction_layout);
        //视图初始化
        pullRefreshScrollView = (PullToRefreshScrollView)rootView.findViewById(R.id.match_opentournament_scrollView);
        scrollView = pullRefreshScrollView.getRefreshableView();
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A ScrollView holds one child; the empty TextView is a placeholder that onScheduleLoaded
        // removes before adding the introduction.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(params);
        TextView child = new TextView(getContext());
        scrollView.addView(child);
        // Both pull-refresh views reload the whole schedule, so either one can start a request.
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshableExpandableListView>() {
            @Override
            public void onPullUpToRefresh ( PullToRefreshBase<RefreshableExpandableListView> refreshView ) {
                //do nothing
            }

            @Override
            public void onPullDownToRefresh ( PullToRefreshBase<RefreshableExpandableListView> refreshView ) {
                requestSchedule();
            }
        });
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullUpToRefresh ( PullToRefreshBase<ScrollView> refreshView ) {
                //do nothing
            }

            @Override
            public void onPullDownToRefresh ( PullToRefreshBase<ScrollView> refreshView ) {
                requestSchedule();
            }
        });
        // Child rows get no click handler here.
        listView.setOnChildClickListener(null);
    }

    //请求接口并更新视图
    public void requestSchedule(){
        // Uses the inherited destroyed flag, so no request starts after the fragment is torn down
        // or without a tournament.
        if(destroyed || tournament == null){
            return;
        }
        // stateChanged is set false so that only the response to this request can set it again.
        applyStartTime = "";applyEndTime = "";stateChanged = false;gameStartTime = "";gameEndTime = "";
        // Re-enabled only in onSuccess, so after a failure the subscribe button stays disabled
        // until a later request succeeds.
        activity.subscribeButton.setEnabled(false);
        // Hides every content view and shows the loader; the response decides which view to
        // reveal.
        errorLayout.setVisibility(View.GONE);
        pullRefreshListView.setVisibility(View.GONE);
        introLayout.setVisibility(View.GONE);
        stateView.show();
        String url = urlTemplate.replace("*", tournament.getId());
        NetUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure ( int statusCode, Header[] headers, byte[] responseBody, Throwable error ) {
                // Both pull views are completed because the request may have come from either one,
                // or from neither.
                errorLayout.setVisibility(View.VISIBLE);
                pullRefreshListView.onPullDownRefreshComplete();
                pullRefreshScrollView.onPullDownRefreshComplete();
                stateView.hide();
                Toaster.showResource(getActivity(), R.string.net_error_refresh);
            }

            @Override
            public void onSuccess ( int statusCode, Header[] headers, byte[] responseBody ) {
                // Decodes with the platform default charset.
                String json = new String(responseBody);
                activity.subscribeButton.setEnabled(true);
                // Cleared here because onScheduleLoaded only appends; scheduleChildren is cleared
                // inside onScheduleLoaded instead.
                roundNames.clear();
                roundDetails.clear();
                // Refresh completion and hiding the loader come after parsing, so they run even
                // when parsing fails and lands in its catch.
                onScheduleLoaded(json);
                pullRefreshScrollView.onPullDownRefreshComplete();
                pullRefreshListView.onPullDownRefreshComplete();
                stateView.hide();
            }
        });
    }

    //将报名按钮布局隐藏
    private void hideApplyButtonLayout(String applyState){
        // Hides the sign-up button area; called only when the introduction view is shown.
        applyButtonLayout.setVisibility(View.GONE);
    }

    //配置列表样式
    private void configureListView(RefreshableExpandableListView listView){
        // Removes dividers, the selector highlight and the group indicator, so the adapter's own
        // views draw the whole look.
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
        listView.setDivider(null);
        listView.setChildDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setGroupIndicator(null);
    }

    //直播播放视频
    private void openVideo(String url){
        // For "a/b?id=42", the url becomes "a/b" and the id becomes "42", split at the first
        // "?id="; without it the id stays empty and the url is passed on unchanged.
        String id = "";
        if(url != null && url.contains("?id=")){
            id = url.substring(url.indexOf("?id=") + "?id=".length());
            url = url.substring(0, url.indexOf("?id="));
        }
        VideoFullPlayActivity.startLivePlay(getActivity(), url, id, true);
    }

    //当列表请求成功时
    private void onScheduleLoaded(String json){
        // The response may arrive after the fragment is destroyed; in that case nothing is
        // touched.
        if(destroyed)
            return;
        try {
            JSONObject obj = new JSONObject(json);
            // getString throws for a missing key, which sends control to the catch; the optString
            // fields below default to empty strings.
            String id = obj.getString("id");
            String imgUrl = obj.getString("info_img_url");
            final String liveUrl = obj.getString("live_url");
            final String scheduleUrl = obj.getString("game_url");
            String name = obj.getString("game_name");
            String introduction = obj.optString("game_description");
            String applyState1 = obj.optString("applyState");
            state = obj.optString("state");
            applyStartTime = obj.optString("applyStartTime");
            applyEndTime = obj.optString("applyEndTime");
            gameStartTime = obj.optString("gameStartTime");
            gameEndTime = obj.optString("gameEndTime");
            // Set only when an earlier non-blank state differs from the new one; the first load
            // never sets it. For example, "1" followed by "2" sets it true.
            if(!TextHelper.isBlank(applyState) && !applyState.equals(applyState1))
                stateChanged = true;
            applyState = applyState1;
            activity.titleView.setText(name);
            //赛事信息声明
            JSONObject schedule = obj.optJSONObject("schedule");
            scheduleChildren.clear();
            //遍历
            JSONArray matchList = schedule.optJSONArray("match_list");
            // The "0" is kept when there are no rounds, which is the only case in which the
            // introduction branch passes roundName on.
            String roundName = "0";
            // The cleared scheduleChildren is handed to MatchApi.parseMatchList with the
            // tournament id; the header's current-match rows are built from this list.
            MatchApi.parseMatchList(matchList, id, "", roundName, scheduleChildren);
            JSONArray matchRound = schedule.optJSONArray("match_round");
            // A missing schedule or match_round yields null and throws here or above. The catch
            // then shows the error layout, and the round lists may be left partly filled. A
            // missing match_list counts as empty.
            for(int i = 0; i < matchRound.length(); i++){
                // Names and details are appended at the same index, so adapter group i pairs
                // roundNames[i] with roundDetails[i].
                JSONObject result = (JSONObject)matchRound.opt(i);
                roundName = result.optString("round_name");
                roundNames.add(roundName);
                JSONArray roundDetail = result.optJSONArray("round_detail");
                List<MatchRoundDetail> detailList = new ArrayList<>();
                for(int j = 0; j < roundDetail.length(); j++){
                    MatchRoundDetail roundDetail1 = new MatchRoundDetail();
                    JSONObject detail = (JSONObject)roundDetail.opt(j);
                    roundDetail1.setGroup_name(detail.optString("group_name"));
                    roundDetail1.setGroup_intro(detail.optString("group_intro"));
                    roundDetail1.setGroup_arrangement_url(detail.optString("group_arrangement_url"));
                    JSONArray promoteArray = detail.optJSONArray("group_promote_players");
                    List<String> promotePlayers = new ArrayList<>();
                    // A missing player array gives an empty list, and null entries are skipped.
                    if(promoteArray != null){
                        for(int k = 0; k < promoteArray.length(); k++){
                            JSONObject promoteP = (JSONObject)promoteArray.opt(k);
                            if(promoteP != null)
                                promotePlayers.add(promoteP.optString("name"));
                        }
                    }
                    roundDetail1.setGroup_promote_players(promotePlayers);
                    JSONArray seedArray = detail.optJSONArray("group_seed_players");
                    List<String> seedPlayers = new ArrayList<>();
                    if(seedArray != null){
                        for(int m = 0; m < seedArray.length(); m++){
                            JSONObject seedP = (JSONObject)seedArray.opt(m);
                            if(seedP != null)
                                seedPlayers.add(seedP.optString("name"));
                        }
                    }
                    roundDetail1.setGroup_seed_players(seedPlayers);
                    detailList.add(roundDetail1);
                }
                roundDetails.add(detailList);
            }
            // optString gives an empty string when match_url is absent, which leaves the bracket
            // entry in the header hidden.
            String matchUrl = schedule.optString("match_url");
            // The introduction is shown only when there are neither current matches nor rounds.
            if((matchList == null || matchList.length() == 0) && matchRound.length() == 0){
                //更新界面
                scrollView.removeAllViews();
                View childView = MatchApi.createIntroductionView(getContext(), inflater, roundName, imgUrl, scheduleUrl, introduction);
                RelativeLayout liveLayout = (RelativeLayout)childView.findViewById(R.id.match_live_layout);
                // The live entry stays hidden when live_url is blank.
                if(!TextHelper.isBlank(liveUrl)){
                    liveLayout.setVisibility(View.VISIBLE);
                    liveLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick ( View v ) {
                            openVideo(liveUrl);
                        }
                    });
                }
                scrollView.addView(childView);
                hideApplyButtonLayout(applyState);
                introLayout.setVisibility(View.VISIBLE);
            }else{
                showScheduleHeader(matchUrl, imgUrl, liveUrl, scheduleUrl, scheduleChildren);
                // The adapter is created once and holds the same list objects, so later loads
                // change those lists in place and only notify.
                if(scheduleAdapter != null){
                    scheduleAdapter.notifyDataSetChanged();
                }else{
                    scheduleAdapter = new TournamentExpandAdapter(getActivity(), roundNames, roundDetails);
                    listView.setAdapter(scheduleAdapter);
                }
                // With no current matches, all groups are collapsed and only the first is opened:
                // for 3 rounds, group 0 is open. Otherwise the expanded state is left as it was.
                if(scheduleChildren.size() == 0 && roundNames.size() > 0){
                    //没有当前比赛时只展开第一轮
                    for(int i = 0; i < roundNames.size(); i++){
                        listView.collapseGroup(i);
                    }
                    listView.expandGroup(0);
                }
                pullRefreshListView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Only the error layout is revealed; the caller still completes the refreshes and
            // hides the loader.
            e.printStackTrace();
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    //显示赛程表
    private void showScheduleHeader(final String battleUrl, String imgUrl, final String liveUrl, final String gameUrl, final List<MatchScheduleChild> scheduleChildren){
        // Each load replaces the old header, so repeated refreshes never stack headers.
        if(listView == null)
            return;
        if(headerView != null)  //移除之前的
            listView.removeHeaderView(headerView);
        headerView = inflater.inflate(R.layout.match_open_schedule_listview_headview, null);
        MatchApi.bindHeader(getContext(), headerView, "0", imgUrl, gameUrl);
        if(!TextHelper.isBlank(battleUrl)){
            LinearLayout battleLayout = (LinearLayout)headerView.findViewById(R.id.match_schedule_battle_layout);
            battleLayout.setVisibility(View.VISIBLE);
            battleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick ( View v ) {
                    // Opens a shareable web page with a fixed title and share text, both built
                    // from the tournament name.
                    WebViewShareActivity.startShare(getActivity(), "八强对阵表", battleUrl, tournament.getName(),
                            tournament.getName() + "正在火热进行中，快去随身炉石传说查看吧。", null);
                }
            });
        }
        LinearLayout liveLayout = (LinearLayout)headerView.findViewById(R.id.match_open_schedule_live_layout);
        if(!TextHelper.isBlank(liveUrl)){
            liveLayout.setVisibility(View.VISIBLE);
            liveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick ( View v ) {
                    openVideo(liveUrl);
                }
            });
        }
        matchListLayout = (LinearLayout)headerView.findViewById(R.id.match_open_schedule_match_list_layout);
        //显示当前比赛
        if(scheduleChildren.size() > 0){
            matchListLayout.setVisibility(View.VISIBLE);
            renderMatchList();
        }
        // On the first load the header is added before setAdapter is called, which older Android
        // ListView versions require.
        listView.addHeaderView(headerView);
    }

    /**
     * Returns until showScheduleHeader has created the section. Each call removes every row, then
     * inflates and binds one row per current match through MatchApi.bindMatchItem.
     */
    private void renderMatchList(){
        if(matchListLayout == null || scheduleChildren == null)
            return;
        matchListLayout.removeAllViews();
        for(MatchScheduleChild child : scheduleChildren){
            View matchLayout = inflater.inflate(R.layout.match_schedule_expandable_children, null);
            ImageView leftImage = (ImageView)matchLayout.findViewById(R.id.match_left_team_avatar);
            ImageView leftFlag = (ImageView)matchLayout.findViewById(R.id.match_left_team_country);
            TextView leftName = (TextView)matchLayout.findViewById(R.id.match_left_team_name);
            ImageView rightImage = (ImageView)matchLayout.findViewById(R.id.match_right_team_avatar);
            ImageView rightFlag = (ImageView)matchLayout.findViewById(R.id.match_right_team_country);
            TextView rightName = (TextView)matchLayout.findViewById(R.id.match_right_team_name);
            StrokeTextView score = (StrokeTextView)matchLayout.findViewById(R.id.match_score);
            TextView startTime = (TextView)matchLayout.findViewById(R.id.match_begin_time_and_name);
            TextView state = (TextView)matchLayout.findViewById(R.id.match_state);
            TextView matchVideoLabel = (TextView)matchLayout.findViewById(R.id.match_video_label);
            TextView subscribeButton = (TextView)matchLayout.findViewById(R.id.match_video_subscibe);
            ImageView liveIcon = (ImageView)matchLayout.findViewById(R.id.match_hot_symbol);
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView)matchLayout.findViewById(R.id.match_video_list_scrollView);
            MatchApi.bindMatchItem(getActivity(), tournament, child, defaultAvatarOptions, imageOptions, leftName, rightName,
                    score, startTime, state, matchVideoLabel, subscribeButton, leftImage,
                    rightImage, leftFlag, rightFlag, liveIcon, horizontalScrollView);
            matchListLayout.addView(matchLayout);
        }
    }

    @Override
    public void onClick ( View v ) {
        // The sign-up button moves the host pager to page 1 and reloads that page's web view only
        // when applyState changed. The error layout retries the request.
        switch(v.getId()){
            case R.id.match_opentournament_apply_btn:
                if(activity != null){
                    activity.pager.setCurrentItem(1);
                    if(stateChanged){
                        // 报名状态变化时刷新报名界面
                        activity.mineFragment.reloadWebView();
                    }
                }
                break;
            case R.id.error_layout_top:
                requestSchedule();
                break;
        }
    }
}
