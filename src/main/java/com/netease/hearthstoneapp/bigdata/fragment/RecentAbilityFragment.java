/*
 * Shows the signed-in player's deck summary and a paged list of recent match records fetched over
 * HTTP, with hero and mode filters and an offline fallback. onCreateView inflates the root, then
 * onActivityCreated builds the filter chips, the list header and the adapter before calling
 * refreshData, which makes sure a login token exists and then starts loadDeckSummary and
 * loadMatchRecords. Each response is parsed by populateDeckList or appendMatchRecords, which also
 * store the raw JSON in PrefStore so the screen can be rebuilt without a network. Filter state
 * lives in four string fields: tapping a cell in the adapter sets them, tapping a chip clears
 * them, and either change reloads from the first page.
 */
package com.netease.hearthstoneapp.bigdata.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.activity.RecentDeckDetailWebActivity;
import com.netease.hearthstoneapp.bigdata.bean.RecentAbility;
import com.netease.hearthstoneapp.bigdata.bean.RecentDeck;
import com.netease.hearthstoneapp.bigdata.adapter.RecentAbilityAdapter;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.util2.AnalyticsTracker;
import app.util2.NetUtils;
import app.util2.PrefStore;
import app.util2.Toaster;
import app.util2.ViewUtils;

import app.account.SessionState;
import app.net.api.UserApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONObject;

public class RecentAbilityFragment extends NeFragment {

    /**
     * PrefStore key holding the raw JSON of the first match-record page; it is written only when
     * lastGameId is 0 and read back when offline.
     */
    public static final String RECENT_ABILITY_RECORD_FLAG = "big_data_recent_ability_record_flag";
    /**
     * PrefStore key holding the raw JSON of the last deck summary parsed by populateDeckList.
     */
    public static final String MY_DECK_RECORD_FLAG = "big_data_my_deck_record_flag";
    private View rootView;
    private LoadingIndicator loadingHelper;
    private LinearLayout deckListLayout;
    private PullToRefreshListView pullListView;
    private ListView listView;

    private LinearLayout filterListLayout;
    private TextView headerFilterMyHeroView;
    private TextView headerFilterOpHeroView;
    private TextView headerFilterTypeView;

    private LinearLayout suspendFilterLayout;
    private TextView suspendFilterMyHeroView;
    private TextView suspendFilterOpHeroView;
    private TextView suspendFilterTypeView;

    private ImageView deckEmptyView;
    /**
     * Parsed decks; populateDeckList builds one row per entry of the whole list, so callers must
     * clear it (and deckListLayout) before a fresh parse to avoid duplicate rows.
     */
    private List<RecentDeck> decks;

    /**
     * The same list instance is handed to the adapter at construction and refilled in place, then
     * pushed again through changeData.
     */
    private List<RecentAbility> abilities;
    private RecentAbilityAdapter abilityAdapter;
    private View headerView;

    /**
     * True once a reset load returned at least one record; the scroll listener only swaps between
     * the header and floating filter rows while this is set.
     */
    private boolean hasRecords;
    /**
     * Sent as the size query parameter of each match-record request.
     */
    private int pageSize = 20;
    /**
     * Paging cursor: 0 means the first page, otherwise the gameId of the last record received,
     * sent as startGameId.
     */
    private long lastGameId = 0;

    /**
     * An empty string means "no filter"; the empty value is still placed in the request URL as an
     * empty parameter.
     */
    private String filterMyHeroId = "";
    private String filterOpHeroId = "";
    private String filterGameType = "";
    private String filterFormatType = "";

