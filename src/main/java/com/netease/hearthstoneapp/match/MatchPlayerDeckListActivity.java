/*
 * Shows a player's decks, fetched from the server one page at a time: pulling down reloads from
 * page one, and pulling up appends the next page. onCreate reads the player id from the launching
 * intent, builds the views and starts the first load only when the network is up. loadDecks builds
 * the URL from the shared page counter, and its response handler parses the JSON into the shared
 * decks list, refreshes the adapter and shows or hides the empty view. Each parsed response
 * overwrites page and total, and these decide whether more pages can be loaded. Tapping a row
 * opens the detail screen for that deck.
 */
package com.netease.hearthstoneapp.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.config.ServerUrls;
import app.config.loading.LoadingIndicator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.activity.DeckPlayerDetailActivity;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.hearthstoneapp.deck.adapter.DeckListAdapter;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.util2.NetUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事 -选手页 -选手常用卡组
 */
public class MatchPlayerDeckListActivity extends NeActivity implements View.OnClickListener{
    private TextView titleView;
    private LinearLayout emptyLayout;
    private TextView errorTitle;

    /**
     * Backing list for the adapter and the item click handler, which reads it by row position; it
     * is cleared only on reload and is appended to for later pages.
     */
    private List<Decks> decks;
    private DeckListAdapter deckAdapter;
    private ListView listView;
    private PullToRefreshListView refreshListView;
    private LoadingIndicator loader;

    /**
     * Page numbers start at 1. total is set from each response and compared with page to decide
     * whether scroll loading stays on.
     */
    private int page = 1;
    private int pageSize = 20;
    private int total = 0;

    private String playerId = "";
    private String playerName = "";

    /**
     * Extra key that start() writes and onCreate reads back.
     */
    public static String PLAYER_ID_EXTRA = "PLAYER_ID";

