/*
 * Shows a paged list of decks by one author, whose name comes in through the launching intent, and
 * opens a deck's detail screen on tap. loadPage sets the shared page field, buildRequestUrl turns
 * page, pageSize and author into a query, and NetUtils fetches it. On success parseDecks appends
 * the returned decks to the decks list the adapter displays and stores the server's total in
 * totalCount. Pull-down resets to page 1 and replaces the list, while pull-up moves to the next
 * page and appends to it. initViews creates the list, adapter and views, so onCreate must read the
 * author before calling it.
 */
package com.netease.hearthstoneapp.deck.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.config.loading.LoadingIndicator;
import app.config.login.LoginStatus;
import app.config.login.SocialApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.adapter.DeckListAdapter;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.text.util.StringUtils2;
import app.util2.NetUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DeckAuthorListActivity extends NeActivity {
    private LoadingIndicator loadingView;
    /**
     * Starts empty and is replaced in onCreate; it is used as the title text and, URL-encoded, as
     * the author query parameter.
     */
    private String author = "";
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private LinearLayout errorLayout;
    private DeckListAdapter adapter;
    /**
     * The adapter and the item-click handler both read this same list, so list indexes are treated
     * as row positions.
     */
    private List<Decks> decks;
    /**
     * The page number starts at 1 and changes before each request is sent; a failed pull-up undoes
     * its increment.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Holds the "total" field of the last parsed response and is compared with page to decide
     * whether more data exists.
     */
    private int totalCount = 0;

    private static final String DECK_AUTHOR_EXTRA_KEY = "FLAG_DECK_AUTHOR";

    private String networkErrorMessage = "无法连接网络，请检查网络后重新尝试";

    /**
     * With refresh true the first page replaces the list, otherwise the next page is appended;
     * page is updated first because buildRequestUrl reads the field.
     */
    private void loadPage(final boolean refresh) {
        if (refresh) {
            page = 1;
            // Scroll loading stays off during a refresh until a successful response finds more
            // data.
            refreshListView.setScrollLoadEnabled(false);
        } else {
            page++;
            refreshListView.setScrollLoadEnabled(true);
        }

        String url = buildRequestUrl();

        NetUtils.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed pull-up steps page back, e.g. from 3 to 2, so the next pull-up asks for
                // page 3 again; a failed refresh empties the list instead.
                if(!refresh){
                    --page;
                }else {
                    decks.clear();
                }
                adapter.changeData(decks);

                // The error layout shows whenever the list ends up empty, whatever the outcome.
                if(decks.size() == 0){
                    errorLayout.setVisibility(View.VISIBLE);
                }else {
                    errorLayout.setVisibility(View.GONE);
                }
                loadingView.hide();
                // Both completion calls are made because the handler does not know which gesture
                // started the load.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();

                Toaster.showResource(getActivity(), R.string.net_error_refresh);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // The old items stay visible until a response arrives and are cleared only here.
                if (refresh)
                    decks.clear();

                // If parsing throws, nothing is appended, so a refresh can end with an empty list
                // and the error layout.
                parseDecks(response);
                adapter.changeData(decks);

                if(decks.size() == 0){
                    errorLayout.setVisibility(View.VISIBLE);
                }else {
                    errorLayout.setVisibility(View.GONE);
                    if(refresh)
                        listView.setSelection(0);
                }
                loadingView.hide();

                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();

                // For example page 3 with totalCount 3 turns off more data, while page 1 with
                // totalCount 3 keeps scroll loading on.
                if (page >= totalCount) {
                    refreshListView.setHasMoreData(false);
                } else {
                    refreshListView.setScrollLoadEnabled(true);
                    refreshListView.setHasMoreData(true);
                }
            }
        });
    }

    /**
     * Produces deckUrl + "list?page=2&pagesize=20&author=<encoded author>" for page 2, with
     * "&sessionid=..." appended when logged in.
     */
    private String buildRequestUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(SocialApi.deckUrl);
        sb.append("list?");
        sb.append("page=");
        sb.append(page);
        sb.append("&pagesize=");
        sb.append(pageSize);
        sb.append("&author=").append(StringUtils2.urlEncode(author));
        if (LoginStatus.isLoggedIn()) {
            if (LoginStatus.isLoggedIn()) {
                sb.append("&sessionid=").append(LoginStatus.getSessionId());
            }
        }

        return sb.toString();
    }

    private void parseDecks(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // totalCount is set before the decks array is read, so a response without "decks"
            // still updates it but adds nothing.
            totalCount = json.getInt("total");
            String decksJson = json.getJSONArray("decks").toString();

            List<Decks> decks1 = new Gson().fromJson(decksJson, new TypeToken<List<Decks>>() {
            }.getType());
            // Appends rather than replaces, so loadPage clears the list first on a refresh.
            decks.addAll(decks1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.mian_title_bar_left_view)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.main_title_bar_title)).setText(author);
        // The list is created before the adapter so both refer to the same instance.
        decks = new ArrayList<Decks>();
        adapter = new DeckListAdapter(decks, getActivity());

        loadingView = new LoadingIndicator(getWindow().getDecorView(), true);
        errorLayout = (LinearLayout) findViewById(R.id.deck_error_layout);

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_deck_author_list);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);

        listView = refreshListView.getRefreshableView();
        configureListView(listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped position is used directly as an index into decks.
                Decks deck = decks.get(position);
                DeckDetailActivity.startForResult(getActivity(), deck);
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only pull-down checks connectivity; without a connection it ends the gesture and
                // shows the network message instead of requesting.
                if (NetUtils.isNetworkConnected(getActivity())) {
                    loadPage(true);
                } else {
                    refreshListView.onPullDownRefreshComplete();
                    Toaster.showText(getActivity(), networkErrorMessage);
                }
            }
        });

        // The first load shows the full-window indicator, which every response hides.
        loadingView.show();
        loadPage(true);
    }

    private void configureListView(ListView listView) {
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // Uses 4 dp padding on three sides and none at the bottom; with clipToPadding off, rows
        // scroll through the padding.
        listView.setPadding(ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(0.0F));
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        listView.setClipChildren(false);
    }

    /**
     * Puts the author under DECK_AUTHOR_EXTRA_KEY, which onCreate reads back; a null context does
     * nothing.
     */
    public static void start(Context context, String author) {
        if (context != null) {
            Intent intent = new Intent(context, DeckAuthorListActivity.class);
            intent.putExtra(DECK_AUTHOR_EXTRA_KEY, author);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deck_author_list);

        Bundle b = getIntent().getExtras();
        // The author must be read before initViews, which sets the title and starts the first
        // request.
        author = (String) b.get(DECK_AUTHOR_EXTRA_KEY);

        initViews();
    }
}
