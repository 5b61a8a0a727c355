/*
 * Video search screen with two entry modes. When a 'hero_flag' extra is present, initViews hides
 * the search box and tags and immediately searches for the 'heroName' extra. Otherwise it loads
 * hot keywords as tappable tags and waits for the search button or a tag tap. Each search runs on
 * a background thread that fetches searchUrl with the encoded keyword and page number. The thread
 * then posts the raw response to the main-thread handler, whose message code selects first-page,
 * next-page, empty or failed-load handling. parseSearchResults turns each article into a
 * VideoMovieNew, appends it to resultList, and passes the collected ids to VideoHelper with the
 * local database and movieCache.
 */
package com.netease.hearthstoneapp.video.videomodel;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoMovieAdapter;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.config.ArticleUrls;
import app.config.loading.LoadingIndicator;
import app.danmaku.util.DanmakuUtils;
import app.database.StatisticsHelper;
import app.net.HttpClientUtil;
import app.util2.AnalyticsTracker;
import app.util2.DateUtils;
import app.util2.FontCache;
import app.util2.NetUtils;
import app.util2.TextHelper;
import app.util2.Toaster;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ne.sh.utils.commom.base.NeActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSearchActivity extends NeActivity implements View.OnClickListener {

    //使用传递过来的英雄关键字进行查找
    private String heroFlag;
    /**
     * Keyword used in hero mode; it is copied into keyword so later pages query the same term.
     */
    private String heroName;

    private EditText searchEdit;
    //热门搜索标签
    private TagContainerLayout tagLayout;
    //列表显示
    private PullToRefreshListView refreshListView;
    private ListView resultListView;
    private VideoMovieAdapter resultAdapter;
    /**
     * The same list instance backs resultAdapter, so changes appear after notifyDataSetChanged.
     */
    private List<VideoMovieNew> resultList;

    private SQLiteDatabase database;
    /**
     * Keyed by article id as a String; passed with database to VideoHelper's addVideoToList and
     * loadPlayStatistics.
     */
    private Map<String, VideoMovieNew> movieCache;

    private LinearLayout emptyLayout;
    private TextView emptyTitle;

    private LoadingIndicator loadingView;
    private LinearLayout searchLayout;

    /**
     * Set from 'totalPage' in each parsed response; load-more stops once page reaches it.
     */
    private int totalPage = 0;
    private int page = 1;
    private int pageSize = 20;
    /**
     * '*' is replaced by the URI-encoded keyword and the page number is appended after 'p='. For
     * example, keyword "mage" on page 2 gives "...keywords=mage&columnAlias=app&pageSize=20&p=2".
     */
    private String searchUrl = ArticleUrls.articleQueryUrl + "keywords=*&columnAlias=app&pageSize=" + pageSize + "&p=";
    /**
     * Last searched keyword, reused by load-more requests on the worker thread.
     */
    private String keyword = "";

  //退出搜索
  private void exitSearch() {
    if (heroFlag != null) {
      finish();
    } else {
      finish();
    }
  }

    @Override
    public void onBackPressed() {
        exitSearch();
        super.onBackPressed();
    }

    /**
     * Created on the main thread, so background fetches update views only through these messages.
     * The codes are: 1 = invalid response for a new search, 4 = first page of a new search, 0 =
     * next page, 3 = invalid response for a next page.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          // Clears results, hides the tags and search area, and shows the empty layout.
          case 1:
            //搜索失败
            Toaster.showText(getApplicationContext(), "搜索结果为空");

            loadingView.hide();
            tagLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            resultList.clear();
            if (resultAdapter != null) {
              resultAdapter.notifyDataSetChanged();
            }
            break;
          case 4:
            //新搜索的第一页结果
            String firstResult = (String) msg.obj;

            // Completes any pending pull indicator and re-arms load-more for the new keyword.
            if (refreshListView != null) {
              refreshListView.onPullDownRefreshComplete();
              refreshListView.onPullUpRefreshComplete();
              refreshListView.setHasMoreData(true);
            }
            // Old rows are dropped before parsing so the previous keyword's results do not mix
            // with the new ones.
            resultList.clear();
            // The adapter is created lazily on the first successful search, so it is null until
            // then.
            if (resultAdapter == null) {
              resultAdapter = new VideoMovieAdapter(resultList,
                  getApplicationContext());
              resultListView.setAdapter(resultAdapter);
            }
            parseSearchResults(firstResult);
            resultAdapter.notifyDataSetChanged();
            if (resultList.size() > 0) {
              resultListView.setSelection(0);
            }
            searchLayout.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
            loadingView.hide();
            break;
          case 0:
            //上拉加载的下一页结果
            String nextResult = (String) msg.obj;
            if (refreshListView != null) {
              refreshListView.onPullDownRefreshComplete();
              refreshListView.onPullUpRefreshComplete();
              refreshListView.setHasMoreData(true);
            }
            // Appends to resultList without clearing, extending the current results.
            parseSearchResults(nextResult);

            if (resultAdapter != null) {
              resultAdapter.notifyDataSetChanged();
            } else if (getApplicationContext() != null) {
              resultAdapter = new VideoMovieAdapter(resultList,
                  getApplicationContext());
              resultListView.setAdapter(resultAdapter);
            }
            loadingView.hide();
            break;
          case 3:
            //上拉加载失败
            page--;
            if (refreshListView != null) {
              refreshListView.onPullUpRefreshComplete();
            }

            break;
        }
      }

    };


  /**
   * Starts a fresh search: hides the keyboard, resets page to 1 and records the keyword that later
   * pages reuse.
   */
  private void searchKeyword(String keyword) {
        showKeyboard(false);
        emptyLayout.setVisibility(View.GONE);
        page = 1;
        this.keyword=keyword;
        loadSearchResults(keyword);
    }

    private void loadSearchResults(final String keyword) {
        loadingView.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This blocking fetch is why the work runs on its own thread; page is read here,
                // after searchKeyword has reset it.
                String searchResult = HttpClientUtil.fetchPlain(searchUrl.replace("*", Uri.encode(keyword))+page);
                // Any response that NetUtils.isValid rejects is reported as message 1, the
                // empty-result case.
                if (NetUtils.isValid(searchResult)) {
                    final Message message = handler
                        .obtainMessage(4);
                    message.obj = searchResult;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private void loadHotKeywords() {
      NetUtils.get(ArticleUrls.hotWordUrl, new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
          String str = new String(responseBody);
          try {
            JSONObject jsonObject = new JSONObject(str);
            String words = jsonObject.getString("keywords");
            // The server sends one comma-separated string, and each piece becomes a tag.
            String[] hotKeys = words.split(",");

            if (hotKeys.length > 0) {
              AnalyticsTracker.trackOnce(getActivity(), "P1_view_热门搜索");
              tagLayout.setTagTypeface(FontCache.getInstance().getTypeface());
              tagLayout.setTags(hotKeys);
              tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void a(int position, String text) {
                  AnalyticsTracker.trackEvent2("P1_click_热门搜索");
                  searchEdit.setText(text);
                  searchEdit.setSelection(text.length());
                  searchKeyword(text);
                }

                @Override
                public void c(int position, String text) {

                }

                @Override
                public void onTagCrossClick(int position) {

                }
              });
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

    //解析列表
    private void parseSearchResults(String searchResult) {
        try {
            ArrayList<String> idList = new ArrayList<String>();
            StringBuilder builder = new StringBuilder();
            final JSONObject jsonObject = new JSONObject(searchResult);
            // Read first, so a response without 'totalPage' throws before any article is appended.
            totalPage = jsonObject.getInt("totalPage");
            // Zero pages shows a toast and the empty layout, but the loop below still processes
            // any articles present.
            if(totalPage==0){
                Toaster.showText(getApplicationContext(), "搜索结果为空");
                emptyLayout.setVisibility(View.VISIBLE);
            }
            final JSONArray jsonArray = jsonObject.getJSONArray("articles");

            VideoMovieNew movie = null;
            String id = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                movie = new VideoMovieNew();
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                id = jsonObject2.getString("id");
                // The last argument is true for every article except the last; with 3 articles it
                // is true, true, false. idList and builder collect ids for the statistics call
                // after the loop.
                VideoHelper.addVideoToList(database, id, movie, idList, builder, movieCache, i < jsonArray.length() - 1);

                // publishTime is parsed with Long.valueOf as epoch milliseconds and formatted as
                // yyyy-MM-dd.
                String create_time = DateUtils.formatDate(
                        new Date(Long.valueOf(jsonObject2.getString("publishTime"))),
                        "yyyy-MM-dd");
                VideoHelper.parseMovie(movie, jsonObject2, "0", create_time, jsonObject2.getString("columnAlias"));

                resultList.add(movie);
            }
            // Runs once per parsed page, with the ids gathered in the loop and the current
            // adapter.
            VideoHelper.loadPlayStatistics(database, builder.toString(), idList, movieCache, resultAdapter, "hstgc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.main_title_bar_title);
        TextView leftView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        leftView.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchLayout = (LinearLayout) findViewById(R.id.video_search_text_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.error_layout_top);
        emptyTitle = (TextView) findViewById(R.id.error_layout_title);
        emptyTitle.setText("没搜到结果，试试其他的关键词吧~");
        ImageView img = (ImageView) findViewById(R.id.error_layout_pic);
        img.setBackgroundResource(R.drawable.bg_video_search_noresult_pic);
        TextView searchBtn = (TextView) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        tagLayout = (TagContainerLayout) findViewById(R.id.video_search_keyword_layout);

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_video_search);
        refreshListView.setPullRefreshEnabled(false);
        refreshListView.setPullLoadEnabled(false);
        // Only scroll-triggered loading is enabled; pull-down refresh is off, which is why
        // onPullDownToRefresh is empty.
        refreshListView.setScrollLoadEnabled(true);
        resultListView = refreshListView.getRefreshableView();
        setupListView(resultListView);
        //如果是从其他界面过来的点击，直接进行封装关键字的查找
      //然后对应的search layout消失
      if (heroFlag != null) {//其他界面
        leftView.setText("英雄视频");
        RelativeLayout localSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        localSearchLayout.setVisibility(View.GONE);
        tagLayout.setVisibility(View.GONE);

        // keyword is set directly rather than through searchKeyword, so page keeps its initial
        // value 1 and the keyboard is left alone.
        keyword = heroName;
        loadSearchResults(heroName);
      } else {
        //主页面的搜索，显示搜索界面
        loadHotKeywords();
        title.setText("视频搜索");
      }

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same one-second tap throttle, using the lastClickTime field declared further
                // down.
                if ((System.currentTimeMillis() - lastClickTime) > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    VideoMovieNew videoMovieNew = resultList.get(position);
                    VideoHelper.incrementHot(resultAdapter, videoMovieNew);
                    VideoDetailActivity.startVideoDetail(getApplicationContext(), videoMovieNew);
                }
            }
        });

      refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
          // Example: with totalPage 3, a pull at page 3 ends loading with no more data, while a
          // pull at page 2 fetches page 3.
          if (page >= totalPage) {
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(false);
          } else {
            new Thread(new Runnable() {
              @Override
              public void run() {
                // Waits 500 ms before fetching. page is incremented on this worker thread and
                // rolled back by message 3 if the response is invalid.
                DanmakuUtils.sleep(500);
                page = page + 1;
                String result = HttpClientUtil.fetchPlain(searchUrl.replace("*",Uri.encode(keyword))
                    + page);
                if (NetUtils.isValid(result)) {
                  final Message msg = handler
                      .obtainMessage(0);
                  msg.obj = result;
                  handler.sendMessage(msg);
                } else {
                  handler
                      .sendEmptyMessage(3);
                }
              }
            }).start();
          }
        }
      });
    }


    private void setupListView(ListView listview){
        listview.setCacheColorHint(getResources().getColor(
                R.color.transparent));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        listview.setLayoutParams(params);
        listview.setDivider(null);
        listview.setHeaderDividersEnabled(false);
        listview.setFooterDividersEnabled(false);
        listview.setPadding(0, 0, 0, 0); // 设置ListView周边padding
        listview.setSelector(R.color.transparent);
        listview.setDivider(null);
        //隐藏滚动条
        listview.setVerticalScrollBarEnabled(false);
    }

    /**
     * Starts at 0, so the first item tap passes the one-second check.
     */
    private long lastClickTime=0;

    @Override
    public void onClick(View view) {
      int id = view.getId();

      if (id == R.id.mian_title_bar_left_view) {
        exitSearch();

      } else if (id == R.id.search_btn) {
        AnalyticsTracker.trackEvent2("P1_click_搜索");
        // The trimmed text goes straight to searchKeyword without a length check.
        searchKeyword(TextHelper.getTextTrimmed(searchEdit));
      }

  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_search);
        // Both extras must be read before initViews, which branches on heroFlag and may start the
        // hero search immediately.
        heroFlag = getIntent().getStringExtra("hero_flag");
        heroName = getIntent().getStringExtra("heroName");
        resultList = new ArrayList<VideoMovieNew>();
        database = StatisticsHelper.getDatabase(getApplicationContext());
        movieCache = new HashMap<String, VideoMovieNew>();

        // Created before initViews because hero mode calls loadSearchResults, which shows this
        // indicator, from inside initViews.
        loadingView = new LoadingIndicator(getWindow().getDecorView(), true);
        initViews();
    }

    @Override
    public void onResume() {
        AnalyticsTracker.trackEvent2("P1_page_首页搜索");
        super.onResume();

    }
}
