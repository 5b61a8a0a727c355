/*
 * Fetches one tournament's schedule as JSON and shows it either as an introduction page or as an
 * expandable list of rounds under a header of ranked player rows. onCreateView must run first,
 * because it stores the inflater, root view and loading indicator; onActivityCreated then takes
 * the match from the host activity, allocates the round and player lists, wires the views,
 * registers a broadcast receiver and calls loadSchedule. loadSchedule resets the per-load fields
 * and issues a GET; on success it clears the round lists and hands the body to parseSchedule,
 * which refills them and picks which view to show. Pull-down on either view and taps on the error
 * layout rerun loadSchedule, while the broadcast only redraws the player rows from data already
 * held.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;
import com.netease.hearthstoneapp.match.MatchPlayerDetailActivity;
import com.netease.hearthstoneapp.match.adapter.TournamentCompactAdapter;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.MatchRoundDetail;
import com.netease.hearthstoneapp.match.bean.MatchScheduleChildZhanQi;
import com.netease.hearthstoneapp.video.videomodel.VideoFullPlayActivity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshExpandableListView;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshScrollView;
import com.netease.ssapp.resource.pullrefresh.widget.RefreshableExpandableListView;

import app.config.loading.LoadingIndicator;
import app.util2.ImageLoader;
import app.util2.NetUtils;
import app.util2.TextHelper;
import app.util2.Toaster;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener so the error layout can retry the load; onClick reacts only to
 * the error layout's id.
 */
public class MatchOpenTournamentScheduleFragmentZhanQi extends NeFragment implements OnClickListener {

        /**
         * Hidden at the start of every load and made visible again only by the schedule branch of
         * parseSchedule.
         */
        private PullToRefreshExpandableListView scheduleListView;
        /**
         * Hosts the introduction view when the response has neither player rows nor rounds; both
         * pull views run the same refresh.
         */
        private PullToRefreshScrollView pullScrollView;
        private ScrollView contentScrollView;
        private RefreshableExpandableListView expandableListView;
        private LoadingIndicator loadingHelper;
        protected LayoutInflater inflater;
        private LinearLayout errorLayout;
        private TextView errorTitle;
        private com.nostra13.universalimageloader.core.DisplayImageOptions defaultHeadOptions;
        private com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions;
        /**
         * Its id fills the request URL; when it is null, loadSchedule returns without doing
         * anything.
         */
        private MatchList match;
        private TournamentCompactAdapter scheduleAdapter;
        private RelativeLayout applyButtonLayout;
        private LinearLayout introductionLayout;

        /**
         * state and applyState are overwritten by each parse but, unlike the four time fields, are
         * not blanked in loadSchedule, so the previous applyState is still there for comparison.
         */
        public String state;
        public String applyState;
        public String applyStartTime;
        public String applyEndTime;
        public String gameStartTime;
        public String gameEndTime;
        /**
         * True only when an earlier parse stored a non-blank applyState and the new one differs;
         * loadSchedule resets it before each request.
         */
        private boolean applyStateChanged;
        private MatchOpenTournamentActivity2 activity;
        private TextView applyButton;
        private View rootView;
        /**
         * Indexed in step with roundNames: entry i holds the group details of round i, and both
         * are cleared in onSuccess before parseSchedule appends to them.
         */
        private List<List<MatchRoundDetail>> roundDetails;
        private List<String> roundNames;
        /**
         * Either cleared or replaced by a freshly parsed list in parseSchedule, and read by
         * fillZhanqiMatches when the header or the broadcast draws the rows.
         */
        private List<MatchScheduleChildZhanQi> zhanqiMatches;
        private LinearLayout zhanqiMatchLayout;
        private LinearLayout matchListLayout;
        /**
         * Outlives reloads: each rebuilt header reads it, so the section keeps the state the user
         * last chose by tapping the group title.
         */
        private boolean isLayoutExpanded = true;
        /**
         * Taken from schedule.is_end; when true, the first player row shows the champion marker.
         */
        private boolean isEnd;
        /**
         * Kept so the previous header can be removed before a new one is added; without it, each
         * refresh would stack another header on the list.
         */
        private View headerView;
        /**
         * The "*" in this template is replaced with the match id when loadSchedule builds the
         * request.
         */
        private String scheduleUrlTemplate = ApiUrls.GAME_DETAIL_URL;
        /**
         * Kept so onDestroyView can unregister the same instance that was registered.
         */
        private MatchRefreshReceiver refreshReceiver;

