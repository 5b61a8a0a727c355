/*
 * Shows a pull-to-refresh list of live streams for one channel of the parent
 * VideoMainBaseFragment. onCreateView inflates the views. onActivityCreated reads the channel,
 * database and list URL from the parent, wires clicks and refresh, and starts the first load.
 * loadLiveList fetches the URL and passes the outcome to the handler: message 1 for failure, or
 * message 2 with the body. The handler rebuilds movies from the "live_stream" array, records each
 * video through VideoHelper and refreshes the adapter.
 */
package com.netease.hearthstoneapp.video.videomodel;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.database.StatisticsHelper;
import app.config.loading.LoadingIndicator;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoMainBaseFragment;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoMovieAdapter;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;

import app.util2.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ne.sh.utils.commom.base.NeFragment;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMenuVideoLive extends NeFragment {
    /**
     * Backing list shared by reference with VideoMovieAdapter, so the handler clears and refills
     * it in place and then notifies the adapter.
     */
    private List<VideoMovieNew> movies = new ArrayList();
    private ListView listView;
    private VideoMovieAdapter adapter;
    private LinearLayout errorLayout;
    private PullToRefreshListView refreshList;
    private TextView errorTitle;
    private String liveUrl = "";
    /**
     * Appended as text to the parent's movieUrl to form liveUrl; with 20, the characters "20" go
     * on the end.
     */
    private int pageSize = 20;
    private SQLiteDatabase database;
    /**
     * Filled through VideoHelper.addVideoToList and read by loadPlayStatistics; recreated each
     * time onActivityCreated runs.
     */
    private Map<String,VideoMovieNew> movieMap;
    private LoadingIndicator loadingView;
    private String channelId="";
    /**
     * Time of the last accepted item click, used to drop clicks that come within one second of it.
     */
    private long lastClickTime=0L;
    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        // getParentFragment is cast without a check, so this fragment works only when nested in a
        // VideoMainBaseFragment whose fields are already set.
        channelId = ((VideoMainBaseFragment) getParentFragment()).extraParam;
        db = ((VideoMainBaseFragment) getParentFragment()).db;
        liveUrl = ((VideoMainBaseFragment) getParentFragment()).movieUrl + pageSize;
        database = StatisticsHelper.getDatabase(getActivity());
        movieMap = new HashMap<>();
        // Only pull-down refresh is enabled, because the whole list comes in one request of
        // pageSize items and there is no load-more.
        refreshList.setPullRefreshEnabled(true);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(false);
        this.listView = ((ListView) this.refreshList.getRefreshableView());
        styleListView(this.listView);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                // A click counts only if more than 1000 ms have passed since the last accepted
                // one. Clicks at 5000 and 5600 ms open one detail screen; a third click at 6100 ms
                // (1100 ms after 5000) opens another.
                if(System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime=System.currentTimeMillis();
                    VideoMovieNew vm = movies.get(paramAnonymousInt);
                    // The hot count is incremented before the detail screen is started.
                    VideoHelper.incrementHot(adapter, vm);
                    VideoDetailActivity.startVideoDetail(getActivity(), vm);
                }
            }
        });
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                FragmentMenuVideoLive.this.loadLiveList();
            }
        });
        // A null adapter means first creation: show the spinner and fetch. Otherwise the fragment
        // kept its adapter and data across a view recreation, so the adapter is reattached without
        // a new request, and an empty list shows the error layout.
        if (this.adapter == null) {
            loadingView.show();
            this.adapter = new VideoMovieAdapter(movies, getActivity());
            this.listView.setAdapter(this.adapter);
            loadLiveList();
            return;
        }
        this.listView.setAdapter(this.adapter);
        if (this.adapter.getCount() == 0) {
            this.errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadLiveList() {
        // Any earlier error is hidden before the new request; the handler shows it again if this
        // request fails.
        errorLayout.setVisibility(View.GONE);
        NetUtils.get(liveUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset, and an empty body is
                // treated like a network failure.
                String responseString = new String(bytes);
                if (!responseString.equals("")) {
                    // Results are posted to the handler instead of being applied here, so the list
                    // and views change on the handler's thread.
                    Message msg = handler.obtainMessage(2, responseString);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    private void styleListView(ListView paramListView) {
        paramListView.setCacheColorHint(getResources().getColor(R.color.transparent));
        // -1, -1 are MATCH_PARENT for width and height.
        paramListView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        paramListView.setDivider(null);
        paramListView.setHeaderDividersEnabled(false);
        paramListView.setFooterDividersEnabled(false);
        paramListView.setPadding(0, 0, 0, 0);
        paramListView.setSelector(R.color.transparent);
        // This later call overrides setDivider(null) above, so rows end up separated by the
        // list_divider_left_12dp drawable.
        paramListView.setDivider(this.getResources().getDrawable(R.drawable.list_divider_left_12dp));
        paramListView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View inflate = paramLayoutInflater.inflate(R.layout.menu_video_live, paramViewGroup, false);
        errorLayout = (LinearLayout) inflate.findViewById(R.id.error_layout_top);
        errorTitle = ((TextView) inflate.findViewById(R.id.error_layout_title));
        errorTitle.setText(R.string.error_video);
        refreshList = ((PullToRefreshListView) inflate.findViewById(R.id.lv_menu_video_movie));
        loadingView = new LoadingIndicator(inflate);
        return inflate;
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructed the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage) {
            super.handleMessage(paramAnonymousMessage);
            switch (paramAnonymousMessage.what) {
                case 2:
                    String str = (String) paramAnonymousMessage.obj;
                    // The list is cleared before parsing, so a JSONException partway through
                    // leaves only the items parsed so far, and the adapter is still notified with
                    // them.
                    FragmentMenuVideoLive.this.movies.clear();
                    ArrayList<String> videoIdList=new ArrayList<>();
                    StringBuilder sb=new StringBuilder();
                    try {
                        JSONObject localJSONObject = new JSONObject(str);
                        JSONArray localJSONArray = localJSONObject.getJSONArray("live_stream");
                        for (int i = 0; i < localJSONArray.length(); i++) {
                            // getString throws on any missing field, which ends the loop at that
                            // entry and drops the entries after it.
                            JSONObject localJSONObject2 = (JSONObject) localJSONArray.opt(i);
                            // Ids get a "zb" prefix, so id 42 becomes "zb42", and that key is what
                            // goes to VideoHelper.
                            String liveID = "zb" + localJSONObject2.getString("id");
                            String liveUrl = localJSONObject2.getString("videoUrl");
                            String liveVideoUrl=localJSONObject2.getString("source");
                            String liveImageUrl = localJSONObject2.getString("thumbnailUrl");
                            String longTime = localJSONObject2.getString("publishTime");
                            String liveTitle = localJSONObject2.getString("title");
                            String liveDesc = localJSONObject2.getString("description");
                            VideoMovieNew vm=new VideoMovieNew();
                            VideoHelper.fillLiveMovie(getActivity(),vm,liveID,liveTitle,longTime,liveUrl,liveDesc,liveImageUrl,liveVideoUrl);
                            // The last argument is true for every entry but the last (with 3
                            // entries: true, true, false), marking whether another entry follows.
                            VideoHelper.addVideoToList(database,liveID,vm,videoIdList,sb,movieMap, i < localJSONArray.length() - 1);
                            movies.add(vm);

                        }
                        if (localJSONArray.length() >= 0) {
                            FragmentMenuVideoLive.this.errorLayout.setVisibility(View.GONE);
                        }
                        // Runs after the loop so it receives the full sb and id list built by
                        // addVideoToList, tagged "hstgc".
                        VideoHelper.loadPlayStatistics(database, sb.toString(), videoIdList, movieMap, adapter,"hstgc");

                    } catch (JSONException localJSONException) {
                        localJSONException.printStackTrace();
                    }
                    // These steps run after both success and a parse failure, so the refresh
                    // header and spinner always stop.
                    adapter.notifyDataSetChanged();
                    refreshList.onPullDownRefreshComplete();
                    loadingView.hide();
                    break;
                case 1:
                    // 0 is View.VISIBLE. Message 1 comes from a network failure or an empty body.
                    errorLayout.setVisibility(0);
                    loadingView.hide();
                    refreshList.onPullDownRefreshComplete();
            }
        }
    };

}
