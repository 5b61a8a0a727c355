/*
 * Paged list of live streams with pull-to-refresh. onCreate builds a URL template from the live
 * list base URL and the page size, then initViews wires the list and starts the first load.
 * loadData puts the current page number in place of '*' in that template. On success,
 * parseLiveList appends VideoLive items to the shared videoList, and the adapter receives the
 * updated list. The page counter, totalPage and videoList are shared between the refresh and
 * load-more paths, which is why a failed load-more rolls page back. Tapping a row opens the live
 * detail screen, at most once per second.
 */
package com.netease.hearthstoneapp.video.videomodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoLive;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoLiveAdapter;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.config.ArticleUrls;
import app.config.loading.LoadingIndicator;
import app.util2.AnalyticsTracker;
import app.util2.NetUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoLiveListActivity extends NeActivity {

    private PullToRefreshListView refreshListView;
    private TextView errorTitle;
    private LinearLayout emptyLayout;

    private ListView listView;
    private LoadingIndicator loadingView;
    //记录上此点击的时间
    private long lastClickTime=0;

    private List<VideoLive> videoList;
    private VideoLiveAdapter adapter;
    /**
     * URL template set in onCreate; loadData needs a '*' in it to carry the page number.
     */
    private String pageUrl;

    /**
     * 1-based number of the page last requested; loadData resets it to 1 on refresh and increments
     * it before each load-more.
     */
    private int page=1;
    /**
     * Taken from the response's 'total' field and compared with page to decide whether more data
     * exists; it stays 0 until the first successful parse.
     */
    private int totalPage=0;
    /**
     * Appended to the base URL once in onCreate, so changing it later has no effect on requests.
     */
    private int pageSize=20;

    private void loadData(final boolean isRefresh) {
        if(isRefresh){
            page=1;
            // A refresh switches scroll loading off; only the success handler turns it back on,
            // and only when page is still below totalPage.
            refreshListView.setScrollLoadEnabled(false);
        }else{
            page++;
            refreshListView.setScrollLoadEnabled(true);
        }
        // String.replace swaps every '*' in pageUrl, so for page 3 each '*' becomes '3'.
        NetUtils.get(pageUrl.replace("*",String.valueOf(page)), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str=new String(responseBody);
                if(isRefresh){
                    // Clearing happens inside the callback, so the old rows stay visible until the
                    // new first page arrives.
                    videoList.clear();
                }

                // parseLiveList appends to videoList and updates totalPage. If parsing throws, the
                // items added before the error are kept.
                parseLiveList(str);

                adapter.changeData(videoList);
                if(videoList.size()==0){
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.GONE);
                    if(isRefresh){
                        listView.setSelection(0);
                    }
                }
                loadingView.hide();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                // Example: with total 3, once page 3 has loaded, page>=totalPage and the footer
                // reports no more data; after page 2, scroll loading is re-enabled.
                if(page>=totalPage){
                    refreshListView.setHasMoreData(false);
                }else{
                    refreshListView.setScrollLoadEnabled(true);
                    refreshListView.setHasMoreData(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(!isRefresh){
                    // Undoes the increment made before the request, so the next load-more asks for
                    // the same page again.
                    page--;
                }else{
                    // A failed refresh empties the list, so the empty layout is shown instead of
                    // stale rows.
                    videoList.clear();
                }
                adapter.changeData(videoList);
                if(videoList.size()==0){
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.GONE);
                }
                loadingView.hide();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                Toaster.showResource(getActivity(), R.string.net_error_refresh);
            }
        });
    }

    private void parseLiveList(String str) {
        try {
            final JSONObject jsonObject = new JSONObject(str);

            // If 'total' is missing this throws before any item is parsed, so totalPage keeps its
            // previous value and no rows are added.
            totalPage=jsonObject.getInt("total");

            final JSONArray jsonArray = jsonObject.getJSONArray("livetv");
            VideoLive videoLive=null;
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object entry fails this cast, and the catch below ends the loop with the
                // earlier items already added.
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                videoLive=new VideoLive();
                VideoHelper.parseLive(getActivity(), null, videoLive, jsonObject2, false);

                videoList.add(videoLive);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(){
        ((TextView) findViewById(R.id.main_title_bar_title)).setText("直播推荐");
        ((TextView) findViewById(R.id.mian_title_bar_left_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyLayout=(LinearLayout)findViewById(R.id.error_layout_top);
        errorTitle=(TextView)findViewById(R.id.error_layout_title);
        errorTitle.setText(R.string.error_video);
        refreshListView=(PullToRefreshListView)findViewById(R.id.lv_menu_video_movie);
        loadingView=new LoadingIndicator(getWindow().getDecorView());

        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        // The adapter gets the same videoList instance that loadData fills, and changeData is
        // called on it after each load.
        adapter = new VideoLiveAdapter(videoList,getActivity());
        listView=refreshListView.getRefreshableView();
        setupListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap counts only if more than 1000 ms have passed since the last accepted tap.
                // For example, a tap at 1500 ms after one accepted at 1000 ms is ignored.
                if((System.currentTimeMillis()-lastClickTime)>1000){
                    lastClickTime =System.currentTimeMillis();
                    VideoMovieNew video=videoList.get(i);
                    VideoDetailLiveActivity.launch(getActivity(),video);
                    AnalyticsTracker.trackEvent2("P1_click_直播_"+video.getTitle());
                }
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });

        // The indicator is shown once for the initial load; both the success and failure callbacks
        // hide it.
        loadingView.show();
        loadData(true);


    }



    private void setupListView(ListView listview) {
        listview.setCacheColorHint(getResources().getColor(
                R.color.transparent));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        listview.setLayoutParams(params);
        listview.setDivider(null);
        listview.setHeaderDividersEnabled(false);
        listview.setFooterDividersEnabled(false);

        listview.setPadding(ViewUtils.dpToPx(4.0f), ViewUtils.dpToPx(4.0f),
                ViewUtils.dpToPx(4.0f), ViewUtils.dpToPx(0f)); // 设置ListView周边padding
        listview.setSelector(R.color.transparent);
        listview.setVerticalScrollBarEnabled(false);
        listview.setClipToPadding(false);
        listview.setClipChildren(false);
    }

    public static void start(Context context) {
        // A null context makes this a no-op.
        if (context == null) return;

        Intent intent = new Intent(context, VideoLiveListActivity.class);

        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_live_list);

        pageUrl= ArticleUrls.liveTvListUrl+pageSize;
        // videoList must exist before initViews, which passes it to the adapter and starts the
        // first load.
        videoList=new ArrayList<VideoLive>();

        initViews();
    }

    @Override
    protected void onResume() {
        AnalyticsTracker.trackEvent2("P1_page_直播列表");
        super.onResume();
    }
}
