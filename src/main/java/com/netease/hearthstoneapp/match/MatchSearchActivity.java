/*
 * Lets the user search matches by player name and shows the results as a grouped list whose groups
 * stay expanded. A tap on the search button trims the input, and searchPlayers puts it into the
 * search URL and issues an asynchronous GET. On success, parseSearchResult refills the groupTitles
 * and groupChildren lists in place; the adapter is then notified and every group is expanded.
 * onCreate must create those lists before initViews, because the adapter is built with them. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, redraws the rows when
 * the subscribe-refresh action arrives.
 */
package com.netease.hearthstoneapp.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.config.loading.LoadingIndicator;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.adapter.MatchScheduleAdapter;
import com.netease.hearthstoneapp.match.bean.MatchScheduleChild;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshExpandableListView;
import com.netease.ssapp.resource.pullrefresh.widget.RefreshableExpandableListView;

import app.util2.AnalyticsTracker;
import app.text.util.StringUtils2;
import app.util2.DateUtils;
import app.util2.NetUtils;
import app.util2.TextHelper;
import app.util2.Toaster;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MatchSearchActivity extends NeActivity implements View.OnClickListener {
	private EditText searchEdit;
	private PullToRefreshExpandableListView pullListView;
	private RefreshableExpandableListView expandableListView;
	private MatchScheduleAdapter scheduleAdapter;
	/**
	 * Parallel to groupChildren: index i of both lists describes the same group. Both lists are
	 * handed to the adapter in initViews and afterwards are only cleared and refilled, never
	 * reassigned.
	 */
	private List<String> groupTitles;
	private List<List<MatchScheduleChild>> groupChildren;
	private LoadingIndicator loadingView;
	private RefreshReceiver refreshReceiver;
	/**
	 * Template URL in which every "*" is replaced by the URL-encoded player name.
	 */
	private String searchUrl = ApiUrls.SEARCH_URL;

	private void searchPlayers(String player) {
		loadingView.show();
		// String.replace substitutes every occurrence, so a template with two "*" would get the
		// name twice.
		String url = searchUrl.replace("*", StringUtils2.urlEncode(player));
		NetUtils.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failure leaves the previous results in the lists and on screen. Only the pull
				// state and the loading indicator are reset.
				pullListView.onRefreshComplete();
				loadingView.hide();
				Toaster.showText(getApplicationContext(), "网络异常，请检查网络");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// Decodes the body with the platform default charset.
				String json = new String(response);
				// Parsing must finish before the notify, because it mutates the same lists the
				// adapter reads.
				parseSearchResult(json);
				scheduleAdapter.notifyDataSetChanged();
				// Expands every group after the notify, since group header clicks are consumed and
				// the user cannot open them.
				for (int i = 0; i < groupTitles.size(); i++) {
					expandableListView.expandGroup(i);
				}
				pullListView.onRefreshComplete();
				loadingView.hide();
			}
		});
	}

	/**
	 * Must be paired with the unregister in onDestroy, or the activity's receiver stays registered
	 * after it is destroyed.
	 */
	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("match_refresh_subscibe_boastcast");
		refreshReceiver = new RefreshReceiver();
		getActivity().registerReceiver(refreshReceiver, filter);
	}

	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("match_refresh_subscibe_boastcast")
					&& scheduleAdapter != null) {
				// Only redraws existing rows so that state changed elsewhere shows up here. It
				// does not re-run the search.
				scheduleAdapter.notifyDataSetChanged();
			}
		}

	}

	private void initViews() {
		// The indicator is attached to the window's decor view and is shown and hidden around each
		// request.
		loadingView = new LoadingIndicator(getWindow().getDecorView(), true);

		TextView title = (TextView) findViewById(R.id.main_title_bar_title);
		title.setText("搜索选手");
		((TextView) findViewById(R.id.mian_title_bar_left_view)).setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setHint("搜索选手名字");

		((TextView) findViewById(R.id.search_btn)).setOnClickListener(this);

		pullListView = (PullToRefreshExpandableListView) findViewById(R.id.match_schedule_pull_list);
		// Pull-refresh and both load-more modes are off, so the widget acts as a plain container.
		// The onRefreshComplete calls only reset its state.
		pullListView.setPullRefreshEnabled(false);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(false);

		expandableListView = pullListView.getRefreshableView();
		configureListView(expandableListView);

		// Receives the shared group lists created in onCreate. The arrow is hidden because groups
		// cannot be collapsed here.
		scheduleAdapter = new MatchScheduleAdapter(getActivity(), getApplicationContext(), null, groupTitles, groupChildren);
		scheduleAdapter.setShowArrow(false);
		expandableListView.setAdapter(scheduleAdapter);
		// Child rows get no click handling from this screen.
		expandableListView.setOnChildClickListener(null);
		// groups stay expanded: clicks on a group header are consumed
		expandableListView.setGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int position, long id) {
				return true;
			}
		}, false);

	}

	/**
	 * Clears both lists first, so each search replaces the earlier results. Any JSON error, such
	 * as a missing key or a non-numeric game_time, is caught and printed, leaving the groups
	 * parsed before it.
	 */
	private void parseSearchResult(String json) {
		groupTitles.clear();
		groupChildren.clear();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			// An empty result shows a no-result toast and leaves both lists empty, so the list
			// shows nothing.
			if (jsonArray.length() == 0) {
				Toaster.showText(getApplicationContext(), "未搜索到结果");
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				// A non-object element makes this cast throw, and the catch below ends parsing.
				JSONObject childObj = (JSONObject) jsonArray.opt(i);
				String title = childObj.getString("game_time");
				String name = childObj.getString("game_name");
				String type = childObj.getString("type");
				String id = childObj.getString("flag_id");
				String date = childObj.getString("dateid");
				if (!TextHelper.isBlank(title)) {
					// game_time is a millisecond timestamp held as a string. It is formatted as
					// date plus weekday, e.g. "2015-03-02 Mon"; a blank value is used as it is.
					Date tempData = new Date(Long.valueOf(title));
					title = DateUtils.formatDate(tempData, "yyyy-MM-dd E");
				}
				// Group header text is the date and the game name joined by three spaces.
				groupTitles.add(title + "   " + name);
				ArrayList<MatchScheduleChild> childList = new ArrayList<MatchScheduleChild>();
				// The child list is added before it is filled, so its index matches the title just
				// added. parseMatchList fills it using the group's flag_id, dateid and type.
				groupChildren.add(childList);
				JSONArray matchArray = childObj.getJSONArray("match_list");
				MatchApi.parseMatchList(matchArray, id, date, type,
						childList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the list fill its FrameLayout parent, with no dividers, no group indicator and a
	 * transparent selector and cache hint.
	 */
	private void configureListView(RefreshableExpandableListView view) {
		view.setCacheColorHint(getResources().getColor(R.color.transparent));
		view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		view.setDivider(null);
		view.setChildDivider(null);
		view.setHeaderDividersEnabled(true);
		view.setFooterDividersEnabled(true);
		view.setSelector(R.color.transparent);
		view.setVerticalScrollBarEnabled(false);
		view.setGroupIndicator(null);
	}

	public static void launch(Context context) {
		// A null context is ignored rather than throwing.
		if (context != null) {
			context.startActivity(new Intent(context, MatchSearchActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mian_title_bar_left_view:
			finish();
			break;
		case R.id.search_btn:
			// A blank name after trimming shows a prompt toast and sends no request.
			if (TextHelper.isBlank(TextHelper.getTextTrimmed(searchEdit))) {
				Toaster.showText(getApplicationContext(), "请输入选手名字");
			} else {
				// Hides the soft keyboard so the results are not covered.
				showKeyboard(false);
				String player = TextHelper.getTextTrimmed(searchEdit);
				searchPlayers(player);
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_search_activity);
		// These lists must exist before initViews, which builds the adapter from them.
		groupTitles = new ArrayList<String>();
		groupChildren = new ArrayList<List<MatchScheduleChild>>();
		initViews();
		registerRefreshReceiver();
	}

	@Override
	protected void onDestroy() {
		// Null only if onCreate stopped before registering the receiver.
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Records a page-view analytics event on every resume.
		AnalyticsTracker.trackEvent2("P4_page_搜选手");
		super.onResume();
	}

}