    /**
     * Floating copies of the three filter chips, shown while the list header is scrolled away.
     * Each chip clears its filter, hides both itself and its header twin so the two rows stay in
     * sync, and reloads from the first page.
     */
    private void initSuspendFilters() {
        suspendFilterLayout = rootView.findViewById(R.id.recent_ability_filter_suspend_layout);
        suspendFilterMyHeroView = rootView.findViewById(R.id.recent_ability_suspend_filter_myHero);
        suspendFilterMyHeroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMyHeroId = "";
                headerFilterMyHeroView.setVisibility(View.GONE);
                suspendFilterMyHeroView.setVisibility(View.GONE);
                loadMatchRecords(true);
            }
        });
        suspendFilterOpHeroView = rootView.findViewById(R.id.recent_ability_suspend_filter_opHero);
        suspendFilterOpHeroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterOpHeroId = "";
                headerFilterOpHeroView.setVisibility(View.GONE);
                suspendFilterOpHeroView.setVisibility(View.GONE);
                loadMatchRecords(true);
            }
        });
        suspendFilterTypeView = rootView.findViewById(R.id.recent_ability_suspend_filter_type);
        suspendFilterTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterGameType = "";
                filterFormatType = "";
                headerFilterTypeView.setVisibility(View.GONE);
                suspendFilterTypeView.setVisibility(View.GONE);
                loadMatchRecords(true);
            }
        });
    }

    /**
     * Builds the list header (deck strip plus in-header filter chips), configures the
     * pull-to-refresh list and wires the adapter's filter callbacks. initSuspendFilters must run
     * first because these handlers and the scroll listener touch the floating chips.
     */
    private void initHeaderAndList() {
        headerView = getActivity().getLayoutInflater().inflate(R.layout.recent_ability_header, null);
        deckListLayout = headerView.findViewById(R.id.my_deck_list_layout);
        deckEmptyView = headerView.findViewById(R.id.deck_list_empty_layout);

        filterListLayout = headerView.findViewById(R.id.recent_ability_filter_listView_layout);
        headerFilterMyHeroView = headerView.findViewById(R.id.recent_ability_filter_myHero);
        headerFilterMyHeroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMyHeroId = "";
                headerFilterMyHeroView.setVisibility(View.GONE);
                suspendFilterMyHeroView.setVisibility(View.GONE);
                loadMatchRecords(true);
            }
        });
        headerFilterOpHeroView = headerView.findViewById(R.id.recent_ability_filter_opHero);
        headerFilterOpHeroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterOpHeroId = "";
                headerFilterOpHeroView.setVisibility(View.GONE);
                suspendFilterOpHeroView.setVisibility(View.GONE);
                loadMatchRecords(true);
            }
        });
        headerFilterTypeView = headerView.findViewById(R.id.recent_ability_filter_type);
        headerFilterTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterGameType = "";
                filterFormatType = "";
                headerFilterTypeView.setVisibility(View.GONE);
                suspendFilterTypeView.setVisibility(View.GONE);
                loadMatchRecords(true);
            }
        });

        // Pull-down triggers a full refresh; the pull-up gesture is off, and the next page is
        // loaded automatically when scrolling reaches the end.
        pullListView = rootView.findViewById(R.id.recent_ability_list);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);

        // The inner ListView is what receives the header and adapter; the wrapper only supplies
        // refresh behaviour.
        listView = pullListView.getRefreshableView();
        setupListView(listView);

        // Load-more passes reset=false so the current cursor and list are kept and the new page is
        // appended.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 加载更多
                loadMatchRecords(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 刷新
                refreshData();
            }
        });

        // Runs on every scroll and decides which copy of the filter chips is shown, checking
        // current visibility first so a view is only updated when its state actually changes.
        pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When isViewVisible returns false the in-header row is made INVISIBLE (keeping
                // its space) and the floating row shown; otherwise the header row is shown and the
                // floating row removed with GONE.
                if (hasRecords) {
                    if (!isViewVisible(headerView)) {
                        if (filterListLayout.getVisibility() != View.INVISIBLE)
                            filterListLayout.setVisibility(View.INVISIBLE);
                        if (suspendFilterLayout.getVisibility() != View.VISIBLE)
                            suspendFilterLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (filterListLayout.getVisibility() != View.VISIBLE)
                            filterListLayout.setVisibility(View.VISIBLE);
                        if (suspendFilterLayout.getVisibility() != View.GONE)
                            suspendFilterLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The adapter calls back with the tapped record; each callback only reloads when the
        // chosen value differs from the current filter, so a repeat tap on the same hero or mode
        // does nothing.
        abilityAdapter = new RecentAbilityAdapter(abilities, this.getActivity(), this);
        abilityAdapter.setListener(new RecentAbilityAdapter.RecentAbilityListener() {
            @Override
            public void onMyHeroFilter(RecentAbility ability) {
                // Hero ids arrive as ints but are compared and sent as strings, e.g. 4 becomes
                // "4".
                String myHeroId = String.valueOf(ability.getMyHeroId());
                if (!filterMyHeroId.equals(myHeroId)) {
                    filterMyHeroId = myHeroId;
                    headerFilterMyHeroView.setVisibility(View.VISIBLE);
                    headerFilterMyHeroView.setText("我方" + getHeroName(ability.getMyHeroId()));
                    suspendFilterMyHeroView.setVisibility(View.VISIBLE);
                    suspendFilterMyHeroView.setText("我方" + getHeroName(ability.getMyHeroId()));
                    loadMatchRecords(true);
                }
            }

            @Override
            public void onOpHeroFilter(RecentAbility ability) {
                String opHeroId = String.valueOf(ability.getOpHeroId());
                if (!filterOpHeroId.equals(opHeroId)) {
                    filterOpHeroId = opHeroId;
                    headerFilterOpHeroView.setVisibility(View.VISIBLE);
                    headerFilterOpHeroView.setText("对方" + getHeroName(ability.getOpHeroId()));
                    suspendFilterOpHeroView.setVisibility(View.VISIBLE);
                    suspendFilterOpHeroView.setText("对方" + getHeroName(ability.getOpHeroId()));
                    loadMatchRecords(true);
                }
            }

            @Override
            public void onModeFilter(RecentAbility ability) {
                // Mode is a pair: the reload happens if either gameType or formatType differs, and
                // both are replaced together.
                String gameType = ability.getGameType();
                String formatType = ability.getFormatType();
                if (!filterGameType.equals(gameType) || !filterFormatType.equals(formatType)) {
                    filterGameType = gameType;
                    filterFormatType = formatType;
                    headerFilterTypeView.setVisibility(View.VISIBLE);
                    headerFilterTypeView.setText(ability.getTypeName());
                    suspendFilterTypeView.setVisibility(View.VISIBLE);
                    suspendFilterTypeView.setText(ability.getTypeName());
                    loadMatchRecords(true);
                }
            }
        });
        // The header must be added before setAdapter for a plain ListView to accept it.
        listView.addHeaderView(headerView);
        listView.setAdapter(abilityAdapter);
    }

    /**
     * Returns true when the view is not wholly on screen, when any ancestor is not VISIBLE, or
     * when a sibling drawn after it (or after one of its ancestors) intersects its on-screen
     * rectangle; it returns false only when every check passes.
     */
    private boolean isViewVisible(View v) {
        Rect visibleRectangleAreaOfView = new Rect();
        boolean globalVisible = v.getGlobalVisibleRect(visibleRectangleAreaOfView);
        boolean heightVisibleEnough = (visibleRectangleAreaOfView.bottom - visibleRectangleAreaOfView.top) >= v.getMeasuredHeight();
        boolean widthVisibleEnough = (visibleRectangleAreaOfView.right - visibleRectangleAreaOfView.left) >= v.getMeasuredWidth();
        boolean totalViewVisible = globalVisible && heightVisibleEnough && widthVisibleEnough;

        // A partly clipped view counts here: e.g. a 200px-tall header with only 150px on screen
        // fails the height test and returns true.
        if (!totalViewVisible) return true;

        View child = v;
        // Walks up the hierarchy one parent at a time until the parent is no longer a ViewGroup
        // (the root).
        while (child.getParent() instanceof ViewGroup) {

            // check If parent is visible to user

            ViewGroup parent = (ViewGroup) child.getParent();
            if (parent.getVisibility() != View.VISIBLE) {
                return true;
            }

            // Check if visible rectangle is overlapped by any sibling view
            for (int i = indexOfChild(child, parent) + 1; i < parent.getChildCount(); i++) {
                // Only children after this one are checked, since those are drawn on top of it.
                Rect viewVisibleRect = new Rect();
                v.getGlobalVisibleRect(viewVisibleRect);
                View brother = parent.getChildAt(i);
                Rect brotherVisibleRectangularAreaOfView = new Rect();
                brother.getGlobalVisibleRect(brotherVisibleRectangularAreaOfView);
                if (Rect.intersects(viewVisibleRect, brotherVisibleRectangularAreaOfView)) {
                    return true;
                }
            }

            child = parent;

        }
        return false;
    }

    /**
     * Linear search by identity; if the child is not found it returns getChildCount(), so the
     * sibling loop in isViewVisible then runs zero times.
     */
    private int indexOfChild(View child, ViewGroup parent) {
        int index = 0;
        while (index < parent.getChildCount()) {
            if (parent.getChildAt(index) == child) {
                break;
            } else {
                index++;
            }
        }

        return index;
    }

    /**
     * Strips dividers, selector highlight and scrollbar and adds 2dp side padding; clipping is
     * disabled so the padding area still draws content.
     */
    private void setupListView(ListView listView) {
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setPadding(ViewUtils.dpToPx(2.0F), ViewUtils.dpToPx(0.0F), ViewUtils.dpToPx(2.0F), ViewUtils.dpToPx(0.0F));
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(ViewUtils.dpToPx(0.0F));
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        listView.setClipChildren(false);
    }

    /**
     * True if any of the four filter strings is non-empty.
     */
    public boolean hasFilters() {
        return !filterMyHeroId.equals("") || !filterOpHeroId.equals("")
                || !filterGameType.equals("") || !filterFormatType.equals("");
    }

    /**
     * rootView from onCreateView must already exist here, and the lists must be created before
     * initHeaderAndList because the adapter is built around the abilities list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsTracker.trackEvent2("P2_page_近期战力");
        decks = new ArrayList<>();
        abilities = new ArrayList<>();

        loadingHelper = new LoadingIndicator(rootView);
        initSuspendFilters();
        initHeaderAndList();

        // Online, the spinner shows and refreshData loads fresh data; offline, the screen is
        // rebuilt from PrefStore and an error toast is shown.
        if (NetUtils.isNetworkConnected(getActivity())) {
            loadingHelper.show();
            refreshData();
        } else {
            // "-1" is treated as "nothing cached"; any other value is parsed as if it had just
            // arrived from the server.
            if (!PrefStore.getString(MY_DECK_RECORD_FLAG).equals("-1")) {
                populateDeckList(PrefStore.getString(MY_DECK_RECORD_FLAG));
                if (decks.size() == 0) {
                    deckEmptyView.setVisibility(View.VISIBLE);
                } else {
                    deckEmptyView.setVisibility(View.GONE);
                }
            }

            // lastGameId is still 0 here, so appendMatchRecords also writes the same value back to
            // the cache.
            String value = PrefStore.getString(RECENT_ABILITY_RECORD_FLAG);
            if (!value.equals("-1")) {
                appendMatchRecords(value);
                abilityAdapter.changeData(abilities);
                if (abilities.size() > 0) {
                    hasRecords = true;
                    filterListLayout.setVisibility(View.VISIBLE);
                    // With cached records, further paging is turned off since there is no network;
                    // with none, paging stays enabled.
                    pullListView.setHasMoreData(false);
                } else {
                    hasRecords = false;
                    filterListLayout.setVisibility(View.GONE);
                    pullListView.setHasMoreData(true);
                }
            }
            Toaster.showResource(getActivity(), R.string.net_error_refresh);
        }
    }

    /**
     * Without a session the loading ends, the login screen opens and nothing loads. With a
     * session but no valid login state, a token is fetched on a background thread and loading
     * resumes on the UI thread.
     */
    private void refreshData() {
        // Offline, both refresh indicators are stopped so the list does not keep spinning, and
        // paging is switched off only if records are already shown.
        if (NetUtils.isNetworkConnected(this.getActivity())) {
            if (!SessionState.loginInfo.isLoggedIn()) {
                loadingHelper.hide();
                pullListView.onPullDownRefreshComplete();
                UserApi.startLoginActivity();
            } else {
                // LoginStatus is cleared by appendMatchRecords or populateDeckList when the server
                // answers with sc 403, so the next refresh goes through this token fetch.
                if (!LoginStatus.isLoggedIn()) {
                    // The token request runs on a new thread; its callbacks may therefore arrive
                    // off the UI thread and post their view work through runOnUiThread.
                    new Thread(() -> {
                        BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                // A null activity means the fragment has been detached, and there
                                // is nowhere to post UI work.
                                if (getActivity() == null)
                                    return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadDeckSummary();
                                        loadMatchRecords(true);
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {
                                if (getActivity() == null)
                                    return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pullListView.onPullDownRefreshComplete();
                                        Toaster.showText(getActivity(), "获取数据失败，请稍后再试，或者退出APP重新尝试。");
                                    }
                                });
                            }
                        });
                    }).start();
                } else {
                    // Both requests are started independently; neither waits for the other.
                    loadDeckSummary();
                    loadMatchRecords(true);
                }
            }

        } else {
            // Stops whichever indicator triggered the call, since refreshData is reached from both
            // the initial load and the pull-down.
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
            if (abilities.size() > 0) {
                pullListView.setHasMoreData(false);
            } else {
                pullListView.setHasMoreData(true);
            }
            Toaster.showResource(getActivity(), R.string.net_error);
        }
    }

    /**
     * Fetches the deck strip for the current session; on failure, existing rows are left in place
     * and the empty image is shown only when there are no decks at all.
     */
    private void loadDeckSummary() {
        String url = ServerUrls.version3Url + "/data/deck/summary?sessionid=" + LoginStatus.getSessionId();
        NetUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                // Clearing both the list and the row views first is required because
                // populateDeckList rebuilds rows from the entire decks list.
                decks.clear();
                deckListLayout.removeAllViews();
                populateDeckList(response);
                if (decks.size() == 0) {
                    deckEmptyView.setVisibility(View.VISIBLE);
                } else {
                    deckEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (decks.size() == 0) {
                    deckEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * With reset, paging restarts from cursor 0 and the "has more" flag is re-enabled; without it,
     * the next page after lastGameId is requested with the current filters.
     */
    private void loadMatchRecords(boolean reset) {
        if (reset) {
            lastGameId = 0;
            pullListView.setHasMoreData(true);
        }
        // Example: first page, no filters, gives
        // startGameId=0&size=20&myHeroId=&opHeroId=&gameType=&formatType=.
        String url = ServerUrls.version3Url + "/data/match/record?sessionid=" + LoginStatus.getSessionId()
                + "&startGameId=" + lastGameId + "&size=" + pageSize
                + "&myHeroId=" + filterMyHeroId + "&opHeroId=" + filterOpHeroId
                + "&gameType=" + filterGameType + "&formatType=" + filterFormatType;
        NetUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                // The old list is cleared only once a reset response arrives, so the previous rows
                // stay on screen while the request is in flight.
                if (reset) {
                    abilities.clear();
                }
                loadingHelper.hide();
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();
                appendMatchRecords(response);
                abilityAdapter.changeData(abilities);
                // Header filter row and scroll swapping depend only on reset loads; an empty extra
                // page does not hide the filters.
                if (reset) {
                    if (abilities.size() > 0) {
                        hasRecords = true;
                        filterListLayout.setVisibility(View.VISIBLE);
                        if (reset)
                            listView.setSelection(0);
                    } else {
                        hasRecords = false;
                        filterListLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed reset empties the list so rows from the old filter are not shown under
                // the new one; a failed page load keeps what is there.
                if (reset) {
                    abilities.clear();
                }
                abilityAdapter.changeData(abilities);
                loadingHelper.hide();
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();
                Toaster.showResource(getActivity(), R.string.net_error);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.recent_ability_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Parses one page of records, appends them, and advances the cursor; parse errors are printed
     * and the page is skipped.
     */
    private void appendMatchRecords(String response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // Only the first page (cursor 0) is cached, so the offline view shows at most one
                // page.
                if (lastGameId == 0) {
                    PrefStore.putString(RECENT_ABILITY_RECORD_FLAG, response);
                }
                // sc 403 marks the login as invalid; the data array is still parsed afterwards.
                String sc = json.optString("sc");
                if (sc.equals("403")) {
                    LoginStatus.setLoggedIn(false);
                }
                // If data is missing or not an array this throws and nothing is appended, though
                // the cache write above has already happened.
                String dataStr = json.getJSONArray("data").toString();
                List<RecentAbility> data = new Gson().fromJson(dataStr, new TypeToken<List<RecentAbility>>() {
                }.getType());
                abilities.addAll(data);
                // The last record's gameId becomes the next startGameId; an empty page leaves the
                // cursor unchanged.
                if (data.size() > 0) {
                    lastGameId = data.get(data.size() - 1).getGameId();
                }
                // Paging stops only after an empty page with sc 200 past the first page; an empty
                // first page leaves "has more" unchanged.
                if (lastGameId != 0 && sc.equals("200") && data.size() == 0) {
                    pullListView.setHasMoreData(false);
                }
            } catch (Exception e) {
                // Errors are only logged; the caller still updates the adapter and indicators.
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the raw JSON first, then parses the deck array and inflates one row per entry into
     * deckListLayout.
     */
    private void populateDeckList(String str) {
        if (str != null) {
            try {
                JSONObject json = new JSONObject(str);
                // The cache is written as soon as the text parses as JSON, before the sc and data
                // checks.
                PrefStore.putString(MY_DECK_RECORD_FLAG, str);
                String sc = json.optString("sc");
                if (sc.equals("403")) {
                    LoginStatus.setLoggedIn(false);
                }
                String dataStr = json.getJSONArray("data").toString();
                List<RecentDeck> data = new Gson().fromJson(dataStr, new TypeToken<List<RecentDeck>>() {
                }.getType());
                // Parsed decks are appended, and the loop below covers every deck in the list, not
                // only the new ones.
                decks.addAll(data);

                for (RecentDeck deck : decks) {
                    View item = getActivity().getLayoutInflater().inflate(R.layout.recent_deck_item, null);
                    ((TextView) item.findViewById(R.id.recent_deck_item_name)).setText(deck.getDeckName());
                    ((TextView) item.findViewById(R.id.recent_deck_item_win)).setText("场数: " + deck.getMatchCount());
                    TextView rateView = ((TextView) item.findViewById(R.id.recent_deck_item_rate));

                    // Zero matches would divide by zero, so that case prints 0% directly.
                    if (deck.getMatchCount() > 0) {
                        double rate = 1.0 * deck.getMatchWinCount() / deck.getMatchCount();
                        // The rate is rounded to two places half-up, then scaled and truncated: 3
                        // wins of 4 gives 0.75, then 75, shown as 75%.
                        int percent = (int) (new BigDecimal(rate).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
                        rateView.setText("胜率: " + percent + "%");
                    } else {
                        rateView.setText("胜率: 0%");
                    }

                    RelativeLayout layout = item.findViewById(R.id.recent_deck_item_bg);
                    // The background is chosen by the deck's hero id string; ids outside the
                    // listed ones get the empty background.
                    switch (deck.getHeroId()) {
                        case "2":// 德鲁伊
                            layout.setBackgroundResource(R.drawable.bg_data_mydeck_druid);
                            break;
                        case "3":// 猎人
                            layout.setBackgroundResource(R.drawable.bg_data_mydeck_hunter);
                            break;
                        case "4":// 法师
                            layout.setBackgroundResource(R.drawable.bg_data_mydeck_mage);
                            break;
                        case "5":// 圣骑士
                            layout.setBackgroundResource(R.drawable.bg_data_mydeck_paladin);
                            break;
                        case "6":// 牧师
                            layout.setBackgroundResource(R.drawable.bg_data_mydeck_priest);
                            break;
                        case "7":// 盗贼
                            layout.setBackgroundResource(R.drawable.bg_data_mydeck_rogue);
                            break;
                        case "8":// 萨满
                            layout.setBackgroundResource(R.drawable.bg_data_mydeck_shaman);
                            break;
                        case "9":// 术士
                            layout.setBackgroundResource(R.drawable.bg_data_mydeck_warlock);
                            break;
                        case "10":// 战士
                            layout.setBackgroundResource(R.drawable.bg_data_mydeck_warrior);
                            break;
                        case "14":// 恶魔猎手
                            layout.setBackgroundResource(R.drawable.bg_data_mydeck_demonhunter);
                            break;
                        default:
                            layout.setBackgroundResource(R.drawable.bg_data_mydeck_empty);
                            break;
                    }
                    // Each row captures its own deck; the tap is ignored if the fragment has no
                    // context.
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getContext() != null) {
                                AnalyticsTracker.trackEvent2("P2_click_我的套牌");
                                // The detail page gets the account id, deck id, match and win
                                // counts and the session id as query parameters.
                                String url = ServerUrls.appWebUrl + "/touch/myAppcard?accountId=" + SessionState.account.getBnac() + "&deckId=" + deck.getDeckId()
                                        + "&matchCount=" + deck.getMatchCount() + "&matchwinCount=" + deck.getMatchWinCount() + "&sessionId=" + LoginStatus.getSessionId();
                                RecentDeckDetailWebActivity.start(getContext(), deck.getDeckName(), url);
                            }
                        }
                    });
                    // Rows are added in the order of the decks list.
                    deckListLayout.addView(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps numeric hero ids to display names for the filter chips, using the same ids as the deck
     * background switch; any other id gives the unknown-hero label.
     */
    private String getHeroName(int heroId) {
        String name;
        switch (heroId) {
            case 2:
                name = "德鲁伊";
                break;
            case 3:
                name = "猎人";
                break;
            case 4:
                name = "法师";
                break;
            case 5:
                name = "圣骑士";
                break;
            case 6:
                name = "牧师";
                break;
            case 7:
                name = "盗贼";
                break;
            case 8:
                name = "萨满";
                break;
            case 9:
                name = "术士";
                break;
            case 10:
                name = "战士";
                break;
            case 14:
                name = "恶魔猎手";
                break;
            default:
                name = "未知";
                break;
        }
        return name;
    }
}
