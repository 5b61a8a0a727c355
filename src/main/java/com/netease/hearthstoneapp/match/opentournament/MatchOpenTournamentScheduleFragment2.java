/*
 * Shows an open tournament's schedule: the hosting activity's match id fills the detail URL, the
 * JSON reply is parsed into match rows and rounds of groups, and the result is shown either as an
 * expandable round list with a header of matches or, when there are no matches and no rounds, as a
 * scrolling introduction view. onCreateView inflates the root, onActivityCreated wires the views
 * and registers a broadcast receiver, and then the first load starts. loadSchedule hides every
 * content view and fetches, and bindSchedule then shows exactly one of the list, the introduction
 * or the error layout. Pull-down on either refresh view and a tap on the error layout reload,
 * while the broadcast only redraws match rows from the cached list.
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

import app.config.loading.LoadingIndicator;

import app.util2.ImageLoader;
import app.util2.NetUtils;
import app.util2.TextHelper;
import app.util2.Toaster;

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

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.view.StrokeTextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MatchOpenTournamentScheduleFragment2 extends NeFragment implements View.OnClickListener {
	private View rootView;
	/**
	 * The hosting activity must be a MatchOpenTournamentActivity2, otherwise the cast in
	 * onActivityCreated throws.
	 */
	private MatchOpenTournamentActivity2 activity;
	private PullToRefreshExpandableListView listView;
	private LinearLayout errorLayout;
	private RelativeLayout applyButtonLayout;
	private LinearLayout introductionLayout;
	private TextView applyButton;
	private RefreshableExpandableListView expandableListView;
	private LayoutInflater inflater;
	private List<String> roundNames;
	/**
	 * Parallel to roundNames: entry i holds the groups of round i. Both list objects are handed to
	 * the adapter once and are then only cleared and refilled in place, so the adapter keeps
	 * seeing the current data.
	 */
	private List<List<MatchRoundDetail>> roundDetails;
	/**
	 * Filled by MatchApi.parseMatchList on each successful load and reused by the broadcast
	 * receiver to redraw the header rows without a network call.
	 */
	private List<MatchScheduleChild> matchList;
	private LoadingIndicator loadingView;
	private PullToRefreshScrollView scrollView;
	private ScrollView innerScrollView;
	private View headerView;
	private LinearLayout matchListLayout;
	private MatchList matchInfo;
	private DisplayImageOptions defaultAvatar;
	private DisplayImageOptions imageOptions;
	private TournamentExpandAdapter adapter;
	private ScheduleRefreshReceiver refreshReceiver;
	private TextView errorTitle;
	/**
	 * The time fields are reset to empty at the start of each load and overwritten from the
	 * response; state and applyState are only overwritten, never reset.
	 */
	public String gameStartTime;
	public String gameEndTime;
	public String state;
	public String applyState;
	public String applyStartTime;
	public String applyEndTime;
	/**
	 * True only when a previous non-blank applyState differs from the newly received one; cleared
	 * to false at the start of each load.
	 */
	private boolean applyStateChanged;
	/**
	 * The "*" in this URL is replaced with the match id when the request is built.
	 */
	private String scheduleUrl = ApiUrls.GAME_DETAIL_URL;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MatchOpenTournamentActivity2) this.getActivity();
		// If the activity has no match, loadSchedule does nothing, so the fragment stays on its
		// initial views.
		matchInfo = activity.match;
		roundNames = new ArrayList<String>();
		roundDetails = new ArrayList<List<MatchRoundDetail>>();
		matchList = new ArrayList<MatchScheduleChild>();
		// rootView was set in onCreateView, which runs before this callback.
		errorLayout = (LinearLayout) rootView.findViewById(R.id.error_layout_top);
		errorLayout.setOnClickListener(this);
		errorTitle = (TextView) rootView.findViewById(R.id.error_layout_title);
		errorTitle.setText(R.string.error_try_again);
		defaultAvatar = ImageLoader.getRoundedOptions(R.drawable.bg_general_head_default_2);
		// RGB_565 stores two bytes per pixel instead of four and drops alpha, which lowers memory
		// use for the row images.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Views must be wired before the load, because loadSchedule and its callbacks touch
		// listView, scrollView, introductionLayout and errorLayout.
		initViews();
		registerRefreshReceiver();
		loadSchedule();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the error layout is handled here; a tap on it retries the load.
		case R.id.error_layout_top:
			loadSchedule();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.match_opentournament_schedule_fragment, container, false);
		loadingView = new LoadingIndicator(rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Unregistering here pairs with the registration in onActivityCreated.
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		super.onDestroyView();
	}

	/**
	 * Redraws the match rows from the cached matchList when the subscription broadcast arrives; no
	 * data is fetched.
	 */
	public class ScheduleRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action string must match exactly the one added to the filter in
			// registerRefreshReceiver.
			if (intent.getAction().equals("match_refresh_subscibe_boastcast")) {
				fillMatchList();
			}
		}
	}

	private void configureListView(RefreshableExpandableListView listView) {
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		// -1 is MATCH_PARENT for both width and height.
		listView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		listView.setDivider(null);
		listView.setChildDivider(null);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setSelector(R.color.transparent);
		listView.setVerticalScrollBarEnabled(false);
		listView.setGroupIndicator(null);
	}

	// The apply state is currently not evaluated; the button is always hidden.
	private void hideApplyButton(String applyState) {
		applyButtonLayout.setVisibility(View.GONE);
	}

	// A trailing "?id=" part of the url is passed on separately as the source id.
	private void openVideo(String url) {
		String sourceId = "";
		if (url != null && url.contains("?id=")) {
			// The 4 is the length of "?id=". For "abc?id=42", sourceId becomes "42" and url
			// becomes "abc"; everything after the marker, including any further parameters, goes
			// into sourceId.
			sourceId = url.substring(url.indexOf("?id=") + 4);
			url = url.substring(0, url.indexOf("?id="));
		}
		VideoFullPlayActivity.startLivePlay(getActivity(), url, sourceId, true);
	}

	private void bindSchedule(String response) {
		// The response can arrive after the fragment is marked destroyed, in which case nothing is
		// bound.
		if (destroyed) {
			return;
		}
		try {
			JSONObject dataRoot = new JSONObject(response);
			String gameId = dataRoot.optString("id");
			String matchImage = dataRoot.optString("info_img_url");
			String liveUrl = dataRoot.optString("live_url");
			String matchDescUrl = dataRoot.optString("game_url");
			String gameName = dataRoot.optString("game_name");
			String matchIntro = dataRoot.optString("game_description");
			String tmpApplyState = dataRoot.optString("applyState");
			state = dataRoot.optString("state");
			applyStartTime = dataRoot.optString("applyStartTime");
			applyEndTime = dataRoot.optString("applyEndTime");
			gameStartTime = dataRoot.optString("gameStartTime");
			gameEndTime = dataRoot.optString("gameEndTime");
			// Example: old "1", new "2" sets the flag; old blank (the first load) never sets it;
			// old "1", new "1" leaves it false.
			if (!TextHelper.isBlank(applyState) && !applyState.equals(tmpApplyState)) {
				applyStateChanged = true;
			}
			applyState = tmpApplyState;
			activity.titleView.setText(gameName);
			JSONObject data = dataRoot.optJSONObject("schedule");
			// matchList is cleared here, but roundNames and roundDetails are cleared by the caller
			// in onSuccess; calling this from anywhere else would append duplicate rounds.
			matchList.clear();
			JSONArray mList = data.optJSONArray("match_list");
			MatchApi.parseMatchList(mList, gameId, "", "0", matchList);
			JSONArray roundData = data.optJSONArray("match_round");
			for (int i = 0; i < roundData.length(); i++) {
				// A non-object element makes the cast throw, and a null element throws on
				// optString; both end in the catch and show the error layout.
				JSONObject object = (JSONObject) roundData.opt(i);
				String roundName = object.optString("round_name");
				roundNames.add(roundName);
				// A round without "round_detail" throws at length() and also ends in the error
				// layout.
				JSONArray roundDetail = object.optJSONArray("round_detail");
				List<MatchRoundDetail> details = new ArrayList<MatchRoundDetail>();
				for (int j = 0; j < roundDetail.length(); j++) {
					MatchRoundDetail detail = new MatchRoundDetail();
					JSONObject object2 = (JSONObject) roundDetail.opt(j);
					detail.setGroup_name(object2.optString("group_name"));
					detail.setGroup_intro(object2.optString("group_intro"));
					detail.setGroup_arrangement_url(object2.optString("group_arrangement_url"));
					JSONArray promotePlayers = object2.optJSONArray("group_promote_players");
					List<String> promotePlayersList = new ArrayList<String>();
					// Player arrays are optional and null entries are skipped; each entry
					// contributes only its "name".
					if (promotePlayers != null) {
						for (int k = 0; k < promotePlayers.length(); k++) {
							JSONObject pp = (JSONObject) promotePlayers.opt(k);
							if (pp != null) {
								promotePlayersList.add(pp.optString("name"));
							}
						}
					}
					detail.setGroup_promote_players(promotePlayersList);
					JSONArray seedPlayers = object2.optJSONArray("group_seed_players");
					List<String> seedPlayersList = new ArrayList<String>();
					if (seedPlayers != null) {
						for (int k = 0; k < seedPlayers.length(); k++) {
							JSONObject sp = (JSONObject) seedPlayers.opt(k);
							if (sp != null) {
								seedPlayersList.add(sp.optString("name"));
							}
						}
					}
					detail.setGroup_seed_players(seedPlayersList);
					details.add(detail);
				}
				roundDetails.add(details);
			}
			// Copied into a final local so the click listeners below can capture it.
			final String liveUrlForBinding = liveUrl;
			String matchUrl = data.optString("match_url");
			// If "schedule" or "match_round" is absent, the null value throws above. The catch
			// below then shows the error layout. A missing or empty "match_list" with an empty
			// "match_round" leads to the introduction view.
			if ((mList == null || mList.length() == 0) && roundData.length() == 0) {
				// Removes the placeholder TextView added in initViews, or a previous introduction
				// view, since the ScrollView holds only one child.
				innerScrollView.removeAllViews();
				View innerView = MatchApi.createIntroductionView(getContext(), inflater, "0", matchImage, matchDescUrl, matchIntro);
				RelativeLayout liveLayout = (RelativeLayout) innerView.findViewById(R.id.match_live_layout);
				if (!TextHelper.isBlank(liveUrlForBinding)) {
					liveLayout.setVisibility(View.VISIBLE);
					liveLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openVideo(liveUrlForBinding);
						}
					});
				}
				innerScrollView.addView(innerView);
				// The apply button is hidden on the introduction path only; the list path leaves
				// it as it was.
				hideApplyButton(applyState);
				introductionLayout.setVisibility(View.VISIBLE);
			} else {
				addScheduleHeader(matchUrl, matchImage, liveUrlForBinding, matchDescUrl, matchList);
				// The adapter is created once; later loads only notify it, because it shares the
				// refilled list objects.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new TournamentExpandAdapter(getActivity(), roundNames, roundDetails);
					expandableListView.setAdapter(adapter);
				}
				// With no match rows, only the first round is left open. Example: three rounds
				// collapse groups 0, 1 and 2, and then group 0 is expanded.
				if (matchList.size() == 0 && roundNames.size() > 0) {
					for (int i = 0; i < roundNames.size(); i++) {
						expandableListView.collapseGroup(i);
					}
					expandableListView.expandGroup(0);
				}

				listView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Any JSON, null or cast failure lands here. Lists filled before the failure keep
			// their partial contents until the next load clears them.
			e.printStackTrace();
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	private void addScheduleHeader(String matchUrl, String matchImage, String liveUrl, String detailUrl, List<MatchScheduleChild> matchList) {
		if (expandableListView != null) {
			// The old header is removed first, otherwise every reload would stack another header
			// above the rounds.
			if (headerView != null) {
				expandableListView.removeHeaderView(headerView);
			}
			headerView = inflater.inflate(R.layout.match_open_schedule_listview_headview, null);
			MatchApi.bindHeader(getContext(), headerView, "0", matchImage, detailUrl);
			if (!TextHelper.isBlank(matchUrl)) {
				LinearLayout battleUrlLayout = (LinearLayout) headerView.findViewById(R.id.match_schedule_battle_layout);
				battleUrlLayout.setVisibility(View.VISIBLE);
				battleUrlLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the share web page with a fixed title, the bracket URL, and a
						// share text built from the match name.
						WebViewShareActivity.startShare(getActivity(), "八强对阵表", matchUrl, matchInfo.getName(), matchInfo.getName()
								+ "正在火热进行中，快去随身炉石传说查看吧。", null);
					}
				});
			}
			final LinearLayout liveLayout = (LinearLayout) headerView.findViewById(R.id.match_open_schedule_live_layout);
			if (!TextHelper.isBlank(liveUrl)) {
				liveLayout.setVisibility(View.VISIBLE);
				liveLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openVideo(liveUrl);
					}
				});
			}
			// The field is rebound to the new header's layout so that later broadcasts redraw the
			// rows shown now.
			matchListLayout = (LinearLayout) headerView.findViewById(R.id.match_open_schedule_match_list_layout);
			// With no matches, the layout keeps its XML visibility and no rows are built.
			if (matchList.size() > 0) {
				matchListLayout.setVisibility(View.VISIBLE);
				fillMatchList();
			}
			expandableListView.addHeaderView(headerView);
		}
	}

	private void fillMatchList() {
		// Before the first header exists, matchListLayout is null and a broadcast does nothing.
		if (matchListLayout != null && matchList != null) {
			// Clearing first makes repeated calls rebuild the rows instead of appending
			// duplicates.
			matchListLayout.removeAllViews();
			for (MatchScheduleChild c : matchList) {
				// One inflated row per match, without a parent, then added to the header layout.
				View v = inflater.inflate(R.layout.match_schedule_expandable_children, null);
				ImageView leftTeamAvatar = (ImageView) v.findViewById(R.id.match_left_team_avatar);
				ImageView leftTeamCountry = (ImageView) v.findViewById(R.id.match_left_team_country);
				TextView leftTeamName = (TextView) v.findViewById(R.id.match_left_team_name);
				ImageView rightTeamAvatar = (ImageView) v.findViewById(R.id.match_right_team_avatar);
				ImageView rightTeamCountry = (ImageView) v.findViewById(R.id.match_right_team_country);
				TextView rightTeamName = (TextView) v.findViewById(R.id.match_right_team_name);
				StrokeTextView score = (StrokeTextView) v.findViewById(R.id.match_score);
				TextView timeAndName = (TextView) v.findViewById(R.id.match_begin_time_and_name);
				TextView state = (TextView) v.findViewById(R.id.match_state);
				TextView videoLabel = (TextView) v.findViewById(R.id.match_video_label);
				TextView subscribe = (TextView) v.findViewById(R.id.match_video_subscibe);
				ImageView hotImg = (ImageView) v.findViewById(R.id.match_hot_symbol);
				HorizontalScrollView videoListContainer = (HorizontalScrollView) v.findViewById(R.id.match_video_list_scrollView);
				// MatchApi.bindMatchItem fills every view of the row from the match, the
				// tournament info and the two image option sets.
				MatchApi.bindMatchItem(getActivity(), matchInfo, c, defaultAvatar, imageOptions, leftTeamName, rightTeamName, score, timeAndName, state,
						videoLabel, subscribe, leftTeamAvatar, rightTeamAvatar, leftTeamCountry, rightTeamCountry, hotImg, videoListContainer);
				matchListLayout.addView(v);
			}
		}
	}

	private void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("match_refresh_subscibe_boastcast");
		refreshReceiver = new ScheduleRefreshReceiver();
		// The receiver is registered on the activity, so it must be unregistered there in
		// onDestroyView.
		getActivity().registerReceiver(refreshReceiver, intentFilter);
	}

	private void initViews() {
		listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.match_opentournament_listView);
		// Only pull-down refresh is enabled; pull-up and scroll loading stay off, matching the
		// empty onPullUpToRefresh handlers.
		listView.setPullRefreshEnabled(true);
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(false);
		expandableListView = listView.getRefreshableView();
		configureListView(expandableListView);
		applyButtonLayout = (RelativeLayout) rootView.findViewById(R.id.match_opentournament_apply_btn_layout);
		applyButton = (TextView) rootView.findViewById(R.id.match_opentournament_apply_btn);
		applyButton.setOnClickListener(this);
		introductionLayout = (LinearLayout) rootView.findViewById(R.id.match_opentournament_introduction_layout);
		scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.match_opentournament_scrollView);
		innerScrollView = scrollView.getRefreshableView();
		innerScrollView.setVerticalScrollBarEnabled(false);
		innerScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
		innerScrollView.setLayoutParams(lp);
		// Placeholder child so the ScrollView is not empty before the first introduction view
		// replaces it.
		innerScrollView.addView(new TextView(getContext()));
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshableExpandableListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RefreshableExpandableListView> refreshView) {
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RefreshableExpandableListView> refreshView) {
				loadSchedule();
			}
		});
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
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

	public void loadSchedule() {
		if (destroyed) {
			return;
		}
		// Without matchInfo there is no id for the URL, so no request is made and the views stay
		// unchanged.
		if (matchInfo != null) {
			applyStartTime = "";
			applyEndTime = "";
			// state and applyState are deliberately left as they were, so bindSchedule can compare
			// the new applyState with the previous one.
			applyStateChanged = false;
			gameStartTime = "";
			gameEndTime = "";
			errorLayout.setVisibility(View.GONE);
			// All content views are hidden during the request; the callbacks show the error
			// layout, or bindSchedule shows one of the others.
			listView.setVisibility(View.GONE);
			introductionLayout.setVisibility(View.GONE);
			loadingView.show();
			NetUtils.get(scheduleUrl.replace("*", matchInfo.getId()), new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					errorLayout.setVisibility(View.VISIBLE);
					// Both refresh views are completed because either one may have started the
					// load.
					listView.onPullDownRefreshComplete();
					scrollView.onPullDownRefreshComplete();
					loadingView.hide();
					Toaster.showResource(getActivity(), R.string.net_error_refresh);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Decoded with the platform default charset.
					String response = new String(responseBody);
					// Cleared here, before binding, because bindSchedule only appends rounds.
					roundNames.clear();
					roundDetails.clear();
					bindSchedule(response);
					scrollView.onPullDownRefreshComplete();
					listView.onPullDownRefreshComplete();
					loadingView.hide();
				}
			});
		}
	}

	/**
	 * Collapses every round and then opens the one at index, which must be a valid group position
	 * of the current adapter.
	 */
	public void expandRound(int index) {
		if (expandableListView != null) {
			for (int i = 0; i < roundNames.size(); i++) {
				expandableListView.collapseGroup(i);
			}
			expandableListView.expandGroup(index);
		}
	}
}
