/*
 * Shows a paged list of live videos in a pull-to-refresh list inside a parent video fragment.
 * onCreateView inflates the views, then onActivityCreated takes the db handle, category id and URL
 * from the parent, wires clicks and refresh, and loads page one. loadLiveList advances pageIndex
 * before each request and steps it back on failure. On page one, a success clears videoLives and
 * the "video_live" table before parseLiveJson appends the new items, while a failure refills the
 * list from that table. videoLives is the same list the adapter displays, so it is changed in
 * place and followed by notifyDataSetChanged.
 */
package com.netease.hearthstoneapp.video.videomodel;

import android.database.Cursor;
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
import app.util2.AnalyticsTracker;
import app.util2.NetUtils;
import app.util2.Toaster;
import app.util2.ViewUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.VideoMainBaseFragment;
import com.netease.hearthstoneapp.video.bean.VideoLive;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoLiveAdapter;
import com.netease.ssapp.resource.adview.AdClickHandler;
import com.netease.ssapp.resource.adview.HomePageBanner;
import com.netease.ssapp.resource.adview.HomePageData;
import com.netease.ssapp.resource.adview.ItemClickListener;
import com.netease.ssapp.resource.adview.ViewReadyListener;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMenuVideoLive2 extends NeFragment implements ItemClickListener, ViewReadyListener {

    public static final String LIVE_TAG = "videoLive";

    /**
     * Backing list handed to VideoLiveAdapter; it is never replaced, only cleared and appended to,
     * so the adapter keeps seeing the current data.
     */
    private List<VideoLive> videoLives = new ArrayList<VideoLive>();

    private ListView listView;

    private PullToRefreshListView pullRefreshListView;

    private VideoLiveAdapter liveAdapter;

    /**
     * Built as the parent's movieUrl followed by pageSize; each "*" in it is replaced by the page
     * number on every request.
     */
    private String urlTemplate = "";

    private int pageSize = 20;

    private LoadingIndicator loadingHelper;

    private LinearLayout errorLayoutTop;

    private TextView errorTitle;

    private String categoryId = "";

    /**
     * Time of the last accepted list click, used to ignore clicks that come less than 1000 ms
     * after it.
     */
    private long lastClickTime = 0;

    /**
     * Number of the last page requested; 0 means nothing has been requested yet.
     */
    private int pageIndex = 0;

    /**
     * Value of "total" from the last parsed response; pull-up loading stops once pageIndex reaches
     * it.
     */
    private int totalCount = 0;

    /**
     * Set once a banner header view has been added, so click positions can be shifted past it.
     */
    private boolean headerAdded;

    private void configureListView(ListView listView) {
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ));
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setPadding(0, ViewUtils.dpToPx(0.0F), 0, 0);
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Appends every entry of the "livetv" array to videoLives, reading "total" first. Whether
     * parsing succeeds or fails, it then refreshes the adapter, ends both refresh animations and
     * hides the loading indicator.
     */
    private void parseLiveJson(String cache) {
        ArrayList<VideoLive> value = new ArrayList<VideoLive>();
        try {
            JSONObject json = new JSONObject(cache);
            totalCount = json.getInt("total");
            JSONArray array = json.getJSONArray("livetv");
            if (array.length() > 0) {
                AnalyticsTracker.trackOnce(this.getActivity(), "P1_view_直播");
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject videoJson = (JSONObject) array.opt(i);
                VideoLive movie = new VideoLive();
                // Each entry is filled by VideoHelper from its JSON object, with the db handle
                // passed along.
                VideoHelper.parseLive(getActivity(),db,movie, videoJson, true);
                videoLives.add(movie);
            }
            if (array.length() >= 0)
                errorLayoutTop.setVisibility(View.GONE);
        } catch (JSONException e) {
            // A malformed response steps pageIndex back, so the next load asks for the same page
            // again.
            pageIndex--;
            errorLayoutTop.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
        liveAdapter.notifyDataSetChanged();
        pullRefreshListView.onPullDownRefreshComplete();
        pullRefreshListView.onPullUpRefreshComplete();
        loadingHelper.hide();
    }

    /**
     * Pre-increments pageIndex before building the URL, so the first call after a reset requests
     * page 1. For example, with pageIndex 0 the "*" becomes "1".
     */
    private void loadLiveList() {
        errorLayoutTop.setVisibility(View.GONE);
        String url = urlTemplate.replace("*", (++pageIndex) + "");
        NetUtils.get(url, new
                AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        // Only a failed first page falls back to the stored rows; a failed later
                        // page keeps the list it already shows.
                        if (pageIndex == 1) {
                            videoLives.clear();
                            // fall back to the cached list when the first page fails
                            Cursor c = db.query("video_live", null, null, null, null, null, null);
                            while (c.moveToNext()) {
                                VideoLive video = new VideoLive();
                                VideoHelper.readLiveFromCursor(getActivity(),video, c);
                                videoLives.add(video);
                            }
                            // With no stored rows the error layout is shown. Otherwise scroll
                            // loading is switched off, because the list now holds stored data
                            // rather than a live page.
                            if (c.getCount() == 0)
                                errorLayoutTop.setVisibility(View.VISIBLE);
                            else if (liveAdapter != null) {
                                pullRefreshListView.setScrollLoadEnabled(false);
                                liveAdapter.notifyDataSetChanged();
                            }
                            c.close();
                        }
                        finishLoading();
                        // Undoes the increment from loadLiveList. After a page-one failure it
                        // returns to 0, so the next attempt asks for page 1 again.
                        pageIndex--;
                        Toaster.showResource(getActivity(), R.string.net_error_refresh);
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        String cache = new String(arg2);
                        // A fresh first page replaces both the in-memory list and the stored
                        // "video_live" rows before parsing.
                        if (pageIndex == 1) {
                            videoLives.clear();
                            db.delete("video_live", null, null);
                        }
                        parseLiveJson(cache);

                    }
                });
    }

    private void finishLoading() {
        loadingHelper.hide();
        pullRefreshListView.onPullDownRefreshComplete();
        pullRefreshListView.onPullUpRefreshComplete();
    }

    /**
     * Banner item clicks are passed to AdClickHandler, and any exception it throws is dropped so a
     * bad banner item cannot crash the fragment.
     */
    @Override
    public void onItemClick2(int position, HomePageData data){
        if (data != null){
            try {
                AdClickHandler.handleClick(getActivity(), position, data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called with the banner's view once it is ready. The view becomes the list header with 6dp of
     * bottom padding, and the error layout's top margin is set to 100dp.
     */
    @Override
    public void onViewReady(View view) {
        if (listView != null && view != null){
            headerAdded = true;
            view.setPadding(0,0,0,ViewUtils.dpToPx(6.0F));
            listView.addHeaderView(view);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) errorLayoutTop.getLayoutParams();
            params.topMargin = ViewUtils.dpToPx(100.0F);
            errorLayoutTop.setLayoutParams(params);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent must be a VideoMainBaseFragment; the category id, db handle and base URL all
        // come from it.
        categoryId = ((VideoMainBaseFragment) getParentFragment()).extraParam;
        db = ((VideoMainBaseFragment) getParentFragment()).db;
        urlTemplate = ((VideoMainBaseFragment) getParentFragment()).movieUrl + pageSize;
        headerAdded = false;

        pullRefreshListView.setPullRefreshEnabled(true);
        pullRefreshListView.setPullLoadEnabled(false);
        pullRefreshListView.setScrollLoadEnabled(true);
        listView = pullRefreshListView.getRefreshableView();
        configureListView(listView);

        // The banner is built only when live display is enabled. It is given this fragment as its
        // ready listener, and later calls onViewReady with the header view.
        if (VideoMainBaseFragment.showLive) {
            HomePageBanner headerBanner = new HomePageBanner(getActivity(), R.drawable.main_image_bg_defult, R.drawable.main_image_bg_defult, R.drawable.main_image_bg_defult,
                    ServerUrls.scrollJsonUrl + "?_t=" + System.currentTimeMillis(), this, 2, 1, false, "vedio", true);
            headerBanner.setItemClickListener(this);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                if (System.currentTimeMillis() - lastClickTime > 1000L) {
                    lastClickTime = System.currentTimeMillis();
                    // With a header, list position 0 is the banner, so positions shift down by
                    // one. For example, a tap on position 1 opens videoLives item 0.
                    if (headerAdded)
                        arg2--;
                    // The bounds check ignores taps on the header (-1 after the shift) and on any
                    // footer position beyond the data.
                    if (arg2 >= 0 && arg2 < videoLives.size()) {
                        AnalyticsTracker.trackEvent2("P1_click_直播");
                        VideoMovieNew vmn = videoLives.get(arg2);
                        VideoDetailLiveActivity.launch(getActivity(), vmn);
                    }
                }
            }

        });

        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Compares the last requested page with totalCount. Once pageIndex is at or past
                // it, the footer is marked as having no more data and no request is sent.
                if (pageIndex >= totalCount) {
                    pullRefreshListView.onPullUpRefreshComplete();
                    pullRefreshListView.setHasMoreData(false);
                } else {
                    try {
                        // Waits 500 ms before requesting the next page.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    loadLiveList();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page one. It resets the counters and re-enables scroll
                // loading and the "more data" state, either of which a previous load may have
                // turned off.
                pageIndex = 0;
                totalCount = 0;
                pullRefreshListView.setScrollLoadEnabled(true);
                pullRefreshListView.setHasMoreData(true);
                loadLiveList();
            }

        });

        // The adapter survives view recreation. On a later onActivityCreated the existing data is
        // reattached without a new request, and the error layout is shown only if that data is
        // empty.
        if (liveAdapter == null) {
            loadingHelper.show();
            liveAdapter = new VideoLiveAdapter(videoLives, this.getActivity());
            listView.setAdapter(liveAdapter);
            loadLiveList();
        } else {
            listView.setAdapter(liveAdapter);
            if (liveAdapter.getCount() == 0)
                errorLayoutTop.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Adds nothing beyond the superclass; the views are built in onCreateView and the data in
     * onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs before onActivityCreated, which relies on the error layout, pull-to-refresh list and
     * loading indicator created here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.menu_video_live,
                container, false);
        errorLayoutTop = (LinearLayout) rootView
                .findViewById(R.id.error_layout_top);
        errorTitle = (TextView) rootView
                .findViewById(R.id.error_layout_title);
        // The error layout's title is fixed to the video error message.
        errorTitle.setText(R.string.error_video);
        pullRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.lv_menu_video_movie);
        loadingHelper = new LoadingIndicator(rootView);
        return rootView;
    }

}
