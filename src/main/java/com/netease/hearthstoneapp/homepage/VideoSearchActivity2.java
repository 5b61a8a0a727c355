/*
 * Search screen for videos and articles, with tag lists of hot words and past searches shown under
 * the search box. A search can be started from the keyboard's search action, the search button, or
 * a tag tap. Each search sets the keyword and loads page 1 through loadSearchResults; scrolling to
 * the end of the list loads the next page. Each response passes through parseSearchResults, which
 * updates totalPage and currentPage and appends to videoList; the adapter shares that list.
 * Visibility is switched among the no-result text, the result list and the tags area, depending on
 * whether a fresh search found anything.
 */
package com.netease.hearthstoneapp.homepage;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import app.config.ArticleUrls;
import app.config.loading.LoadingIndicator;
import app.database.StatisticsHelper;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.homepage.bean.ArticleBean;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailActivity;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoMovieAdapter;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.util2.AnalyticsTracker;
import app.text.util.StringUtils2;
import app.util2.DateUtils;
import app.util2.FontCache;
import app.util2.NetUtils;
import app.util2.SearchHistory;
import app.util2.TextHelper;
import app.util2.Toaster;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ne.sh.utils.commom.base.NeActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSearchActivity2 extends NeActivity implements View.OnClickListener {
    private EditText searchEdit;
    private TextView noResultText;
    private LinearLayout resultLayout;
    private ScrollView tagsLayout;
    private LinearLayout hotTagsLayout;
    private TagContainerLayout hotTagContainer;
    private RelativeLayout historyLayout;
    private TagContainerLayout historyTagContainer;
    private ImageView historyDeleteButton;
    private PullToRefreshListView refreshListView;
    private ListView resultListView;
    private LoadingIndicator loadingHelper;

    private VideoMovieAdapter videoAdapter;
    private List<VideoMovieNew> videoList;
    private String keyword = "";
    private SearchHistory searchHistory;
    /**
     * Time of the last accepted list-item tap in milliseconds, used to ignore repeat taps.
     */
    private long lastClickTime = 0;
    private SQLiteDatabase database;
    /**
     * Cache keyed by item id, filled while parsing and passed to VideoHelper when play statistics
     * are loaded.
     */
    private Map<String, VideoMovieNew> videoCache;
    /**
     * Both page counters are overwritten with the server's totalPage and curPage on every
     * successful parse.
     */
    private int totalPage = 0;
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * Built once when the instance is created, so changing pageSize later has no effect. With
     * pageSize 20 the template ends in "&pagesize=20&page=", and the page number is appended to
     * that ending.
     */
    private String searchUrlTemplate = ArticleUrls.searchUrl + "&pagesize=" + pageSize + "&page=";
    
    /**
     * A null context is ignored and nothing is started.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, VideoSearchActivity2.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_search2);

        // The list must exist before initViews, because the adapter is built around this same
        // instance.
        videoList = new ArrayList<VideoMovieNew>();
        database = StatisticsHelper.getDatabase(getApplicationContext());
        videoCache = new HashMap<String, VideoMovieNew>();
        loadingHelper = new LoadingIndicator(getWindow().getDecorView(), true);
        // History is stored under "search_video_history". It must exist before refreshHistoryTags
        // and before any search adds to it.
        searchHistory = new SearchHistory(getApplicationContext(), "search_video_history");

        initViews();
        loadHotWords();
        refreshHistoryTags();
    }

    /**
     * A refresh starts over at page 1 and turns scroll loading off while the first page loads. Any
     * other call increments the page before the request goes out, and onFailure undoes that
     * increment.
     */
    private void loadSearchResults(final boolean refresh) {
        if (refresh) {
            currentPage = 1;
            refreshListView.setScrollLoadEnabled(false);
        } else {
            ++currentPage;
            refreshListView.setScrollLoadEnabled(true);
        }

        // 关键词替换 URL 模板中的 * 占位符
        String url = searchUrlTemplate.replace("*", StringUtils2.urlEncode(keyword)) + currentPage;
        // The page number is appended last, after the encoded keyword has replaced "*".
        NetUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);

                // Only a fresh search empties the list, so load-more responses append below the
                // existing items.
                if (refresh) {
                    videoList.clear();
                }

                // If the JSON fails to parse, nothing is appended. After a refresh the list is
                // then empty, and the no-result view is shown below.
                parseSearchResults(data);
                videoAdapter.changeData(videoList);

                // The list jumps back to the top only for a fresh search that returned items.
                if (videoList.size() != 0 && refresh) {
                    resultListView.setSelection(0);
                }

                loadingHelper.hide();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                // Uses the page numbers just read from the server. With curPage 2 and totalPage 2
                // there is no more data. If parsing failed on a refresh, totalPage keeps its
                // earlier value (0 before any success), so 1 >= 0 also ends loading.
                if (currentPage >= totalPage) {
                    refreshListView.setHasMoreData(false);
                } else {
                    refreshListView.setScrollLoadEnabled(true);
                    refreshListView.setHasMoreData(true);
                }

                // Layout visibility changes only on a fresh search. A load-more response leaves
                // the current view as it is.
                if (refresh) {
                    if (videoList.size() > 0) {
                        AnalyticsTracker.trackOnce(getActivity(), "P1_view_搜索内容");
                        noResultText.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        tagsLayout.setVisibility(View.GONE);
                    } else {
                        noResultText.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                        tagsLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Rolling the page back means the next scroll load asks for the same page again. A
                // failed fresh search instead empties the list and shows the no-result text with
                // the tags.
                if (!refresh) {
                    --currentPage;
                } else {
                    videoList.clear();
                }
                videoAdapter.changeData(videoList);
                loadingHelper.hide();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                Toaster.showResource(getActivity(), R.string.net_error_refresh);

                if (refresh) {
                    noResultText.setVisibility(View.VISIBLE);
                    tagsLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The response must contain totalPage, curPage and an articles array. Every item gets video
     * type "0", and its publish time is read as epoch milliseconds and reformatted as "MM-dd". Ids
     * are collected through VideoHelper.addVideoToList. Only JSONException is caught here.
     */
    private void parseSearchResults(String data) {
        try {
            ArrayList<String> vids = new ArrayList<String>();
            StringBuilder builder = new StringBuilder();

            JSONObject json = new JSONObject(data);
            totalPage = json.getInt("totalPage");
            currentPage = json.getInt("curPage");
            String articlesJson = json.getJSONArray("articles").toString();
            Gson gson = new Gson();
            List<VideoMovieNew> list = gson.fromJson(articlesJson,
                    new TypeToken<List<VideoMovieNew>>() {
                    }.getType());

            int i = 0;
            for (VideoMovieNew movie : list) {
                movie.setVideoType("0");
                movie.setPublishTime(DateUtils.formatDate(
                        new Date(Long.valueOf(movie.getPublishTime())), "MM-dd"));
                // The last argument is true for every item except the last: for 3 items it is
                // true, true, false.
                VideoHelper.addVideoToList(database, movie.getId(), movie, vids, builder, videoCache,
                        i != list.size() - 1);
                ++i;
            }

            videoList.addAll(list);
            // Statistics are requested after the items are in videoList, so the adapter already
            // holds them when they arrive. The collected ids and the built string are passed as
            // is.
            VideoHelper.loadPlayStatistics(database, builder.toString(), vids, videoCache, videoAdapter, "hstgc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches hot words and shows them as tags only when "sc" is 200 and the list is not empty.
     * Otherwise, and on network failure, the hot section is left untouched.
     */
    private void loadHotWords() {
        NetUtils.get(ArticleUrls.hotWordUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(data);
                    // optInt returns 0 for a missing "sc", so a response without it is skipped.
                    if (json.optInt("sc") == 200) {
                        String array = json.getJSONArray("hotword").toString();
                        Gson gson = new Gson();
                        List<String> list = gson.fromJson(array,
                                new TypeToken<List<String>>(){}.getType());
                        if (list.size() > 0) {
                            AnalyticsTracker.trackOnce(getActivity(), "P1_view_热门搜索");
                            hotTagsLayout.setVisibility(View.VISIBLE);
                            hotTagContainer.setTagTypeface(FontCache.getInstance().getTypeface());
                            hotTagContainer.setTags(list);
                            // Tapping a hot word runs the same path as tapping a history tag.
                            hotTagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
                                @Override
                                public void a(int position, String text) {
                                    AnalyticsTracker.trackEvent2("P1_click_热门搜索");
                                    searchKeyword(text);
                                }

                                @Override
                                public void b(int position) {}

                                @Override
                                public void c(int position, String text) {}
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Binds all views and listeners. This must run before any search, since the callbacks use
     * these fields.
     */
    private void initViews() {
        // 设置标题
        TextView title = (TextView) findViewById(R.id.main_title_bar_title);
        title.setText("搜索");

        // 左上角返回键
        TextView back = (TextView) findViewById(R.id.mian_title_bar_left_view);
        back.setOnClickListener(this);

        final TextView searchButton = (TextView) findViewById(R.id.search_btn);
        // The button starts disabled and is enabled only while the trimmed text is non-blank, as
        // checked by the watcher below.
        searchButton.setEnabled(false);
        searchButton.setOnClickListener(this);

        ImageView clean = (ImageView) findViewById(R.id.search_clean);
        clean.setVisibility(View.VISIBLE);
        clean.setOnClickListener(this);

        // 设置 Edit Text
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setHint(R.string.search);
        InputFilter[] filters = new InputFilter[1];
        // The input is limited to 20 characters.
        filters[0] = new InputFilter.LengthFilter(20);
        searchEdit.setFilters(filters);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                }
                // Returning true consumes every editor action, not only the search action.
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextHelper.isBlank(TextHelper.getTextTrimmed(searchEdit))) {
                    searchButton.setEnabled(false);
                } else {
                    searchButton.setEnabled(true);
                }
            }
        });

        // 设置结果文字
        noResultText = (TextView) findViewById(R.id.keyword_search_no_result_layout);
        resultLayout = (LinearLayout) findViewById(R.id.keyword_search_result_layout);
        tagsLayout = (ScrollView) findViewById(R.id.keyword_search_tags_layout);

        hotTagsLayout = (LinearLayout) findViewById(R.id.keyword_search_tags_hot_layout);
        hotTagContainer = (TagContainerLayout) findViewById(R.id.keyword_search_tags_hot_content_layout);
        historyLayout = (RelativeLayout) findViewById(R.id.keyword_search_tags_history_layout);
        historyTagContainer = (TagContainerLayout) findViewById(R.id.keyword_search_tags_history_content_layout);
        // Tapping a history tag searches that text again, which also moves it within the history
        // through searchHistory.add.
        historyTagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void a(int position, String text) {
                searchKeyword(text);
            }

            @Override
            public void b(int position) {

            }

            @Override
            public void c(int position, String text) {

            }
        });
        historyDeleteButton = (ImageView) findViewById(R.id.keyword_search_tags_history_delete_btn);
        historyDeleteButton.setOnClickListener(this);

        // 设置刷新控件
        refreshListView = (PullToRefreshListView) findViewById(R.id.keyword_search_listView);
        // Pull-down and pull-up gestures are off, so scroll loading is the only way to reach
        // onPullUpToRefresh below.
        refreshListView.setPullRefreshEnabled(false);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        resultListView = refreshListView.getRefreshableView();
        configureListView(resultListView);

        // The adapter holds the same videoList that the request callbacks clear and fill.
        videoAdapter = new VideoMovieAdapter(videoList, getApplicationContext());
        resultListView.setAdapter(videoAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long currentTime = System.currentTimeMillis();
                // 防止重复点击
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    AnalyticsTracker.trackEvent2("P1_click_搜索内容");
                    VideoMovieNew movie = videoList.get(position);
                    VideoHelper.incrementHot(videoAdapter, movie);
                    // Code "0" opens the video detail screen and "1" opens the article screen. Any
                    // other code opens nothing, but the hot count has already been incremented by
                    // then.
                    String videoType = VideoHelper.toVideoTypeCode(movie.getType());
                    if (videoType.equals("0")) {
                        VideoDetailActivity.startVideoDetail(getActivity(), movie);
                    } else if (videoType.equals("1")) {
                        ArticleBean aBean = new ArticleBean(movie);
                        ArticleDetailActivity.start(getActivity(), aBean);
                    }
                }
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSearchResults(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    private void performSearch() {
        // The keyword field is overwritten even when the trimmed text is blank, but only a
        // non-blank keyword starts a search.
        keyword = TextHelper.getTextTrimmed(searchEdit);
        if (!TextHelper.isBlank(keyword)) {
            // The request is started before the keyword is added to history, and the history tags
            // are rebuilt right after.
            resetAndSearch();
            searchHistory.add(keyword);
            refreshHistoryTags();
            showKeyboard(false);
            AnalyticsTracker.trackEvent2("P1_click_搜索");
        }
    }

    /**
     * Shows the loading indicator, which both request callbacks hide, then loads page 1 with
     * refresh set.
     */
    private void resetAndSearch() {
        loadingHelper.show();
        loadSearchResults(true);
    }

    /**
     * Re-reads the stored history and rebuilds the history tags from it. The whole section is
     * hidden when the history is empty.
     */
    private void refreshHistoryTags() {
        List<String> list = searchHistory.getHistory();
        historyTagContainer.y();
        if (list.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            historyTagContainer.setTagTypeface(FontCache.getInstance().getTypeface());
            historyTagContainer.setTags(list);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    private void configureListView(ListView listView) {
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setPadding(0, 0, 0, 0);
        listView.setSelector(R.color.transparent);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Used by tag taps. The text is used as given, without trimming. Setting it in the edit box
     * fires the text watcher, which enables the search button, and the cursor is moved to the end.
     */
    private void searchKeyword(String text) {
        showKeyboard(false);
        keyword = text;
        searchEdit.setText(text);
        searchEdit.setSelection(searchEdit.getText().length());
        searchHistory.add(text);
        refreshHistoryTags();
        resetAndSearch();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mian_title_bar_left_view) {
            finish();
        } else if (id == R.id.search_btn) {
            performSearch();
        } else if (id == R.id.keyword_search_tags_history_delete_btn) {
            // Clears the stored history and hides the history section at once, without calling
            // refreshHistoryTags.
            searchHistory.clear();
            historyTagContainer.y();
            historyLayout.setVisibility(View.GONE);
            AnalyticsTracker.trackEvent2("P1_click_清空历史");
        } else if (id == R.id.search_clean) {
            // Resets the keyword and the results, then shows the tags area with both the result
            // list and the no-result text hidden.
            keyword = "";
            searchEdit.setText("");
            videoAdapter.clear();
            noResultText.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            tagsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Tracked on every resume, not only on the first open.
        AnalyticsTracker.trackEvent2("P1_page_首页搜索");
        super.onResume();
    }
}