        /**
         * Registers on the host activity, so the receiver lives as long as this fragment's view;
         * onDestroyView undoes it.
         */
        private void registerRefreshReceiver() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("match_refresh_subscibe_boastcast");
            refreshReceiver = new MatchRefreshReceiver();
            getActivity().registerReceiver(refreshReceiver, intentFilter);
        }

        /**
         * Needs rootView from onCreateView. Only pull-down refresh is enabled; pull-up and scroll
         * loading are off, which is why the pull-up callbacks below are empty.
         */
        private void initViews() {
            scheduleListView = (PullToRefreshExpandableListView) this.rootView
                    .findViewById(R.id.match_opentournament_listView);
            scheduleListView.setPullRefreshEnabled(true);
            scheduleListView.setPullLoadEnabled(false);
            scheduleListView.setScrollLoadEnabled(false);
            expandableListView = scheduleListView.getRefreshableView();
            configureListView(expandableListView);

            applyButtonLayout = (RelativeLayout) this.rootView
                    .findViewById(R.id.match_opentournament_apply_btn_layout);
            applyButton = (TextView) rootView.findViewById(R.id.match_opentournament_apply_btn);
            applyButton.setOnClickListener(this);
            introductionLayout = (LinearLayout) rootView
                    .findViewById(R.id.match_opentournament_introduction_layout);

            pullScrollView = (PullToRefreshScrollView) this.rootView
                    .findViewById(R.id.match_opentournament_scrollView);
            contentScrollView = pullScrollView.getRefreshableView();
            contentScrollView.setVerticalScrollBarEnabled(false);
            contentScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentScrollView.setLayoutParams(params);
            // Gives the scroll view a child before any content exists; parseSchedule removes all
            // its children before adding the introduction.
            TextView tv = new TextView(getContext());
            contentScrollView.addView(tv);

            // Either pull view may start a refresh, but onSuccess and onFailure complete both
            // indicators, so neither stays spinning.
            scheduleListView.setOnRefreshListener(new OnRefreshListener<RefreshableExpandableListView>() {
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<RefreshableExpandableListView> refreshView) {

                }

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<RefreshableExpandableListView> refreshView) {
                    loadSchedule();
                }
            });
            pullScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                }

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    loadSchedule();
                }
            });
            expandableListView.setOnChildClickListener(null);
        }

        /**
         * Hides the apply button layout whatever the argument holds.
         */
        private void hideApplyButtonLayout(String applyState) {
            applyButtonLayout.setVisibility(View.GONE);
        }

        /**
         * Removes dividers, selector, group indicator and cache colour so the rows show only what
         * their own layouts draw.
         */
        private void configureListView(RefreshableExpandableListView listView) {
            listView.setCacheColorHint(getResources().getColor(R.color.transparent));
            listView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listView.setDivider(null);
            listView.setChildDivider(null);
            listView.setHeaderDividersEnabled(false);
            listView.setFooterDividersEnabled(false);
            listView.setSelector(R.color.transparent);
            listView.setVerticalScrollBarEnabled(false);
            listView.setGroupIndicator(null);
        }

    // The live url may carry the video id after "?id="
    private void playVideo(String liveUrl) {
        // Stays empty when the URL is null or has no "?id=" marker, so the player gets the URL
        // unchanged and an empty id.
        String id = "";
        if (liveUrl != null && liveUrl.contains("?id=")) {
            // The skip of 4 is the length of "?id=": for "abc?id=42" the marker sits at index 3,
            // the id starts at 7 and is "42", and the URL becomes "abc"; anything after the id
            // stays part of it.
            id = liveUrl.substring(liveUrl.indexOf("?id=") + 4);
            liveUrl = liveUrl.substring(0, liveUrl.indexOf("?id="));
        }
        VideoFullPlayActivity.startLivePlay(getActivity(), liveUrl, id, true);
    }

        /**
         * Assumes onSuccess has already cleared roundNames and roundDetails. Expects a top-level
         * object with header fields, apply data and a "schedule" object holding "is_end",
         * "match_list" and "match_round"; a missing schedule object or round array ends in the
         * catch block, which shows the error layout.
         */
        private void parseSchedule(String result) {
            // The response can arrive after the fragment is gone, so nothing is parsed or drawn
            // then.
            if (destroyed) {
                return;
            }

            String game_name = "";
            try {
                JSONObject json = new JSONObject(result);

                // 顶部比赛信息
                json.optString("id");
                String info_image_url = json.optString("info_img_url");
                String live_url = json.optString("live_url");
                String battle_url = json.optString("game_url");
                game_name = json.optString("game_name");
                String game_description = json.optString("game_description");

                // 报名信息
                String applyState = json.optString("applyState");
                String state = json.optString("state");
                applyStartTime = json.optString("applyStartTime");
                applyEndTime = json.optString("applyEndTime");
                this.gameStartTime = json.optString("gameStartTime");
                this.gameEndTime = json.optString("gameEndTime");
                // Compares with the field before the next line overwrites it: previous "1" and new
                // "2" set the flag, while a blank previous value, as on the first load, never
                // does.
                if(!TextHelper.isBlank(this.applyState)&&!this.applyState.equals(applyState))
                    applyStateChanged=true;
                this.applyState = applyState;
                this.state = state;
                // The game name becomes the host activity's title.
                activity.titleView.setText(game_name);

                JSONObject schedule_json = json.optJSONObject("schedule");
                isEnd = schedule_json.optBoolean("is_end");

                zhanqiMatches.clear();
                JSONArray list_array = schedule_json.optJSONArray("match_list");
                if (list_array != null) {
                    Gson parser = new Gson();
                    TypeToken<List<MatchScheduleChildZhanQi>> token = new TypeToken<List<MatchScheduleChildZhanQi>>() {
                    };
                    // Gson maps each array element onto MatchScheduleChildZhanQi by field name;
                    // when the array is absent the list simply stays empty.
                    zhanqiMatches = parser.fromJson(list_array.toString(), token.getType());
                }

                JSONArray round_array = schedule_json.optJSONArray("match_round");
                // Each pass appends one name and one detail list, which keeps the two lists at the
                // same index for the adapter.
                for (int i = 0; i < round_array.length(); i++) {
                    JSONObject round_obj = (JSONObject) round_array.opt(i);

                    String round_name = round_obj.optString("round_name");
                    roundNames.add(round_name);

                    JSONArray detail_array = round_obj.optJSONArray("round_detail");
                    List<MatchRoundDetail> detail_contents = new ArrayList<MatchRoundDetail>();
                    for (int j = 0; j < detail_array.length(); j++) {
                        MatchRoundDetail round_detail = new MatchRoundDetail();
                        JSONObject detail_obj = (JSONObject) detail_array.opt(j);
                        String group_name = detail_obj.optString("group_name");
                        String group_intro = detail_obj.optString("group_intro");
                        String group_arrangement_url = detail_obj.optString("group_arrangement_url");
                        round_detail.setGroup_name(group_name);
                        round_detail.setGroup_intro(group_intro);
                        round_detail.setGroup_arrangement_url(group_arrangement_url);

                        // A missing array or a null element is skipped, so a group ends up with an
                        // empty name list, never null; the seed players below work the same way.
                        JSONArray promote_array = detail_obj.optJSONArray("group_promote_players");
                        List<String> promoteNames = new ArrayList<String>();
                        if (promote_array != null) {
                            for (int p = 0; p < promote_array.length(); p++) {
                                JSONObject promote_obj = (JSONObject) promote_array.opt(p);
                                if (promote_obj != null) {
                                    String promote_name = promote_obj.optString("name");
                                    promoteNames.add(promote_name);
                                }
                            }
                        }
                        round_detail.setGroup_promote_players(promoteNames);

                        JSONArray seed_array = detail_obj.optJSONArray("group_seed_players");
                        List<String> seedNames = new ArrayList<String>();
                        if (seed_array != null) {
                            for (int s = 0; s < seed_array.length(); s++) {
                                JSONObject seed_obj = (JSONObject) seed_array.opt(s);
                                if (seed_obj != null) {
                                    String seed_name = seed_obj.optString("name");
                                    seedNames.add(seed_name);
                                }
                            }
                        }
                        round_detail.setGroup_seed_players(seedNames);

                        detail_contents.add(round_detail);
                    }

                    roundDetails.add(detail_contents);
                }

                // Final copy captured by the click listeners built below.
                final String liveUrl = live_url;

                // The introduction shows only when both sources are empty: no match_list and
                // "match_round": [] gives the introduction, while three players and no rounds
                // still give the list.
                if ((list_array == null || list_array.length() == 0) && round_array.length() == 0) {
                    // Clears the placeholder or an earlier introduction so repeated refreshes do
                    // not stack content.
                    contentScrollView.removeAllViews();
                    // 暂无赛程，显示比赛介绍
                    View content = MatchApi.createIntroductionView(getContext(), inflater, "0", info_image_url,
                            battle_url, game_description);
                    RelativeLayout liveLayout = (RelativeLayout) content
                            .findViewById(R.id.match_live_layout);
                    // The live entry stays at its layout default and has no click handler unless a
                    // live URL is present.
                    if (!TextHelper.isBlank(live_url)) {
                        liveLayout.setVisibility(View.VISIBLE);
                        liveLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                playVideo(liveUrl);
                            }
                        });
                    }

                    contentScrollView.addView(content);
                    hideApplyButtonLayout(applyState);
                    introductionLayout.setVisibility(View.VISIBLE);
                } else {
                    // Passing an empty chart URL keeps the chart entry in the header hidden.
                    addScheduleHeader("", info_image_url, liveUrl, battle_url, zhanqiMatches);

                    // Reuses the existing adapter after the first successful load and only tells
                    // it the data changed.
                    if (scheduleAdapter != null) {
                        scheduleAdapter.notifyDataSetChanged();
                    } else {
                        scheduleAdapter = new TournamentCompactAdapter(getActivity(),roundNames,roundDetails);
                        expandableListView.setAdapter(scheduleAdapter);
                    }

                    // With no player rows, only the first round is left open; the size check keeps
                    // expandGroup(0) from running when there are no rounds.
                    if (zhanqiMatches.size() == 0) {
                        if (roundNames.size() > 0) {
                            for (int i = 0; i < roundNames.size(); i++) {
                                expandableListView.collapseGroup(i);
                            }
                            expandableListView.expandGroup(0);
                        }
                    }

                    scheduleListView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Rebuilds the header on every parse: the old one is removed, a new one is inflated and
         * bound, the live, chart and player sections are filled, and the header is added back at
         * the end.
         */
        private void addScheduleHeader(final String chartUrl, String info_image_url, final String live_url, final String battle_url,
                                       List<MatchScheduleChildZhanQi> list) {
            if (expandableListView == null) {
                return;
            }

            if (headerView != null) {
                expandableListView.removeHeaderView(headerView);
            }

            headerView = inflater
                    .inflate(R.layout.match_open_schedule_listview_zhanqi_headview, null);

            MatchApi.bindHeader(getContext(), headerView, "0", info_image_url,
                    battle_url);


            // The share page title and message text are built from the match name.
            if (!TextHelper.isBlank(chartUrl)) {
                LinearLayout chartLayout = (LinearLayout) headerView
                        .findViewById(R.id.match_schedule_battle_layout);
                chartLayout.setVisibility(View.VISIBLE);
                chartLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WebViewShareActivity.startShare(getActivity(), "八强对阵表", chartUrl,
                                match.getName(), match.getName() + "正在火热进行中，快去随身炉石传说查看吧。", null);
                    }
                });
            }
            LinearLayout liveLayout = (LinearLayout) headerView
                    .findViewById(R.id.match_open_schedule_live_layout);
            if (!TextHelper.isBlank(live_url)) {
                liveLayout.setVisibility(View.VISIBLE);
                liveLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playVideo(live_url);
                    }
                });
            }

            matchListLayout = (LinearLayout) headerView
                    .findViewById(R.id.match_open_schedule_match_list_layout);
            zhanqiMatchLayout = (LinearLayout) headerView
                    .findViewById(R.id.match_open_schedule_match_zhanqi_layout);

            // The player section is shown and wired only when there is at least one player row;
            // otherwise the header leaves it at its layout default.
            if (list.size() > 0) {
                matchListLayout.setVisibility(View.VISIBLE);

                final ImageView groupImage = (ImageView) headerView
                        .findViewById(R.id.match_schedule_group_image);
                RelativeLayout groupTitle = (RelativeLayout) headerView
                        .findViewById(R.id.match_schedule_group_title);
                // Applies the stored state so a rebuilt header matches what the user last chose.
                if (isLayoutExpanded) {
                    groupImage.setImageResource(R.drawable.icon_achievement_tag_arrow_done_up);
                    zhanqiMatchLayout.setVisibility(View.VISIBLE);
                } else {
                    groupImage.setImageResource(R.drawable.icon_achievement_tag_arrow_done_down);
                    zhanqiMatchLayout.setVisibility(View.GONE);
                }

                groupTitle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Decides from the value before flipping it, so each tap swaps the arrow
                        // icon and visibility together.
                        if (!isLayoutExpanded) {
                            groupImage.setImageResource(R.drawable.icon_achievement_tag_arrow_done_up);
                            zhanqiMatchLayout.setVisibility(View.VISIBLE);
                        } else {
                            groupImage.setImageResource(R.drawable.icon_achievement_tag_arrow_done_down);
                            zhanqiMatchLayout.setVisibility(View.GONE);
                        }
                        isLayoutExpanded = !isLayoutExpanded;
                    }
                });
                fillZhanqiMatches();
            }


            expandableListView.addHeaderView(headerView);
        }

        /**
         * Also called by the broadcast receiver, which may fire before any header exists, so it
         * returns when the row container or list is missing. It clears the container first so
         * repeated calls do not duplicate rows.
         */
        private void fillZhanqiMatches() {
            if (zhanqiMatchLayout == null || zhanqiMatches == null) {
                return;
            }
            zhanqiMatchLayout.removeAllViews();

            int size = zhanqiMatches.size();
            int index = 0;
            for (final MatchScheduleChildZhanQi child : zhanqiMatches) {
                View v = inflater.inflate(R.layout.match_schedule_expandable_children_zhanqi, null);
                ImageView avatar = (ImageView) v.findViewById(R.id.match_zhanqi_avatar);
                TextView scoreText = (TextView) v.findViewById(R.id.match_zhanqi_score);
                // A blank score leaves the layout's default text; otherwise a unit suffix is added
                // to the score.
                if (!TextHelper.isBlank(child.getScore())) {
                    scoreText.setText(child.getScore() + "分");
                }
                // Without a player object, the avatar, click handler and name are all left at the
                // inflated defaults.
                if (child.getPlayer() != null) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(child.getPlayer().getAvatar(),
                            avatar, defaultHeadOptions);
                    if (!TextHelper.isBlank(child.getPlayer().getPlayerId())) {
                        // Opens player details only when an id exists; otherwise any click handler
                        // is cleared.
                        avatar.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MatchPlayerDetailActivity.startWithPlayer(v.getContext(), child.getPlayer().getPlayerId(), child.getPlayer().getName());
                            }
                        });
                    } else {
                        avatar.setOnClickListener(null);
                    }

                    TextView nameText = (TextView) v.findViewById(R.id.match_zhanqi_name);
                    nameText.setText(child.getPlayer().getName());
                }

                ImageView champion = (ImageView) v.findViewById(R.id.match_zhanqi_champion);
                // With three rows, row 0 gets the champion marker when the event has ended and row
                // 2 loses its separator line; a single row can get both.
                if (index == 0 && isEnd) {
                    champion.setVisibility(View.VISIBLE);
                }

                if (index == size - 1) {
                    ImageView line = (ImageView) v.findViewById(R.id.match_zhanqi_line);
                    line.setVisibility(View.GONE);
                }

                zhanqiMatchLayout.addView(v);
                index++;
            }
        }

        /**
         * Collapses every round and then opens the given one; does nothing before the list view
         * exists, and position must be a valid group index.
         */
        public void expandRound(int position){
            if(expandableListView!=null){
                for (int i = 0; i < roundNames.size(); i++) {
                    expandableListView.collapseGroup(i);
                }
                expandableListView.expandGroup(position);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The cast requires the host to be MatchOpenTournamentActivity2, whose match and title
            // view this fragment uses.
            activity = (MatchOpenTournamentActivity2) getActivity();
            this.match = activity.match;
            // The lists are allocated before initViews and loadSchedule because parsing and the
            // adapter work on them.
            roundNames = new ArrayList<String>();
            roundDetails = new ArrayList<List<MatchRoundDetail>>();
            zhanqiMatches = new ArrayList<MatchScheduleChildZhanQi>();
            errorLayout = (LinearLayout) rootView.findViewById(R.id.error_layout_top);
            errorLayout.setOnClickListener(this);
            errorTitle = (TextView) rootView.findViewById(R.id.error_layout_title);
            errorTitle.setText(R.string.error_try_again);
            defaultHeadOptions = ImageLoader.getRoundedOptions(R.drawable.bg_general_head_default_2);
            avatarOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

            initViews();
            registerRefreshReceiver();
            loadSchedule();
        }

        @Override
        public void onClick(View v) {
            // Only the error layout is handled; tapping it reruns the whole load.
            if (v.getId() == R.id.error_layout_top) {
                loadSchedule();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Kept for inflating header and row layouts later in parseSchedule and
            // fillZhanqiMatches.
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.match_opentournament_schedule_fragment, container,
                    false);
            loadingHelper = new LoadingIndicator(rootView);
            return rootView;
        }

        @Override
        public void onDestroyView() {
            if (refreshReceiver != null) {
                // Pairs with the registration in onActivityCreated; the null check covers a view
                // torn down before registration.
                getActivity().unregisterReceiver(refreshReceiver);
            }
            super.onDestroyView();
        }

        /**
         * Also public so the host can trigger a reload. It resets the time fields and the change
         * flag, hides the error, list and introduction views, shows the loading indicator and
         * issues a GET.
         */
        public void loadSchedule() {
            if (destroyed) {
                return;
            }
            if (match == null) {
                return;
            }
            applyStartTime = "";
            applyEndTime = "";
            applyStateChanged = false;
            gameStartTime = "";
            gameEndTime = "";
            errorLayout.setVisibility(View.GONE);
            scheduleListView.setVisibility(View.GONE);
            introductionLayout.setVisibility(View.GONE);
            loadingHelper.show();
            // String.replace swaps every "*" in the template for the match id, so a template with
            // one "*" and id "15" has that "*" replaced by "15".
            NetUtils.get(scheduleUrlTemplate.replace("*", match.getId()), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int status, Header[] headers, byte[] arg2) {
                    String result = new String(arg2);
                    // Clearing here, only on success, means a failed request leaves the previous
                    // rounds in memory.
                    roundNames.clear();
                    roundDetails.clear();
                    parseSchedule(result);
                    // Both pull views are completed, since either one could have started this
                    // load.
                    pullScrollView.onPullDownRefreshComplete();
                    scheduleListView.onPullDownRefreshComplete();
                    loadingHelper.hide();
                }

                @Override
                public void onFailure(int paramInt, Header[] paramArrayOfHeader, byte[] paramArrayOfByte, Throwable paramThrowable) {
                    // The list was hidden when the load began, so a failure leaves only the error
                    // layout and a toast.
                    errorLayout.setVisibility(View.VISIBLE);
                    scheduleListView.onPullDownRefreshComplete();
                    pullScrollView.onPullDownRefreshComplete();
                    loadingHelper.hide();
                    Toaster.showResource(getActivity(), R.string.net_error_refresh);
                }

            });
        }

        /**
         * On its action it redraws the player rows from the current list without a network
         * request.
         */
        public class MatchRefreshReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("match_refresh_subscibe_boastcast")) {
                    fillZhanqiMatches();
                }
            }
        }

}