    /**
     * 跳入选手常用卡组页面
     * @param context
     * @param playerId 选手ID
     */
    public static void start(Context context, String playerId){
        // A null context makes start do nothing.
        if (context != null){
            Intent intent = new Intent(context, MatchPlayerDeckListActivity.class);
            intent.putExtra(PLAYER_ID_EXTRA,playerId);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_player_deck_list_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // Without this extra, playerId keeps its field initial value and is still sent in the
            // query.
            playerId = bundle.getString(PLAYER_ID_EXTRA);
        }

        loader = new LoadingIndicator(getWindow().getDecorView(),true);
        // The list must exist before initViews, because the adapter is built around it there.
        decks = new ArrayList<Decks>();
        initViews();

        // When offline at start, no request is made and only the empty layout shows. A later
        // pull-down still calls loadDecks without a network check.
        if (NetUtils.isNetworkConnected(getActivity())){
            loader.show();
            loadDecks(true);
        }else {
            //提示网络错误
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载选手卡组
     * @param reload 是否重新加载
     */
    private void loadDecks(final boolean reload){
        // A reload resets to page one and turns scroll loading off until the response shows more
        // pages. Otherwise page is advanced before the URL is built, so the request asks for the
        // next page.
        if (reload){
            page = 1;
            refreshListView.setScrollLoadEnabled(false);
        }else {
            page++;
            refreshListView.setScrollLoadEnabled(true);
        }

        NetUtils.get(buildDeckListUrl(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // The old rows are cleared only when the response arrives, so they stay visible
                // during a refresh.
                if (reload){
                    decks.clear();
                }
                // Besides adding rows, this overwrites page and total from the response. On a JSON
                // error it adds nothing.
                parseDecks(response);

                //通知适配器
                deckAdapter.changeData(decks);

                //数据为空提示
                if (decks.size()==0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    if (reload) {
                        // After a reload, jump back to the first row.
                        listView.setSelection(0);
                    }
                }

                loader.hide();
                // Both indicators are completed because this one handler serves both pull-down and
                // pull-up.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                // For example, page 1 with total 3 keeps scroll loading on, while page 3 with
                // total 3 stops further loading.
                if (page >= total) {
                    refreshListView.setHasMoreData(false);
                }else {
                    refreshListView.setScrollLoadEnabled(true);
                    refreshListView.setHasMoreData(true);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed next-page request undoes the increment, so the next pull-up asks for
                // the same page again. A failed reload empties the list, which then shows the
                // empty view.
                if (!reload){
                    page--;
                }else {
                    decks.clear();
                }

                //通知适配器
                deckAdapter.changeData(decks);

                //数据为空提示
                if (decks.size()==0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }

                loader.hide();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();

                Toaster.showResource(getActivity(), R.string.net_error_refresh);
            }
        });
    }

    /**
     * 生成选手卡组URL
     * @return
     */
    private String buildDeckListUrl(){
        // playerId is appended to the query without escaping.
        return ServerUrls.hstgcepUrl+"/proxy/action/hsapp/playerDisplay/deck/list"
                +"?playerId="+playerId
                +"&page="+page
                +"&pageSize="+pageSize;
    }

    private void parseDecks(String json) {
        try {
            JSONObject result = new JSONObject(json);
            JSONObject data = result.getJSONObject("data");
            // getInt and getJSONArray throw when a key is missing, so values assigned before the
            // failing key keep their new values while no decks are added.
            total = data.getInt("total");
            // The server's page number replaces the local counter that was used to build the
            // request.
            page = data.getInt("page");
            // optString lets playerName be absent without aborting the parse.
            playerName = data.optString("playerName");
            titleView.setText(playerName);

            JSONArray array = data.getJSONArray("decks");
            // The array is serialized back to text so Gson can map it into Decks objects.
            String js = array.toString();

            Gson gson = new Gson();
            List<Decks> list = gson.fromJson(js, new TypeToken<List<Decks>>() {
            }.getType());

            decks.addAll(list);
        } catch (JSONException e) {
            // Parse errors are only logged, and the caller goes on to refresh the adapter with
            // whatever decks already holds.
            e.printStackTrace();
        }
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.main_title_bar_title);
        TextView leftButton = (TextView)findViewById(R.id.mian_title_bar_left_view);
        leftButton.setOnClickListener(this);

        emptyLayout = (LinearLayout)findViewById(R.id.error_layout_top);
        errorTitle = (TextView)findViewById(R.id.error_layout_title);
        errorTitle.setText(R.string.error_no_deck);

        deckAdapter = new DeckListAdapter(decks,getActivity());
        refreshListView = (PullToRefreshListView)findViewById(R.id.lv_match_player_deck_list);
        // Pull-down refresh is on and explicit pull-up is off. Scroll loading starts off, and
        // loadDecks turns it on when more pages exist.
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        setupListView(listView);
        listView.setAdapter(deckAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The tapped deck is looked up by its row position in decks.
               Decks deck = decks.get(position);
               DeckPlayerDetailActivity.start(getActivity(),deck);
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                loadDecks(true);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Only pull-up checks connectivity. When offline, it closes the indicator and
                // shows a toast without touching page.
                if (NetUtils.isNetworkConnected(getActivity())) {
                    loadDecks(false);
                } else {
                    refreshListView.onPullUpRefreshComplete();
                    Toaster.showResource(getActivity(), R.string.net_error);
                }
            }
        });
    }

    private void setupListView(ListView listView) {
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        listView.setLayoutParams(layoutParams);
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // Left, top and right padding are 4dp each with none at the bottom. Turning clipToPadding
        // off lets rows scroll into the padded area.
        int p = ViewUtils.dpToPx(4);

        int q = ViewUtils.dpToPx(0);

        listView.setPadding(p, p, p, q);
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        listView.setClipChildren(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The title bar's left button closes the screen.
            case R.id.mian_title_bar_left_view:
                 finish();
            break;
        }
    }
}
