/*
 * Shows a pull-to-refresh list of matches under a notice banner and opens a match's detail screen
 * on tap. The "from" argument picks the mode: absent means all matches plus the notice; present
 * means the matches applied to by the current session, with no notice request. onActivityCreated
 * wires the views and fires loadNews and loadMatches, and each pull-down fires both again. Network
 * callbacks refill the matches list, which the adapter shares, and toggle the empty and error
 * layouts. A tap reads the column key saved by MatchBaseActivity and passes it to the detail
 * activity picked by the match type.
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
import android.widget.TextView;

import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginStatus;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.adapter.MatchListAdapter;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.opentournament.MatchOpenTournamentActivity2;
import com.netease.hearthstoneapp.match.superleague.MatchSuperLeagueActivity2;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.util2.AnalyticsTracker;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.PrefStore;
import app.util2.ViewUtils;
import app.util2.NetUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchFragment extends NeFragment implements View.OnClickListener {
    public static final String idParam = "?id=";
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private MatchListAdapter adapter;
    private List<MatchList> matches;
    private String requestUrl;
    private LoadingIndicator loadingHelper;
    private LinearLayout newsLayout;
    private TextView newsText;
    private TextView newsTextSecondary;
    /**
     * Last notice shown; a fresh notice is compared with it so an unchanged text does not restart
     * the two-view swap on every refresh.
     */
    private String lastNews_ = "";

    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;

    private String from;
    private TextView headerView;
    private View rootView;

    /**
     * Runs 3000 ms after a changed notice: hides the secondary view and puts the text into the
     * primary, marquee-selected view. Example: notice "A" arrives, the secondary view shows "A",
     * and 3 s later the primary view shows "A".
     */
    private Runnable hideNewsTask = new Runnable() {
        @Override
        public void run() {
            newsText.setVisibility(View.VISIBLE);
            newsTextSecondary.setVisibility(View.GONE);
            newsText.setText(lastNews_);
        }
    };

    private void loadMatches() {
        // Both status layouts are hidden before each request so a stale error or empty state does
        // not stay up during a refresh.
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        if (from == null) {
            requestUrl = ApiUrls.GAME_LIST_URL;
        } else {
            requestUrl = ApiUrls.APPLIED_GAME_LIST_URL + LoginStatus.getSessionId();
        }

        NetUtils.get(requestUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resultStr = new String(responseBody);
                // The list is replaced, not appended to; the adapter was built on this same list
                // instance, so notifyDataSetChanged is enough to redraw it.
                matches.clear();
                parseMatches(resultStr);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadingHelper.hide();
                refreshListView.onRefreshComplete();

                // Also reached when the body was not valid JSON, because parseMatches swallows the
                // exception and adds nothing.
                if (matches.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Old rows are kept on failure; the error layout appears only when nothing is
                // listed, so a failed refresh of a filled list shows only the toast.
                if (matches.size() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                }

                loadingHelper.hide();
                refreshListView.onRefreshComplete();
                Toaster.showResource(getActivity(), R.string.net_error_refresh);
            }
        });
    }

    private void loadNews() {
        // Notices are requested only in all-matches mode; in applied mode the banner and header
        // are never touched here.
        if (from == null) {
            NetUtils.get(ServerUrls.hstgcepUrl + "/proxy/action/gold/notice/get", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String resultStr = new String(responseBody);
                    // Banner hidden and spacer header collapsed first; they come back only for
                    // non-blank content. While visible the header is 42 dp, so the first row moves
                    // with the banner.
                    newsLayout.setVisibility(View.GONE);
                    headerView.setHeight(0);
                    try {
                        JSONObject data = new JSONObject(resultStr).optJSONObject("data");
                        if (data != null) {
                            String content = data.optString("content");
                            if (!TextHelper.isBlank(content)) {
                                newsLayout.setVisibility(View.VISIBLE);
                                newsText.setSelected(true);
                                headerView.setHeight(ViewUtils.dpToPx(42.0F));
                                // Only a changed notice starts the swap; removing pending
                                // callbacks first leaves one task, so the primary view is restored
                                // 3 s after the latest change.
                                if (!lastNews_.equals(content)) {
                                    lastNews_ = content;
                                    newsText.setVisibility(View.GONE);
                                    newsTextSecondary.setVisibility(View.VISIBLE);
                                    newsTextSecondary.setText(content);
                                    newsText.removeCallbacks(hideNewsTask);
                                    newsText.postDelayed(hideNewsTask, 3000);
                                }
                            } else {
                                newsLayout.setVisibility(View.GONE);
                            }
                        } else {
                            newsLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        newsLayout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    newsLayout.setVisibility(View.GONE);
                    headerView.setHeight(0);
                }
            });
        }
    }

    /**
     * Appends one MatchList per element of "games". getString throws for a missing required field,
     * which ends the loop: earlier items stay, later ones are dropped. "product" is optional and
     * read with optString, so it becomes empty when absent.
     */
    private void parseMatches(String resultStr) {
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            JSONArray array = jsonObject.getJSONArray("games");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.opt(i);
                MatchList m = new MatchList();
                m.setId(obj.getString("id"));
                m.setType(obj.getString("type"));
                m.setName(obj.getString("name"));
                m.setTime_start(obj.getString("time_start"));
                m.setTime_end(obj.getString("time_end"));
                m.setCover_Img_url(obj.getString("cover_Img_url"));
                m.setState_name(obj.getString("state_name"));
                m.setState(obj.getString("state"));
                m.setProduct(obj.optString("product"));

                matches.add(m);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void setListeners() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // In applied mode loadNews does nothing, so only the list reloads.
                loadNews();
                loadMatches();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // position 0 is the header view
                int realPos = pos - 1;
                // A tap on the header gives realPos -1 and is ignored; the first match row at pos
                // 1 maps to index 0.
                if (realPos >= 0) {
                    MatchList match = matches.get(realPos);
                    String type = match.getType();
                    String columnType = PrefStore.getString("match_columns_type_save");
                    // The stored value "-1" is turned into null before it is passed to the detail
                    // activity.
                    if (columnType.equals("-1")) {
                        columnType = null;
                    }

                    // Type "0" opens the open-tournament screen and "1" the super-league one; any
                    // other type opens nothing but is still tracked below.
                    if (type.equals("0")) {
                        MatchOpenTournamentActivity2.start(getActivity(), match, columnType);
                    } else if (type.equals("1")) {
                        MatchSuperLeagueActivity2.launch(getActivity(), match, columnType, null);
                    }

                    // The analytics event name depends on the mode set by "from".
                    if (from != null) {
                        AnalyticsTracker.trackEvent2("P5_click_我的赛事_" + match.getName());
                    } else {
                        AnalyticsTracker.trackEvent2("P4_click_" + match.getName());
                    }
                }
            }
        });
    }

    /**
     * Rows get a 13 dp gap through the divider height with no divider drawable, plus 13 dp bottom
     * padding. clipToPadding is off, so rows scroll through that padding instead of being cut at
     * it.
     */
    private void styleListView(ListView listView) {
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setPadding(0, ViewUtils.dpToPx(0.0F),
                0, ViewUtils.dpToPx(13.0F));
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(ViewUtils.dpToPx(13.0F));
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        listView.setClipChildren(false);
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        loadingHelper = new LoadingIndicator(rootView);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.match_error_layout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.match_plug_mine_error);
        refreshListView = ((PullToRefreshListView) this.rootView.findViewById(R.id.lv_all_match_list));
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);

        // The list must exist before the adapter is created, because the adapter keeps this same
        // instance.
        matches = new ArrayList<MatchList>();

        listView = refreshListView.getRefreshableView();
        styleListView(listView);

        headerView = new TextView(getContext());
        // The header is added before setAdapter; older Android versions reject addHeaderView after
        // an adapter is set.
        listView.addHeaderView(headerView);

        newsLayout = (LinearLayout) this.rootView.findViewById(R.id.match_list_news_layout);
        newsText =(TextView) this.rootView.findViewById(R.id.match_list_news_tv);
        newsText.setSelected(true);
        newsTextSecondary =(TextView) this.rootView.findViewById(R.id.match_list_news_tv2);
        adapter = new MatchListAdapter(matches, getActivity());
        listView.setAdapter(adapter);
        setListeners();
        loadNews();
        // The full-screen indicator is shown only for this first load; pull refreshes use the
        // pull-to-refresh spinner, and both callbacks hide it.
        loadingHelper.show();
        loadMatches();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right view is handled: the tap is tracked and player search opens.
        if (v.getId() == R.id.mian_title_bar_right_view) {
            AnalyticsTracker.trackEvent2("P4_click_搜选手");
            MatchSearchActivity.launch(v.getContext());
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        Bundle localBundle = getArguments();
        // Missing arguments or a missing key both leave from null, which selects all-matches mode.
        if (localBundle != null)
            from = localBundle.getString("from");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        rootView = inflater.inflate(R.layout.fragment_mian_match, paramViewGroup, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The page-view event is sent only in all-matches mode.
        if (from == null) {
            AnalyticsTracker.trackEvent2("P4_page_电竞赛事");
        }
        super.onResume();
    }
}
