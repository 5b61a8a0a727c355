/*
 * Shows a pull-to-refresh list of tournaments. It loads either the general tournament list or,
 * when the fragment was created with a non-null "from" argument, the current session's own
 * tournaments. onCreate reads that argument, onCreateView inflates the layout, and
 * onActivityCreated wires the views, builds the adapter on matchList and starts the first load.
 * Each load, whether the first or from a pull-down, rebuilds matchList from the response's
 * respData array and refreshes the adapter. A tapped row opens one of two detail screens, chosen
 * by its baconEvent flag.
 */
package com.netease.hearthstoneapp.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.config.loading.LoadingIndicator;
import app.config.login.LoginStatus;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.adapter.MatchListAdapter2;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.util2.AnalyticsTracker;
import app.util2.NetUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchPlugFragment extends NeFragment implements View.OnClickListener {
    private View rootView;
    private LoadingIndicator loadingHelper;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private MatchListAdapter2 adapter;
    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    /**
     * Created once in onActivityCreated and passed to the adapter as the same instance. Loads
     * change it in place, so notifyDataSetChanged is enough to redraw it.
     */
    private List<MatchList> matchList;
    /**
     * Value of the "from" argument. Null selects the general list and the official analytics tags;
     * any non-null value selects the player's own list.
     */
    private String source;
    private String requestUrl;

    /**
     * Hides the error and empty layouts before each request so neither stays on screen from an
     * earlier load. The URL is rebuilt on every call, so a session id obtained later is used by
     * the next refresh.
     */
    private void loadMatches() {
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        if (source == null) {
            requestUrl = ApiUrls.TOURNAMENT_LIST_URL;
        } else {
            requestUrl = ApiUrls.TOURNAMENT_PLAYER_LIST_URL + LoginStatus.getSessionId();
        }
        NetUtils.get(requestUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonStr = new String(responseBody);
                // The list is cleared only once a response has arrived. Parsing then appends to
                // it, so a body that fails to parse leaves only the entries added before the
                // error.
                matchList.clear();
                parseMatches(jsonStr);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadingHelper.hide();
                pullRefreshList.onPullDownRefreshComplete();
                // An empty result shows the empty layout, not the error layout. For example, a
                // respData array of length 0 ends here with the empty layout visible.
                if (matchList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the earlier entries stay on screen. The error layout appears only
                // when there is nothing to show, such as a failed first load.
                if (matchList.size() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                loadingHelper.hide();
                pullRefreshList.onPullDownRefreshComplete();
                Toaster.showResource(getActivity(), R.string.net_error_refresh);
            }
        });
    }

    /**
     * Appends one MatchList per element of respData. Missing strings become empty strings and
     * missing booleans become false. A JSONException, for example when respData is absent, is
     * printed and ends the loop, keeping the entries already added.
     */
    private void parseMatches(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray arr = jsonObject.getJSONArray("respData");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject opt = (JSONObject) arr.opt(i);
                MatchList match = new MatchList();
                match.setId(opt.optString("eventId"));
                match.setName(opt.optString("name"));
                match.setCover_Img_url(opt.optString("poster"));
                match.setState(opt.optString("state"));
                match.setBaconEvent(opt.optBoolean("baconEvent"));
                match.setPause(opt.optBoolean("pause"));
                JSONObject schedule = opt.optJSONObject("schedule");
                // schedule and eventRule are optional. When either is absent, the matching times
                // or game mode keep whatever MatchList starts with; an eventRule without gameMode
                // gives 0.
                if (schedule != null) {
                    match.setTime_start(schedule.optString("beginDate"));
                    match.setTime_end(schedule.optString("endDate"));
                }
                JSONObject eventRule = opt.optJSONObject("eventRule");
                if (eventRule != null) {
                    int gameMode = eventRule.optInt("gameMode");
                    match.setGameMode(gameMode);
                }
                matchList.add(match);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        // Only pull-down refresh does anything. Pull-up loading is turned off in
        // onActivityCreated, so the pull-up callback stays empty.
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadMatches();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is used directly as an index into matchList, which relies on
                // each row matching one entry.
                MatchList matchList1 = matchList.get(i);
                if (!matchList1.isBaconEvent()) {
                    MatchPlugDetailActivity.start(getContext(), matchList1);
                } else {
                    MatchPlugZhanQiDetailActivity.launch(getContext(), matchList1);
                }

                // The analytics tag names the list the tap came from, followed by the event's
                // name.
                if (source != null) {
                    AnalyticsTracker.trackEvent2("P5_click_我的赛事_" + matchList1.getName());
                } else {
                    AnalyticsTracker.trackEvent2("P4_click_官方插件赛事_" + matchList1.getName());
                }
            }
        });
    }

    /**
     * Visual setup only: the list fills its parent, has 10dp top and 13dp bottom padding, a
     * transparent selector and cache hint, and no scroll bar.
     */
    private void styleListView(ListView listView) {
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));// 设置拖动背景色
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setDivider(null); // 分割线
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setPadding(0, ViewUtils.dpToPx(10.0F), 0, ViewUtils.dpToPx(13.0F)); // 配置距离四周的宽度
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(ViewUtils.dpToPx(13.0F));// 配置分割线高度
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);// 滑动列表时内容可绘制到内边距区域
        listView.setClipChildren(false);
    }

    /**
     * Runs after onCreateView, so rootView is already set. matchList must exist before the adapter
     * is built because the adapter keeps that instance. The loading indicator shown here is hidden
     * by either load callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingHelper = new LoadingIndicator(rootView);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.match_error_layout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_mine_error);
        pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.lv_all_match_list);
        // Pull-down is enabled, but pull-up and scroll loading are disabled, because every load
        // replaces the whole list.
        pullRefreshList.setPullRefreshEnabled(true);
        pullRefreshList.setPullLoadEnabled(false);
        pullRefreshList.setScrollLoadEnabled(false);
        matchList = new ArrayList<>();
        listView = pullRefreshList.getRefreshableView();
        styleListView(listView);

        adapter = new MatchListAdapter2(matchList, getActivity());
        listView.setAdapter(adapter);
        setListeners();
        loadingHelper.show();
        loadMatches();
    }

    /**
     * Acts only on the title bar's right view, opening player search; this class attaches no
     * listener to it.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mian_title_bar_right_view) {
            AnalyticsTracker.trackEvent2("P4_click_搜选手");
            MatchSearchActivity.launch(view.getContext());
        }
    }

    /**
     * Without an arguments bundle, source stays null and the general tournament list is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            source = bundle.getString("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mian_match, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The page view is tracked only for the general list.
     */
    @Override
    public void onResume() {
        if (source == null) {
            AnalyticsTracker.trackEvent2("P4_page_官方插件赛事");
        }
        super.onResume();
    }

}
