/*
 * Shows the video section as a horizontal strip of column tabs over a ViewPager, with one page per
 * column. loadColumns fetches the column list over HTTP, and the callback posts to the handler. On
 * success the handler parses the JSON and caches it in the local video_type table (message 0); on
 * failure it rebuilds from that cache or shows a retry layout (message 1). Both paths fill
 * videoTypes, add a synthetic live column first or last depending on showLive, and call
 * refreshTabs, which builds the tabs and then the pages from the same list so that tab index
 * equals page index. Tab clicks move the pager, and page changes call selectTab to restyle and
 * scroll the strip.
 */
package com.netease.hearthstoneapp.video;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.ArticleUrls;
import app.database.VideoDatabaseHelper;
import app.config.loading.LoadingIndicator;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.bean.VideoType;
import com.netease.hearthstoneapp.video.videomodel.FragmentMenuVideoLive2;
import com.netease.hearthstoneapp.video.videomodel.FragmentMenuVideoMovie;
import com.netease.hearthstoneapp.video.videomodel.VideoSearchActivity;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import app.util2.AnalyticsTracker;
import app.util2.HttpUtils;
import app.util2.NetUtils;
import app.util2.ResourceUtils;
import app.util2.ViewUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.commom.base.NeViewPagerAdapter;
import ne.sh.utils.view.ColumnHorizontalScrollView;

public class VideoMainBaseFragment extends NeFragment implements View.OnClickListener {

    /**
     * Loading overlay created in onCreateView from the root view; shown while columns load and
     * hidden at the end of setupPager or after a failed load.
     */
    private LoadingIndicator stateView;
    protected View rootView;

    // 获取视频栏目的URL
    protected String columnsUrl = ArticleUrls.videoColumnUrl;
    public String liveUrl = ArticleUrls.articleListUrl;
    public String movieUrl = ArticleUrls.liveTvListUrl;
    public String extraParam = "";

    /**
     * Column list in display order; tabs and pager pages are both built from it index for index.
     * It is created in onActivityCreated, which must run before any handler message uses it.
     */
    private ArrayList<VideoType> videoTypes;
    private ArrayList<TextView> tabViews;
    private ArrayList<FrameLayout> tabLayouts;
    private LinearLayout columnContainer;
    // 自定义HorizontalScrollViewtab
    private ColumnHorizontalScrollView columnScrollView;
    // 当前已选tab
    private int currentIndex = 0;
    // 屏宽
    private int screenWidth = 0;
    private ViewPager viewPager;
    // +号布局
    private LinearLayout moreColumnsLayout;
    // +号菜单布局
    private RelativeLayout columnLayout;
    // 左右两侧的阴影
    public ImageView shadeLeft;
    public ImageView shadeRight;

    private LinearLayout errorLayout;
    private TextView errorTitle;

    public static final String LIVE_ALIAS = "live";
    public static final String LIVE_ID = "-1";

    /**
     * Static, so setShowLive on any instance changes it for every instance; when true the live
     * column is placed first, otherwise last.
     */
    public static boolean showLive = false;

    /**
     * Set only by setColumnCount; switches computeTabWidth from widths chosen by title length to
     * an even split of the screen.
     */
    private boolean columnWidthFixed = false;

    private int columnCount = 4;

    /**
     * Created without a Looper argument, so messages run on the thread that constructed the
     * fragment; the HTTP callbacks post here instead of touching views. Message 0 carries the
     * response JSON, 1 signals a failed or invalid response, 2 rebuilds the pager alone, 3 starts
     * a reload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String result = (String) msg.obj;
                    // 处理json
                    parseColumns(result);
                    // 不显示页面刷新按钮
                    errorLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    // Only tests whether the cached table has any row; if it does, the tabs are
                    // rebuilt from the cache instead of showing the retry layout.
                    Cursor cursor = db.query("video_type", null, null, null, null, null,
                            null);
                    if (cursor.moveToNext()) {
                        errorLayout.setVisibility(View.GONE);
                        buildTypeList();
                    } else {
                        // 显示刷新按钮
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    cursor.close();
                    // 获取数据失败，取消正在加载…
                    stateView.hide();
                    break;
                case 2:
                    setupPager();
                    break;
                case 3:
                    loadColumns();
                    break;
            }
        }
    };

    /**
     * Rebuilds the column list from the cached video_type table after a failed fetch, placing the
     * live entry before or after the cached rows as showLive says, then refreshes tabs and pages.
     * Each cached column gets an update flag of false because no server time is available on this
     * path.
     */
    private void buildTypeList() {
        if (showLive) {
            // The live entry is synthetic and never stored in the table; its id -1 and alias live
            // set it apart from server columns.
            VideoType top = new VideoType();
            top.setId(LIVE_ID);
            top.setName(ResourceUtils.getString(getActivity(), R.string.menu_video_title_live));
            top.setColumnAlias(LIVE_ALIAS);
            top.setUpdate(false);
            videoTypes.add(top);
            Cursor cursor = db.query("video_type", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String columnAlias = cursor.getString(cursor.getColumnIndex("columnAlias"));
                VideoType type = new VideoType();
                type.setId(id);
                type.setName(name);
                type.setColumnAlias(columnAlias);
                type.setUpdate(false);
                videoTypes.add(type);
            }
            cursor.close();
        } else {
            Cursor cursor = db.query("video_type", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String columnAlias = cursor.getString(cursor.getColumnIndex("columnAlias"));
                VideoType type = new VideoType();
                type.setId(id);
                type.setName(name);
                type.setColumnAlias(columnAlias);
                type.setUpdate(false);
                videoTypes.add(type);
            }
            cursor.close();
            VideoType top = new VideoType();
            top.setId(LIVE_ID);
            top.setName(ResourceUtils.getString(getActivity(), R.string.menu_video_title_live));
            top.setColumnAlias(LIVE_ALIAS);
            top.setUpdate(false);
            videoTypes.add(top);
        }

        refreshTabs();
    }

