/*
 * Runs the deck search screen: a search box plus hot-search and history tags. A search can come
 * from typed text or from a tapped tag. It first queries matching authors and builds one tappable
 * row per author inside the list header. When that author request finishes, whether it succeeded
 * or failed, it loads the first page of matching decks. The author result is passed forward in
 * hasNoResult, which the deck callbacks read to choose between the result list and the no-result
 * view plus tags. page and totalPages are shared by loadDecks, parseDecks and buildSearchUrl to
 * page through decks when the list is pulled up.
 */
package com.netease.hearthstoneapp.deck.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.deck.bean.Decks;
import com.netease.hearthstoneapp.deck.adapter.DeckListAdapter;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.config.loading.LoadingIndicator;
import app.config.login.LoginStatus;
import app.config.login.SocialApi;
import app.util2.AnalyticsTracker;
import app.text.util.StringUtils2;
import app.util2.FontCache;
import app.util2.NetUtils;
import app.util2.SearchHistory;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.view.CustomerTextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeckSearchActivity extends NeActivity implements View.OnClickListener {
    private EditText searchEdit;
    private PullToRefreshListView deckListView;
    private ListView resultListView;
    private DeckListAdapter adapter;
    private List<Decks> decks;
    private LoadingIndicator loadingHelper;
    private TextView noResultView;
    private ScrollView tagsScrollView;
    private LinearLayout hotTagsLayout;
    private TagContainerLayout hotTagContainer;
    private RelativeLayout historyLayout;
    private TagContainerLayout historyTagContainer;
    private ImageView historyDeleteButton;
    /**
     * Set by the author request (true when it returned no authors, failed to parse, or failed on
     * the network) and read by the deck callbacks on a refresh to decide which layout to show.
     */
    private boolean hasNoResult;
    private LinearLayout resultLayout;
    private TextView deckListTitle;
    private LinearLayout authorLayout;
    private LinearLayout authorContent;

    private SearchHistory searchHistory;

    /**
     * One-based page of decks last requested; loadDecks sets it to 1 on refresh, advances it
     * before a next-page request and steps it back if that request fails.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Page count taken from the "total" field of the last parsed deck response; while it is 0 or
     * not larger than page, the list reports no more data.
     */
    private int totalPages = 0;
    /**
     * Current search text; it is URL-encoded into both search URLs, so it must be set before
     * loadAuthors runs.
     */
    private String keyword = "";

    /**
     * Does nothing when context is null, so callers need not check.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, DeckSearchActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before refreshHistory, because refreshHistory fills
        // historyTagContainer, and searchHistory must exist before it is read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deck_search);
        initViews();
        showKeyboard(false);
        searchHistory = new SearchHistory(this.getApplicationContext(), "search_deck_history");
        // Asynchronous; the hot tags appear later, only if the server returns a non-empty list.
        loadHotTags();
        refreshHistory();
    }

    @Override
    public void onResume() {
        AnalyticsTracker.trackEvent2("P3_page_套牌搜索");
        super.onResume();
    }

    private void initViews() {
        TextView lefBtn = (TextView) findViewById(R.id.mian_title_bar_left_view);
        lefBtn.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.main_title_bar_title);
        title.setText("套牌搜索");

        final TextView searchButton = (TextView) findViewById(R.id.search_btn);
        // Starts disabled and is switched by the text watcher below, so a blank box cannot start a
        // search from this button.
        searchButton.setEnabled(false);
        searchButton.setOnClickListener(this);

        ImageView cleanImage = (ImageView) findViewById(R.id.search_clean);
        cleanImage.setVisibility(View.VISIBLE);
        cleanImage.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setHint(R.string.search);
        // Caps the box at 20 characters; the filter also applies to text put in by setText, so a
        // longer tag text is cut in the box while keyword keeps the full text.
        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
        searchEdit.setFilters(filters);

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key starts a search; every editor action returns true, so all of them
                // are consumed here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return true;
                }
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims before testing, so a box holding only spaces keeps the button disabled.
                if (TextHelper.isBlank(TextHelper.getTextTrimmed(searchEdit))) {
                    searchButton.setEnabled(false);
                } else {
                    searchButton.setEnabled(true);
                }
            }
        });

        // Normal Layout
        noResultView = (TextView) findViewById(R.id.deck_search_no_result_layout);
        tagsScrollView = (ScrollView) findViewById(R.id.deck_search_tags_layout);

        // Hot Tags
        hotTagsLayout = (LinearLayout) findViewById(R.id.deck_search_tags_hot_layout);
        hotTagContainer = (TagContainerLayout) findViewById(R.id.deck_search_tags_hot_content_layout);
        hotTagContainer.setOnTagClickListener(hotTagClickListener);

        // History Tags
        historyLayout = (RelativeLayout) findViewById(R.id.deck_search_tags_history_layout);
        historyTagContainer = (TagContainerLayout) findViewById(R.id.deck_search_tags_history_content_layout);
        historyTagContainer.setOnTagClickListener(historyTagClickListener);
        historyDeleteButton = (ImageView) findViewById(R.id.deck_search_tags_history_delete_btn);
        historyDeleteButton.setOnClickListener(this);

        // Result Layout
        LayoutInflater layoutInflater = this.getLayoutInflater();
        // The author block is inflated with no parent and later added as the list's header view,
        // so authorLayout, deckListTitle and authorContent scroll with the decks rather than
        // sitting in the activity layout.
        View resultLayoutView = layoutInflater.inflate(R.layout.deck_search_author_layout, null);
        // Unlike the three views below it, resultLayout is looked up in the activity layout; it
        // wraps the whole result list and is toggled against tagsScrollView.
        resultLayout = (LinearLayout) findViewById(R.id.deck_search_result_layout);
        authorLayout = (LinearLayout) resultLayoutView.findViewById(R.id.deck_search_author_layout);
        deckListTitle = (TextView) resultLayoutView.findViewById(R.id.deck_search_deckList_title);
        authorContent = (LinearLayout) resultLayoutView.findViewById(R.id.deck_search_author_content);

        // The adapter receives this same list, and loadDecks changes it in place before handing it
        // back through changeData.
        decks = new ArrayList<Decks>();
        adapter = new DeckListAdapter(decks, getActivity());

        loadingHelper = new LoadingIndicator(getWindow().getDecorView(), true);

        deckListView = (PullToRefreshListView) findViewById(R.id.lv_deck_search_deckList);
        // All pull modes start off; loadDecks turns scroll loading on once a response shows that
        // more pages exist.
        deckListView.setPullRefreshEnabled(false);
        deckListView.setPullLoadEnabled(false);
        deckListView.setScrollLoadEnabled(false);
        resultListView = deckListView.getRefreshableView();
        styleListView(resultListView);
        resultListView.addHeaderView(resultLayoutView);
        resultListView.setAdapter(adapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first row is the author header
                int realIndex = position - 1;
                // A tap on the header gives position 0, so realIndex is -1 and nothing happens;
                // position 3 opens decks.get(2).
                if (realIndex >= 0) {
                    Decks deck = decks.get(realIndex);
                    DeckDetailActivity.startForResult(getActivity(), deck);
                    AnalyticsTracker.trackEvent2("P3_click_搜索套牌");
                }
            }
        });
        // Only the pull-up callback does work, requesting the next page; pull-down is empty since
        // pull refresh is disabled.
        deckListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadDecks(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    /**
     * The overridden a passes its text argument to searchKeyword and also logs a hot-search click;
     * the other two callbacks do nothing.
     */
    private TagView.OnTagClickListener hotTagClickListener = new TagView.OnTagClickListener() {
        @Override
        public void a(int position, String text) {
            AnalyticsTracker.trackEvent2("P3_click_热门搜索");
            searchKeyword(text);
        }

        @Override
        public void c(int position, String text) {
        }

        @Override
        public void onTagCrossClick(int position) {
        }
    };

    /**
     * Same as the hot-tag listener, but without the analytics event.
     */
    private TagView.OnTagClickListener historyTagClickListener = new TagView.OnTagClickListener() {
        @Override
        public void a(int position, String text) {
            searchKeyword(text);
        }

        @Override
        public void c(int position, String text) {

        }

        @Override
        public void onTagCrossClick(int position) {

        }
    };

    /**
     * Unlike startSearch, the text is neither trimmed nor checked for blankness, because it comes
     * from a tag the app displayed itself.
     */
    private void searchKeyword(String text) {
        showKeyboard(false);
        keyword = text;
        searchEdit.setText(keyword);
        // The cursor is placed at the end of the text the edit box accepted.
        searchEdit.setSelection(searchEdit.getText().length());

        // Recording the tag and rebuilding the history tags before the request lets the history
        // row show the new entry right away.
        searchHistory.add(keyword);
        refreshHistory();
        loadAuthors();
    }

    /**
     * Takes the trimmed box text; a blank result leaves keyword blank and starts no request,
     * history entry or analytics event.
     */
    private void startSearch() {
        keyword = TextHelper.getTextTrimmed(searchEdit);
        if (!TextHelper.isBlank(keyword)) {
            loadAuthors();
            searchHistory.add(keyword);
            refreshHistory();
            showKeyboard(false);
            AnalyticsTracker.trackEvent2("P3_click_搜索");
        }
    }

    /**
     * Hides both the results and the no-result view until the deck request finishes, so the
     * previous search's rows never show next to the new one's loading indicator.
     */
    private void loadAuthors() {
        loadingHelper.show();

        noResultView.setVisibility(View.GONE);
        hasNoResult = false;

        resultLayout.setVisibility(View.GONE);
        authorLayout.setVisibility(View.GONE);
        // Clears author rows from an earlier search; without it each search would add its rows
        // below the old ones.
        authorContent.removeAllViews();

        // One margin object is shared by every author row built in the loop below.
        final LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsRoot.leftMargin = ViewUtils.dpToPx(4.0F);
        paramsRoot.rightMargin = ViewUtils.dpToPx(4.0F);

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] result) {
                String resultString = new String(result);
                try {
                    JSONObject json = new JSONObject(resultString);
                    // A missing or non-array "results" throws here and is handled by the catch,
                    // which marks the search as having no authors.
                    JSONArray results = json.getJSONArray("results");
                    int len = results.length();
                    if (len > 0) {
                        AnalyticsTracker.trackOnce(getActivity(), "P3_view_搜索作者");

                        hasNoResult = false;
                        authorLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < len; i++) {
                            // An element that is not a JSON object fails the cast; the catch
                            // handles that too, and rows built before it stay in authorContent.
                            JSONObject obj = (JSONObject) results.opt(i);

                            final String authorName = obj.optString("author");
                            // Missing keys fall back to the opt defaults: an empty name, a count
                            // of 0 and not famous.
                            int deckCount = obj.optInt("count");
                            boolean isFamous = obj.optBoolean("famous");

                            RelativeLayout.LayoutParams paramsCover;

                            RelativeLayout root = new RelativeLayout(getActivity());
                            root.setLayoutParams(paramsRoot);
                            root.setPadding(ViewUtils.dpToPx(12.0F), 0, ViewUtils.dpToPx(12.0F), 0);
                            authorContent.addView(root);

                            paramsCover = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            paramsCover.rightMargin = ViewUtils.dpToPx(2.0F);
                            paramsCover.topMargin = ViewUtils.dpToPx(17.0F);
                            ImageView famousIcon = new ImageView(getActivity());
                            famousIcon.setLayoutParams(paramsCover);
                            famousIcon.setBackgroundResource(R.drawable.icon_deck_famous);
                            // The id only needs to be unique within this row, so the name view can
                            // anchor itself RIGHT_OF the icon; every row reuses the same value.
                            famousIcon.setId(16);
                            if (isFamous) {
                                famousIcon.setVisibility(View.VISIBLE);
                            } else {
                                famousIcon.setVisibility(View.GONE);
                            }
                            root.addView(famousIcon);

                            RelativeLayout.LayoutParams paramsDeckName = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The 150dp right margin keeps a long name clear of the count and
                            // arrow, and the single-line end ellipsis cuts whatever does not fit.
                            paramsDeckName.rightMargin = ViewUtils.dpToPx(150.0F);
                            paramsDeckName.topMargin = ViewUtils.dpToPx(15.0F);
                            paramsDeckName.addRule(RelativeLayout.RIGHT_OF, famousIcon.getId());
                            TextView nameView = new CustomerTextView(getActivity());
                            nameView.setLayoutParams(paramsDeckName);
                            nameView.setText(authorName);
                            nameView.setMaxLines(1);
                            nameView.setEllipsize(TextUtils.TruncateAt.END);
                            nameView.setTextSize(17);
                            nameView.setTextColor(Color.parseColor("#695745"));
                            root.addView(nameView);

                            RelativeLayout.LayoutParams paramsDeckArrow = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // -1 is RelativeLayout.TRUE, the value that switches on verb rules
                            // that take no anchor.
                            paramsDeckArrow.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                            paramsDeckArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                            ImageView arrowView = new ImageView(getActivity());
                            arrowView.setLayoutParams(paramsDeckArrow);
                            arrowView.setBackgroundResource(R.drawable.btn_me_general_arrow_selector);
                            // Gives the count view below an anchor for its LEFT_OF rule, so the
                            // count sits just left of the arrow.
                            arrowView.setId(17);
                            root.addView(arrowView);

                            RelativeLayout.LayoutParams paramsCount = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            paramsCount.addRule(RelativeLayout.LEFT_OF, arrowView.getId());
                            paramsCount.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                            paramsCount.rightMargin = ViewUtils.dpToPx(6.0F);
                            TextView countView = new CustomerTextView(getActivity());
                            countView.setLayoutParams(paramsCount);
                            countView.setText(String.valueOf(deckCount));
                            countView.setMaxLines(1);
                            countView.setTextSize(17);
                            countView.setTextColor(Color.parseColor("#695745"));
                            root.addView(countView);

                            // The background depends on the row's place in the list: with len 1
                            // the single row gets bg_deck_search_2; with len 3, rows 0, 1 and 2
                            // get bg_deck_search_1, _2 and _3.
                            if (i == 0) {
                                if (len == 1) {
                                    root.setBackgroundResource(R.drawable.bg_deck_search_2);
                                } else {
                                    root.setBackgroundResource(R.drawable.bg_deck_search_1);
                                }
                            } else if (i == len - 1) {
                                root.setBackgroundResource(R.drawable.bg_deck_search_3);
                            } else {
                                root.setBackgroundResource(R.drawable.bg_deck_search_2);
                            }

                            // authorName is final per iteration, so each row opens the author list
                            // for its own name.
                            root.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsTracker.trackEvent2("P3_click_搜索作者");
                                    DeckAuthorListActivity.start(getActivity(), authorName);
                                }
                            });
                        }
                    } else {
                        hasNoResult = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hasNoResult = true;
                }
                // Runs after both the success and the failure path of parsing, so decks always
                // load once the author request returns a response.
                loadDecks(true);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // A network failure counts as having no authors, and the deck search still runs.
                hasNoResult = true;
                loadDecks(true);
            }
        };

        NetUtils.get(buildAuthorSearchUrl(), handler);
    }

    /**
     * refresh true starts over at page 1 and replaces the list; false fetches the next page and
     * appends to it.
     */
    private void loadDecks(final boolean refresh) {
        if (refresh) {
            page = 1;
            deckListView.setScrollLoadEnabled(false);
            deckListTitle.setVisibility(View.GONE);
        } else {
            // Advanced before the request, because buildSearchUrl reads page; the failure callback
            // undoes this.
            page++;
            deckListView.setScrollLoadEnabled(true);
        }

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] result) {
                String resultString = new String(result);
                // The old list is cleared only when the new response arrives, so it stays on
                // screen while a refresh is loading.
                if (refresh) {
                    decks.clear();
                }
                parseDecks(resultString);
                adapter.changeData(decks);

                if (decks.size() == 0) {
                    deckListTitle.setVisibility(View.GONE);
                } else {
                    AnalyticsTracker.trackOnce(getActivity(), "P3_view_搜索套牌");
                    deckListTitle.setVisibility(View.VISIBLE);
                    if (refresh) {
                        // Scrolls back to the top only after a refresh, so appended pages keep the
                        // user's position.
                        resultListView.setSelection(0);
                    }
                }

                loadingHelper.hide();
                deckListView.onPullDownRefreshComplete();
                deckListView.onPullUpRefreshComplete();
                // Example: with total 3, a response for page 3 marks the list as having no more
                // data, while a response for page 2 keeps scroll loading on.
                if (page >= totalPages) {
                    deckListView.setHasMoreData(false);
                } else {
                    deckListView.setScrollLoadEnabled(true);
                    deckListView.setHasMoreData(true);
                }
                // Layouts switch only on a refresh, and the no-result view needs both an empty
                // author search and an empty deck list; authors alone are enough to show results.
                if (refresh) {
                    if (hasNoResult && decks.size() <= 0) {
                        noResultView.setVisibility(View.VISIBLE);
                        tagsScrollView.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                    } else {
                        resultLayout.setVisibility(View.VISIBLE);
                        tagsScrollView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // A failed next page steps page back so the same page is asked for again; a failed
                // refresh empties the list instead of leaving the previous search's decks.
                if (!refresh) {
                    page--;
                } else {
                    decks.clear();
                }
                adapter.changeData(decks);

                if (decks.size() == 0) {
                    deckListTitle.setVisibility(View.GONE);
                } else {
                    deckListTitle.setVisibility(View.VISIBLE);
                }

                loadingHelper.hide();
                deckListView.onPullDownRefreshComplete();
                deckListView.onPullUpRefreshComplete();
                Toaster.showResource(getActivity(), R.string.net_error_refresh);
                if (refresh) {
                    // On a failed refresh the results layout is still shown when authors were
                    // found, so their rows stay reachable while the error toast shows.
                    if (!hasNoResult) {
                        resultLayout.setVisibility(View.VISIBLE);
                        tagsScrollView.setVisibility(View.GONE);
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                        tagsScrollView.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                    }
                }
            }
        };

        NetUtils.get(buildSearchUrl(), handler);
    }

    /**
     * Appends to decks without clearing; loadDecks clears it first when refreshing. "total" is
     * read before "decks", so a response missing "decks" still updates totalPages but adds no
     * decks.
     */
    private void parseDecks(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Compared with page in loadDecks, so it is treated as a page count, not a deck count.
            totalPages = json.getInt("total");
            String deckArrStr = json.getJSONArray("decks").toString();
            Gson gson = new Gson();
            List<Decks> tmp = gson.fromJson(deckArrStr, new TypeToken<List<Decks>>() {
            }.getType());
            decks.addAll(tmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadHotTags() {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] result) {
                String strResult = new String(result);
                try {
                    JSONObject json = new JSONObject(strResult);
                    // The "hotsearch" value is read as text and parsed by Gson into a list of
                    // strings; any error is caught and the hot-tag block keeps its layout
                    // visibility.
                    String hotsearchStr = json.getString("hotsearch");
                    Gson gson = new Gson();
                    List<String> tmp = gson.fromJson(hotsearchStr, new TypeToken<List<String>>() {
                    }.getType());
                    // An empty list leaves hotTagsLayout untouched, so nothing is shown unless the
                    // layout shows it by default.
                    if (tmp.size() > 0) {
                        AnalyticsTracker.trackOnce(getActivity(), "P3_view_热门搜索");
                        hotTagsLayout.setVisibility(View.VISIBLE);
                        hotTagContainer.setTagTypeface(FontCache.getInstance().getTypeface());
                        hotTagContainer.setTags(tmp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed hot-search request is ignored; the screen still works with history tags
            // only.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

            }
        };

        NetUtils.get(buildHotSearchUrl(), handler);
    }

    /**
     * The author query sends only the encoded keyword, with no paging or session.
     */
    private String buildAuthorSearchUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(SocialApi.deckUrl);
        builder.append("searchauthor?keyword=");
        builder.append(StringUtils2.urlEncode(keyword));
        return builder.toString();
    }

    /**
     * Example: keyword "abc" on page 2 gives "search?keyword=abc&page=2&pagesize=20" after
     * SocialApi.deckUrl, with the session id appended when logged in.
     */
    private String buildSearchUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(SocialApi.deckUrl);
        builder.append("search?keyword=");
        builder.append(StringUtils2.urlEncode(keyword));
        builder.append("&page=");
        builder.append(page);
        builder.append("&pagesize=");
        builder.append(pageSize);
        if (LoginStatus.isLoggedIn() && LoginStatus.isLoggedIn()) {
            builder.append("&sessionid=");
            builder.append(LoginStatus.getSessionId());
        }
        return builder.toString();
    }

    /**
     * Takes no parameters; the response feeds the hot tags in loadHotTags.
     */
    private String buildHotSearchUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(SocialApi.deckUrl);
        builder.append("hotsearch");
        return builder.toString();
    }

    /**
     * Rebuilds the history tags from what SearchHistory stores and hides the whole history block
     * when it holds nothing.
     */
    private void refreshHistory() {
        List<String> historyItems = searchHistory.getHistory();
        historyTagContainer.y();
        if (historyItems.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            historyTagContainer.setTagTypeface(FontCache.getInstance().getTypeface());
            historyTagContainer.setTags(historyItems);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gives transparent cache hint and selector and no dividers; clip-to-padding is off, so rows
     * can scroll through the 4dp padding on the top and sides.
     */
    private void styleListView(ListView list) {
        list.setCacheColorHint(getResources().getColor(R.color.transparent));
        list.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        list.setDivider(null);
        list.setHeaderDividersEnabled(false);
        list.setFooterDividersEnabled(false);
        list.setPadding(ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F),
                ViewUtils.dpToPx(0.0F));
        list.setSelector(R.color.transparent);
        list.setVerticalScrollBarEnabled(false);
        list.setClipToPadding(false);
        list.setClipChildren(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                finish();
                break;
            case R.id.search_btn:
                startSearch();
                break;
            // Resets the keyword and list and brings the tag panels back, returning the screen to
            // its state before a search.
            case R.id.search_clean:
                keyword = "";
                searchEdit.setText("");
                adapter.clear();
                noResultView.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                tagsScrollView.setVisibility(View.VISIBLE);
                break;
            // Empties the stored history and hides the history block at once, without waiting for
            // refreshHistory.
            case R.id.deck_search_tags_history_delete_btn:
                searchHistory.clear();
                historyTagContainer.y();
                historyLayout.setVisibility(View.GONE);
                AnalyticsTracker.trackEvent2("P3_click_清空历史");
                break;
        }
    }

}
