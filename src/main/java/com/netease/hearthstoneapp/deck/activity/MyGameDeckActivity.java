/*
 * Shows the signed-in user's recent decks, fetched from the server's deck summary endpoint, in a
 * pull-to-refresh list. onCreate builds the views and the shared decks list in initViews, shows
 * the loading indicator and calls loadDecks. loadDecks issues a GET whose callbacks refill the
 * list through parseDecks and notify the adapter, or, on failure, keep what is already shown.
 * Pulling down calls loadDecks again. start5 is the entry point: it checks both login states and
 * may log in on a worker thread before launching the screen.
 */
package com.netease.hearthstoneapp.deck.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.RecentDeck;
import com.netease.hearthstoneapp.deck.adapter.RecentDeckAdapter;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import app.util2.NetUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import ne.sh.utils.commom.base.NeActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.api.UserApi;
import app.account.SessionState;

public class MyGameDeckActivity extends NeActivity implements View.OnClickListener{

	/**
	 * The same instance is passed to the adapter in initViews, and responses refill it in place
	 * with clear and addAll rather than assigning a new list.
	 */
	private List<RecentDeck> decks;
	private RecentDeckAdapter adapter;
	
	private LoadingIndicator loadingView;

	private LinearLayout emptyLayout;
	private PullToRefreshListView refreshListView;

	/**
	 * The session id from LoginStatus is appended to the URL, and both callbacks hide the loading
	 * indicator and end the pull-to-refresh state so the spinner never stays up.
	 */
	private void loadDecks() {
		
		// Logs the endpoint without the session id query.
		Log.v("tags",ServerUrls.hstgcepUrl
				+ "/data/deck/summary");
		
		String url = ServerUrls.hstgcepUrl
				+ "/data/deck/summary?sessionid=" + LoginStatus.getSessionId();
		
		NetUtils.get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// After a failure, decks from an earlier success stay on screen; the empty
						// layout only appears when nothing has been loaded yet, for example when
						// the first request fails.
						if(decks.size()==0){
							emptyLayout.setVisibility(View.VISIBLE);
						}
						loadingView.hide();
						refreshListView.onRefreshComplete();
						Toaster.showResource(getActivity(), R.string.net_error_refresh);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String responseStr = new String(responseBody);
						// Clearing before parsing makes a refresh replace the old decks instead of
						// appending to them.
						decks.clear();
						parseDecks(responseStr);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						loadingView.hide();
						refreshListView.onRefreshComplete();
						emptyLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Reads the status code, then turns the "data" array back into text for Gson and appends the
	 * resulting RecentDeck list to decks. A missing "data" key or malformed JSON throws
	 * JSONException, which is only printed, so decks stays as it was after the clear.
	 */
	private void parseDecks(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			// optString returns an empty string for a missing key, so the equals check below
			// cannot throw on null.
			String scStr = json.optString("sc");

			// expired session: mark as logged out and close the screen
			if (scStr.equals("403")) {
				LoginStatus.setLoggedIn(false);
				this.getActivity().finish();
			}

			JSONArray array = json.getJSONArray("data");
			String data = array.toString();
			Gson gson = new Gson();

			List<RecentDeck> newMatch = gson.fromJson(data,
					new TypeToken<List<RecentDeck>>() {
					}.getType());
			decks.addAll(newMatch);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initViews() {
		((TextView) findViewById(R.id.mian_title_bar_left_view)).setOnClickListener(this);
		((TextView) findViewById(R.id.main_title_bar_title)).setText("我的套牌");
		// The indicator is attached to the window's decor view, so it covers the whole screen.
		loadingView = new LoadingIndicator(getWindow().getDecorView());
		emptyLayout = (LinearLayout) findViewById(R.id.match_error_layout);

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_all_match_list);

		// Only pull-down refresh is enabled, which is why the pull-up callback below is empty.
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(false);

		// Must exist before the adapter is built and before onCreate calls loadDecks, because both
		// callbacks read decks.
		decks = new ArrayList<RecentDeck>();

		ListView listView = refreshListView.getRefreshableView();
		styleListView(listView);

		adapter = new RecentDeckAdapter(decks, getActivity());

		listView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDecks();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	private void styleListView(ListView listView) {
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		listView.setLayoutParams(layoutParams);
		listView.setDivider(null);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// 10dp top and 13dp bottom padding; with clipToPadding false, items scroll into that
		// padding instead of being cut off at it.
		listView.setPadding(0, ViewUtils.dpToPx(10.0F), 0, ViewUtils.dpToPx(13.0F));
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(ViewUtils.dpToPx(0.0F));
		listView.setVerticalScrollBarEnabled(false);
		listView.setClipToPadding(false);
		listView.setClipChildren(false);
	}
	
	/**
	 * A null context is ignored. If SessionState reports no login, the login screen opens instead.
	 * If LoginStatus already holds a login, the screen opens at once. Otherwise
	 * BigDataManager.withAccessToken runs on a new thread and opens the screen only on success;
	 * onFailed does nothing.
	 */
	public static void start5(final Context context){
		if(context == null) return;
		if (!SessionState.loginInfo.isLoggedIn()) {
			UserApi.startLoginActivity();
		} else {
			if (LoginStatus.isLoggedIn()) {
				Intent intent = new Intent(context, MyGameDeckActivity.class);
				context.startActivity(intent);
			} else {
				// log in on a worker thread first, then open the screen
				new Thread(new Runnable() {
					@Override
					public void run() {
						BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {

							@Override
							public void onLoginSuccess() {
								Intent intent = new Intent(context, MyGameDeckActivity.class);
								context.startActivity(intent);
							}

							@Override
							public void onFailed() {
								
							}
						});
					}
				}).start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mian_title_bar_left_view:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_game_deck_activity);
		initViews();
		// Shown before the first request; whichever callback runs hides it.
		loadingView.show();
		loadDecks();

	}
	
	
	
}