    /**
     * Returns a tab width in pixels. When not fixed, titles of 1–2 characters get 60dp, 3–4 get
     * 75dp, 5–6 get 90dp and longer ones 105dp; an empty title fails the first test and gets 75dp.
     * When fixed, the screen is split evenly, e.g. 1080px with 4 columns gives 270px, so
     * columnCount must be positive.
     */
    private int computeTabWidth(int length) {
        if (!columnWidthFixed) {
            if (length > 0 && length <= 2) {
                return ViewUtils.dpToPx(60);
            }
            if (length <= 4) {
                return ViewUtils.dpToPx(75);
            }
            if (length <= 6) {
                return ViewUtils.dpToPx(90);
            }
            return ViewUtils.dpToPx(105);
        }

        return screenWidth / columnCount;
    }

    /**
     * Creates one page per column: FragmentMenuVideoLive2 at the index where the live entry was
     * placed (0 when showLive, otherwise the last index) and FragmentMenuVideoMovie everywhere
     * else. Each page gets its VideoType and index as arguments. This placement must match the
     * order built in parseColumns and buildTypeList, or a movie page would receive the live
     * column.
     */
    private void setupPager() {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        if (showLive) {
            for (int i = 0; i < videoTypes.size(); i++) {
                if (i == 0) {
                    fragments.add(new FragmentMenuVideoLive2());
                } else {
                    fragments.add(new FragmentMenuVideoMovie());
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("videoType", videoTypes.get(i));
                bundle.putInt("videoIndex", i);
                fragments.get(i).setArguments(bundle);
            }
        } else {
            for (int i = 0; i < videoTypes.size(); i++) {
                if (i == videoTypes.size() - 1) {
                    fragments.add(new FragmentMenuVideoLive2());
                } else {
                    fragments.add(new FragmentMenuVideoMovie());
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("videoType", videoTypes.get(i));
                bundle.putInt("videoIndex", i);
                fragments.get(i).setArguments(bundle);
            }
        }

        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        NeViewPagerAdapter adapter = new NeViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setVerticalScrollBarEnabled(false);
        // 隐藏获取数据的进度框
        stateView.hide();
    }

    /**
     * Parses the columns array and flags a column as updated when its server time sorts after the
     * cached one. It then replaces the whole cached table with the new list, adds the live entry
     * and refreshes the tabs.
     */
    private void parseColumns(String json) {
        videoTypes.clear();

        // This local list shadows the field, which is reached as this.videoTypes below.
        ArrayList<VideoType> videoTypes = new ArrayList<VideoType>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArray = jsonObj.getJSONArray("columns");
            for (int i = 0; i < jsonArray.length(); i++) {
                VideoType videoType = new VideoType();
                JSONObject columnObj = (JSONObject) jsonArray.opt(i);
                String id = columnObj.getString("id");
                videoType.setId(id);
                videoType.setName(columnObj.getString("name"));
                videoType.setColumnAlias(columnObj.getString("columnAlias"));
                String serverUpdateTime = columnObj.getString("latestPublishTime");
                videoType.setUpdateTime(serverUpdateTime);

                // 比较服务器端和本地端修改时间
                Cursor cursor = db.query("video_type",
                        new String[] { "updateTime" }, " _id = ? ",
                        new String[] { id }, null, null, null);
                if (cursor.moveToNext()) {
                    String localUpdateTime = cursor.getString(cursor
                            .getColumnIndex("updateTime"));
                    // Plain string comparison: server 1500 against local 1400 gives true, but so
                    // does 900 against 1000, because '9' sorts after '1'. A null cached time gives
                    // false; with no cached row the flag is not set here at all.
                    if (localUpdateTime != null && serverUpdateTime.compareTo(localUpdateTime) > 0) {
                        videoType.setUpdate(true);
                    } else {
                        videoType.setUpdate(false);
                    }
                }
                cursor.close();
                videoTypes.add(videoType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clears the cache before inserting, so columns the server no longer sends disappear from
        // it.
        db.delete("video_type", null, null);
        for (VideoType type : videoTypes) {
            ContentValues cv = new ContentValues();
            cv.put("_id", type.getId());
            cv.put("name", type.getName());
            cv.put("columnAlias", type.getColumnAlias());
            cv.put("updateTime", type.getUpdateTime());
            db.insert("video_type", null, cv);
        }

        // 顺序位置调整
        if (showLive) {
            VideoType top = new VideoType();
            top.setId(LIVE_ID);
            top.setName(ResourceUtils.getString(getActivity(), R.string.menu_video_title_live));
            top.setColumnAlias(LIVE_ALIAS);
            top.setUpdate(false);
            this.videoTypes.add(top);
            this.videoTypes.addAll(videoTypes);
        } else {
            this.videoTypes.addAll(videoTypes);
            VideoType top = new VideoType();
            top.setId(LIVE_ID);
            top.setName(ResourceUtils.getString(getActivity(), R.string.menu_video_title_live));
            top.setColumnAlias(LIVE_ALIAS);
            top.setUpdate(false);
            this.videoTypes.add(top);
        }

        refreshTabs();
    }

    /**
     * create tabs
     */
    private void buildTabs() {
        // Returns early when there is no activity, because every tab view is built with the
        // activity as its context.
        if (getActivity() == null) {
            return;
        }
        // Old tab views and both lists are cleared so a rebuild leaves no stale tabs whose indexes
        // no longer match the pages.
        columnContainer.removeAllViews();
        // 加载标签前需要清空已经存在的标签
        tabViews.clear();
        tabLayouts.clear();
        int count = videoTypes.size();

        // 对栏目滚动条初始化：屏宽、容器、左右阴影等
        columnScrollView.initColumns(getActivity(), screenWidth, columnContainer, shadeLeft, shadeRight,
                moreColumnsLayout, columnLayout);

        for (int i = 0; i < count; i++) {
            VideoType type = videoTypes.get(i);
            String title = type.getName();

            // One params object sets both the frame and its text view to the computed width and
            // the full strip height.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(computeTabWidth(title.length()),
                    LinearLayout.LayoutParams.MATCH_PARENT);

            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(ll);

            // 为columnScrollView动态加入栏目内容
            TextView textView = new TextView(getActivity().getApplicationContext());
            ViewUtils.applyAppTypeface(textView);

            textView.setShadowLayer(25f, 0f, 2f, Color.parseColor("#1c1104"));
            textView.setPadding(ViewUtils.dpToPx(3), ViewUtils.dpToPx(14), ViewUtils.dpToPx(3), ViewUtils.dpToPx(3));
            textView.setBackgroundResource(R.drawable.menu_video_title_bg_selector);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The view id equals the loop index, which is also the pager position of the same
            // column.
            textView.setId(i);
            textView.setText(title);
            textView.setTag(type);
            textView.setTextColor(getResources().getColorStateList(R.color.video_type_tab_color));
            textView.setTextSize(15f);
            textView.setLayoutParams(ll);
            frameLayout.addView(textView);

            tabViews.add(textView);

            // The tab at currentIndex, which loadColumns resets to 0, starts selected with the
            // highlight shadow color.
            if (currentIndex == i) {
                textView.setSelected(true);
                textView.setShadowLayer(25f, 0f, 2f, Color.parseColor("#FFB400"));
            }
            tabLayouts.add(frameLayout);
            columnContainer.addView(frameLayout);

            // Finds the clicked view by identity, deselects the others and moves the pager; the
            // pager's listener then calls selectTab to restyle and scroll the strip.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < tabViews.size(); i++) {
                        TextView checkView = tabViews.get(i);
                        if (checkView != v) {
                            checkView.setSelected(false);
                        } else {
                            checkView.setSelected(true);

                            viewPager.setCurrentItem(i);
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks up the title bar buttons, tab strip, pager and retry layout, and forces the tab
     * container height to 48dp. It must run before any handler message, since those use these
     * views.
     */
    private void bindViews(View rootView) {
        TextView toWebView = (TextView) rootView.findViewById(R.id.mian_title_bar_to_web);
        toWebView.setOnClickListener(this);
        TextView titleBarSearchTV = (TextView) rootView.findViewById(R.id.mian_title_bar_search);
        titleBarSearchTV.setOnClickListener(this);
        columnScrollView = (ColumnHorizontalScrollView) rootView.findViewById(R.id.mColumnHorizontalScrollView);
        columnContainer = (LinearLayout) rootView.findViewById(R.id.mRadioGroup_content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48));
        columnContainer.setLayoutParams(params);
        moreColumnsLayout = (LinearLayout) rootView.findViewById(R.id.ll_more_columns);
        moreColumnsLayout.setOnClickListener(this);
        columnLayout = (RelativeLayout) rootView.findViewById(R.id.rl_column);
        shadeLeft = (ImageView) rootView.findViewById(R.id.shade_left);
        shadeRight = (ImageView) rootView.findViewById(R.id.shade_right);
        viewPager = (ViewPager) rootView.findViewById(R.id.video_ViewPager);

        errorLayout = (LinearLayout) rootView.findViewById(R.id.error_layout_top);
        errorTitle = (TextView) rootView.findViewById(R.id.error_layout_title);
        errorTitle.setText(R.string.error_try_again);

        errorLayout.setOnClickListener(this);
    }

    /**
     * 当栏目项发生变化时候调用
     */
    private void refreshTabs() {
        buildTabs();
        // The indicator is shown here and hidden again at the end of setupPager.
        stateView.show();
        setupPager();
    }

    /**
     * onPageSelected logs an analytics event named from the tab's text, then restyles the strip.
     * Tab and page share an index, so the lookup by position finds the matching tab.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            TextView tv = tabViews.get(position);
            AnalyticsTracker.trackEvent2("P1_click_" + tv.getText().toString() + "视频");
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        // Records the selection so that a later rebuild of the tabs selects the same index.
        currentIndex = tab_postion;
        for (int i = 0; i < tabLayouts.size(); i++) {
            View checkView = tabLayouts.get(tab_postion);
            int measuredWidth = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // Centers the tab: left 300 and width 150 on a 1080px screen give 300 + 75 − 540 =
            // −165. HorizontalScrollView clamps the scroll to its range, so tabs near the start
            // leave the strip at 0.
            int scrollX = left + measuredWidth / 2 - screenWidth / 2;
            columnScrollView.smoothScrollTo(scrollX, 0);
        }
        // 判断是否选中
        for (int j = 0; j < tabViews.size(); j++) {
            TextView checkView = tabViews.get(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
                checkView.setShadowLayer(25f, 0f, 2f, Color.parseColor("#FFB400"));
            } else {
                ischeck = false;
                checkView.setShadowLayer(25f, 0f, 2f, Color.parseColor("#1c1104"));
            }
            checkView.setSelected(ischeck);
        }
        // Child 1 would be a divider image; buildTabs adds only the text view, and getChildAt
        // returns null when the index is out of range, so the check keeps this from throwing.
        ImageView line = (ImageView) tabLayouts.get(tab_postion).getChildAt(1);
        if (line != null) {
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the static field and so affects all instances. It must be called before the columns
     * load for the live entry and its page to land where intended.
     */
    public void setShowLive(boolean showLive) {
        VideoMainBaseFragment.showLive = showLive;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    /**
     * Switches to fixed widths; the change takes effect on the next buildTabs.
     */
    public void setColumnCount(int columnCount) {
        this.columnWidthFixed = true;
        this.columnCount = columnCount;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Supplies the video database before any column query runs.
        setSQLiteDatabase(VideoDatabaseHelper.getDatabase(getActivity()));

        // 获取分辨率宽度
        screenWidth = ViewUtils.getDisplayMetrics2().widthPixels;
        videoTypes = new ArrayList<VideoType>();
        tabViews = new ArrayList<TextView>();
        tabLayouts = new ArrayList<FrameLayout>();
        // The indicator stays visible until a load finishes.
        stateView.show();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id: the retry layout reloads, search opens the search screen, and the
        // title bar link opens the official site in a web view; any other id does nothing.
        int id = view.getId();
        if (id == R.id.error_layout_top) {
            stateView.show();
            loadColumns();
        } else if (id == R.id.mian_title_bar_search) {
            AnalyticsTracker.trackEvent2("P1_click_首页搜索");
            Intent intent = new Intent(getActivity(), VideoSearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.mian_title_bar_to_web) {
            AnalyticsTracker.trackEvent2("P1_click_官网");
            BaseWebViewActivity.start(getActivity(), "官网", "https://hs.blizzard.cn");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mian_base_video, container, false);
        stateView = new LoadingIndicator(rootView);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Resets the selection to the first tab and hides the retry layout, then fetches the columns.
     * Either outcome reaches the handler, as message 0 with the JSON or message 1.
     */
    protected void loadColumns() {
        currentIndex = 0;
        errorLayout.setVisibility(View.GONE);
        HttpUtils.getNoParams(columnsUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String json = new String(responseBody);
                // A body that fails NetUtils.isValid is treated like a network failure and falls
                // back to the cache.
                if (NetUtils.isValid(json)) {
                    Message message = handler.obtainMessage(0);
                    message.obj = json;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
}
