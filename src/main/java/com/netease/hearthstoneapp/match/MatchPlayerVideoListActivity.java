/*
 * Shows a paged, pull-to-refresh list of videos labelled with one player's name, passed in through
 * the launching Intent. onCreate builds the views and, when a network is available, asks
 * loadVideos for page 1. Each response goes through parseVideos, which appends to videoList and
 * reads the server's paging, and then through adapter.changeData. Pull-down starts again at page
 * 1, and pull-up or scroll-load asks for the next page. currentPage, totalPage and videoList are
 * the shared state that the request, the parser and the list callbacks all read and change.
 */
package com.netease.hearthstoneapp.match;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.config.ArticleUrls;
import app.config.loading.LoadingIndicator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailActivity;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoMovieAdapter;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.database.StatisticsHelper;
import app.util2.AnalyticsTracker;
import app.text.util.StringUtils2;
import app.util2.DateUtils;
import app.util2.NetUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MatchPlayerVideoListActivity extends NeActivity implements View.OnClickListener{

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private LoadingIndicator loadingHelper;
    private LinearLayout errorLayout;
    private TextView errorTitle;
    private VideoMovieAdapter adapter;
    private List<VideoMovieNew> videoList;
    /**
     * 1-based page index sent as "p"; loadVideos changes it before each request and parseVideos
     * then overwrites it with the server's curPage.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * Server-reported page count; it stays 0 until a response has been parsed, so currentPage >=
     * totalPage holds before then.
     */
    private int totalPage = 0;
    private String playerName = "";
    private SQLiteDatabase database;

    /**
     * Intent extra key under which start() stores the player name and onCreate reads it back.
     */
    public static String EXTRA_PLAYER_NAME = "PLAYER_NAME";

    /**
     * Null context is ignored silently; the name becomes both the title bar text and the label
     * filter of the query.
     */
    public static void start(Context context, String playerName){
        if(context != null){
            Intent intent = new Intent(context, MatchPlayerVideoListActivity.class);
            intent.putExtra(EXTRA_PLAYER_NAME, playerName);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_player_video_list_activity);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            playerName = bundle.getString(EXTRA_PLAYER_NAME);
        }
        loadingHelper = new LoadingIndicator(getWindow().getDecorView(),true);
        videoList = new ArrayList<VideoMovieNew>();
        // Database handle that VideoHelper uses when it attaches play statistics to each parsed
        // video.
        database = StatisticsHelper.getDatabase(getActivity());
        initViews();
        // Without a network no request is made and only the error layout shows; a later pull-down
        // has its own connectivity check.
        if (NetUtils.isNetworkConnected(getActivity())) {
            loadingHelper.show();
            loadVideos(true);
        } else {
            errorLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * refresh=true restarts at page 1 and replaces the list, while false asks for currentPage+1
     * and appends; the page number changes before buildVideoListUrl reads it.
     */
    private void loadVideos(final boolean refresh) {
        if (refresh) {
            currentPage = 1;
            // Scroll loading stays off during a refresh so that no second request starts while
            // page 1 is still loading; onSuccess turns it back on only if more pages exist.
            refreshListView.setScrollLoadEnabled(false);
        } else {
            currentPage++;
            refreshListView.setScrollLoadEnabled(true);
        }
        NetUtils.get(buildVideoListUrl(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed next page is rolled back (e.g. 3 becomes 2 again) so the next pull-up
                // asks for the same page; a failed refresh instead empties the list, so the error
                // layout shows.
                if (!refresh) {
                    currentPage--;
                }else{
                    videoList.clear();
                }
                adapter.changeData(videoList);
                if( videoList.size() == 0){
                    errorLayout.setVisibility(View.VISIBLE);
                }else{
                    errorLayout.setVisibility(View.GONE);
                }
                loadingHelper.hide();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                Toaster.showResource(getActivity(),
                        R.string.net_error_refresh);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String response = new String(responseBody);
                if (refresh) {
                    videoList.clear();
                }

                // Must run before changeData, since parseVideos is what fills videoList and
                // updates currentPage and totalPage.
                parseVideos(response);
                adapter.changeData(videoList);
                if (videoList.size() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.GONE);
                    if(refresh){
                        // Only a refresh jumps back to the top; appended pages keep the scroll
                        // position.
                        listView.setSelection(0);
                    }
                }
                loadingHelper.hide();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                // e.g. curPage 3 of totalPage 3 ends paging; curPage 2 of 3 re-enables scroll
                // loading so reaching the bottom fetches page 3.
                if (currentPage >= totalPage) {
                    refreshListView.setHasMoreData(false);
                }else{
                    refreshListView.setScrollLoadEnabled(true);
                    refreshListView.setHasMoreData(true);
                }
            }
        });
    }

    /**
     * Appends directly to the base URL, so that base has to end ready for a query parameter; page
     * 2 yields "...columnAlias=app&p=2&pageSize=20&type=3&label=" plus the URL-encoded player
     * name.
     */
    private String buildVideoListUrl() {
        StringBuilder stringBuilder = new StringBuilder(ArticleUrls.articleQueryUrl);

        stringBuilder.append("columnAlias=app");
        stringBuilder.append("&p=").append(currentPage);
        stringBuilder.append("&pageSize=").append(pageSize);
        stringBuilder.append("&type=3");
        stringBuilder.append("&label=").append(StringUtils2.urlEncode(playerName));
        return stringBuilder.toString();
    }

    /**
     * Any exception (bad JSON, missing key, non-numeric time) is caught and printed; then no item
     * of that page is added, though totalPage and currentPage may already hold the new values.
     */
    private void parseVideos(String jsonString) {
        try {
            HashMap<String, VideoMovieNew> id_videoMap = new HashMap<String, VideoMovieNew>();
            ArrayList<String> ids = new ArrayList<String>();
            StringBuilder param = new StringBuilder();
            JSONObject object = new JSONObject(jsonString);
            totalPage = object.getInt("totalPage");
            // The server's curPage replaces the locally computed page number, and that value is
            // what the has-more check in onSuccess compares.
            currentPage = object.getInt("curPage");
            JSONArray array = object.getJSONArray("articles");
            String jsonStr = array.toString();
            Gson gson = new Gson();
            List<VideoMovieNew> videos = gson.fromJson(jsonStr,
                    new TypeToken<List<VideoMovieNew>>() {
                    }.getType());

            for(int i = 0; i < videos.size(); i++) {
                VideoMovieNew item = videos.get(i);
                item.setVideoType("0");
                String pubTime = item.getPublishTime();
                // publishTime arrives as epoch milliseconds and is rewritten in place as "MM-dd"
                // (a time on 5 March becomes "03-05"), so a second parse of the same item would
                // fail.
                Date date = new Date(Long.valueOf(pubTime));
                pubTime = DateUtils.formatDate(date, "MM-dd");
                item.setPublishTime(pubTime);
                // Collects each id into ids, param and id_videoMap for the statistics lookup; the
                // last argument is true for every item except the final one.
                VideoHelper.addVideoToList(database, item.getId(), item, ids, param, id_videoMap, i < videos.size() - 1);
            }
            // Appended only after the whole page has parsed, so a failure part-way adds nothing.
            videoList.addAll(videos);
            // 塞播放量
            VideoHelper.loadPlayStatistics(database, param.toString(), ids, id_videoMap, adapter, "hstgc");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.main_title_bar_title)).setText(playerName);
        findViewById(R.id.mian_title_bar_left_view).setOnClickListener(this);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout_top);
        errorTitle = (TextView) findViewById(R.id.error_layout_title);
        errorTitle.setText(R.string.error_video);
        // The adapter is built on the same videoList instance that the click handler indexes by
        // position.
        adapter = new VideoMovieAdapter(videoList, getActivity());
        adapter.setMode(3);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_match_player_video_list);
        refreshListView.setPullRefreshEnabled(true);
        // Pull-up loading stays off, and scroll loading is switched on by loadVideos/onSuccess
        // only once there are more pages.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        setupListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight to videoList because no header views are added to this
                // ListView here.
                VideoMovieNew video = videoList.get(position);
                // The hot count goes up on every click, but only a video whose type maps to code
                // "0" is tracked and opens the detail screen.
                VideoHelper.incrementHot(adapter, video);
                if (VideoHelper.toVideoTypeCode(video.getType()).equals("0")) {
                    AnalyticsTracker.trackEvent2("P1_click_视频");
                    VideoDetailActivity.startVideoDetail(getActivity(), video);
                }
            }
        });
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Unlike pull-down, this asks for the next page without a connectivity
                        // check; a failure then rolls currentPage back in onFailure.
                        loadVideos(false);
                    }

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (NetUtils.isNetworkConnected(getActivity())) {
                            loadVideos(true);
                        } else {
                            // Without a network the pull-down indicator has to be ended by hand,
                            // since no request will do it.
                            refreshListView.onPullDownRefreshComplete();
                            Toaster.showResource(getActivity(),
                                    R.string.net_error);
                        }

                    }
                });
    }

    /**
     * Purely visual: transparent cache colour and selector, no dividers or scrollbar, and a zero
     * top padding with clipping off.
     */
    private void setupListView(ListView listView) {
        listView.setCacheColorHint(getResources().getColor(
                R.color.transparent));
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // 去掉ListView分隔线
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setPadding(0, ViewUtils.dpToPx(0f), 0, 0); // 去掉padding
        listView.setClipToPadding(false);
        listView.setClipChildren(false);
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Only the title bar's back view is handled; it closes the screen.
     */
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
}
