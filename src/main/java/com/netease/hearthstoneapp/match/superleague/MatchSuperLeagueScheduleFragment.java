/*
 * Shows the schedule of one league event as a row of day tabs over a ViewPager, with one list page
 * per day, plus a right-hand drawer listing every event grouped by month. The data is JSON fetched
 * for the match passed in through the host activity's intent. onActivityCreated binds the views
 * and then calls loadSchedule. On success, parseScheduleJson fills dateTypes and groupsByMonth,
 * and setupPager, buildDrawerMonths and buildDateTabs then build pages, drawer rows and tabs from
 * them, all indexed by the same day position. Tab clicks, drawer clicks and the post-load jump all
 * go through ViewPager.setCurrentItem, and the page listener keeps selectedDate and the tab
 * highlight in step; a response with no days shows an introduction view instead of the pager.
 */
package com.netease.hearthstoneapp.match.superleague;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.config.loading.LoadingIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.ApiUrls;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.MatchScheduleDateType;
import com.netease.hearthstoneapp.match.bean.MatchScheduleGroup;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshScrollView;

import app.util2.AnalyticsTracker;
import app.util2.DateUtils;
import app.util2.NetUtils;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.view.ColumnHorizontalScrollView;
import ne.sh.utils.view.StrokeTextView;

import ne.sh.utils.commom.base.NeViewPagerAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赛程Fragment
 */
public class MatchSuperLeagueScheduleFragment extends NeFragment implements View.OnClickListener {

    // 页面布局
    private View rootView;
    // 赛程
    public static final String DATE_TYPE_FLAG_KEY = "matchScheduleDateType_flag";
    public static String JUMP_DATE_ID = "jump_date_id";
    /**
     * Read from the host activity's intent extra "MatchListBean" in onCreateView. Its id fills the
     * request URL and it is passed to every day page; when it is null, loadSchedule does nothing.
     */
    public MatchList matchList;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;// ViewPager载入的Fragment集合
    // 简介
    private LinearLayout listLayout;
    private PullToRefreshScrollView refreshScroll;
    private ScrollView introScroll;
    // 抽屉布局
    private DrawerLayout drawerLayout;
    private ImageView slideImage;
    // 日期Tab栏
    private ColumnHorizontalScrollView columnScrollView;
    private LinearLayout tabContent;
    private LinearLayout moreColumnsButton;
    private RelativeLayout columnLayout;
    public ImageView shadowLeft;
    public ImageView shadowRight;
    /**
     * Index of the highlighted tab. loadSchedule resets it to 0, so buildDateTabs first highlights
     * day 0 until the delayed page jump moves it through updateTabSelection.
     */
    private int selectedIndex = 0;
    /**
     * Screen width in pixels, read once in onCreateView. Each tab is a fifth of it wide, and
     * updateTabSelection centres the selected tab on half of it.
     */
    private int screenWidth = 0;

    // 其他
    private ArrayList<MatchScheduleDateType> dateTypes;// 日期类型集合
    private ArrayList<StrokeTextView> dateTabViews;// 日期tabView
    private ArrayList<FrameLayout> dateTabLayouts;// 日期tabLayout
    /**
     * Starts as the current time in milliseconds. findPositionByDate and findPositionByDateId
     * replace it with the chosen day's date, and the page listener replaces it with the shown
     * day's date. onClick looks it up in layoutByDate, so it only finds a drawer row when it
     * equals a parsed day's exact date value.
     */
    private long selectedDate;// 默认选中的是哪一天
    private DisplayImageOptions imageOptions;// 图片下载选项
    /**
     * A LinkedHashMap keyed by "yyyyMM", so drawer months appear in the order their first group
     * was parsed.
     */
    private Map<String, ArrayList<MatchScheduleGroup>> groupsByMonth;// 分月的数据
    private LoadingIndicator loadingHelper;
    private LinearLayout errorLayoutTop;
    private TextView errorTitle;
    /**
     * Copied from MatchSuperLeagueActivity2 in onCreateView. When it is non-empty, it takes
     * priority over selectedDate in choosing the first page after each load.
     */
    private String jumpDateId;// 跳转到指定日期的key

    /**
     * Each "*" in this URL is replaced by the match id in loadSchedule.
     */
    private String scheduleUrl = ApiUrls.SCHEDULE_INDEX_URL;// 根据赛事id获得所有日期的赛程
    /**
     * The game image, URL and description are filled from the response and are read only when it
     * has no days, to build the introduction view.
     */
    private String gameImage = "";
    private String gameUrl = "";
    private String gameDescription = "";
    /**
     * Colour of both the stroke and the shadow glow on the selected tab.
     */
    private String tabStrokeColor = "#a74104";

    private ScrollView rightDrawerScroll;
    private LinearLayout rightDrawerContent;
    /**
     * Maps a day's date to the first drawer row for that day. It is rebuilt in buildDrawerMonths
     * and read by onClick to scroll the drawer to the selected day.
     */
    private Map<Long, LinearLayout> layoutByDate;// 暂存日期对应的View
    /**
     * ViewPage选页监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Runs for swipes and for every setCurrentItem call from tabs, drawer rows and the
        // post-load jump, so this is where selectedDate and the tab highlight follow the page. pos
        // indexes dateTypes directly because setupPager made one page per entry.
        @Override
        public void onPageSelected(int pos) {
            viewPager.setCurrentItem(pos);
            selectedDate = dateTypes.get(pos).getDate();// 赋值选中的日期
            updateTabSelection(pos);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.match_super_league_fragment, parent, false);
        matchList = (MatchList) getActivity().getIntent().getSerializableExtra("MatchListBean");
        screenWidth = ViewUtils.getDisplayMetrics2().widthPixels;
        groupsByMonth = new LinkedHashMap<String, ArrayList<MatchScheduleGroup>>();
        fragments = new ArrayList<Fragment>();
        dateTypes = new ArrayList<MatchScheduleDateType>();
        dateTabViews = new ArrayList<StrokeTextView>();
        dateTabLayouts = new ArrayList<FrameLayout>();
        layoutByDate = new HashMap<Long, LinearLayout>();
        // Caches in memory and decodes as RGB_565 (two bytes per pixel, no alpha) for the small
        // event icons in the drawer.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The host must be a MatchSuperLeagueActivity2, or this cast throws.
        jumpDateId = ((MatchSuperLeagueActivity2) getActivity()).jumpDateId;

        // With no jump id, this default makes the first page shown the first day on or after
        // today.
        selectedDate = System.currentTimeMillis();
        loadingHelper = new LoadingIndicator(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // bindViews and bindTabViews must run before loadSchedule, which toggles the bound error,
        // list and refresh views and later builds tabs into the bound tab container.
        super.onActivityCreated(savedInstanceState);
        bindViews();
        bindTabViews();
        loadSchedule();
    }

    /**
     * UI控件绑定
     */
    private void bindViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.match_schedule_viewPager);
        slideImage = (ImageView) rootView.findViewById(R.id.talent_slide_img);

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        // Locked closed so a swipe cannot open the drawer; it is opened through openRightDrawer
        // from the title bar case in onClick.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        errorLayoutTop = (LinearLayout) rootView.findViewById(R.id.error_layout_top);
        errorTitle = (TextView) rootView.findViewById(R.id.error_layout_title);
        errorTitle.setText(R.string.error_try_again);
        // Tapping the error bar retries the load through onClick.
        errorLayoutTop.setOnClickListener(this);

        listLayout = (LinearLayout) rootView.findViewById(R.id.match_super_league_list_layout);

        refreshScroll = (PullToRefreshScrollView) rootView.findViewById(R.id.match_super_league_introduction_layout);
        introScroll = refreshScroll.getRefreshableView();
        introScroll.setVerticalScrollBarEnabled(false);
        introScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        FrameLayout.LayoutParams _FLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        introScroll.setLayoutParams(_FLP);
        // Placeholder child. A ScrollView holds only one child, so loadSchedule removes all views
        // before adding the introduction view.
        introScroll.addView(new TextView(getActivity()));

        refreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> arg0) {
                // Pull-down reruns the whole load, which rebuilds pages, drawer and tabs from the
                // new response.
                loadSchedule();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> arg0) {

            }
        });
    }

    /**
     * 日期Fragment ViewPager初始化配置
     */
    @SuppressWarnings("deprecation")
    private void setupPager() {
        // Cleared first so a reload keeps no pages from an earlier response. Page i receives
        // dateTypes.get(i), so page index, dateTypes index and each day's position all agree.
        fragments.clear();
        for (int i = 0; i < dateTypes.size(); i++) {
            Fragment _Frag = new MatchScheduleListFragment();
            fragments.add(_Frag);
            Bundle _bundle = new Bundle();
            _bundle.putSerializable(DATE_TYPE_FLAG_KEY, dateTypes.get(i));
            _bundle.putSerializable("MatchListBean", matchList);
            _Frag.setArguments(_bundle);
        }
        viewPager.setAdapter(new NeViewPagerAdapter(getChildFragmentManager(), fragments));
        // Keeps one page on each side alive, so a drawer click on a farther day can reach a page
        // whose view is not created yet.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setVerticalScrollBarEnabled(false);
    }

    /**
     * 构建右侧边栏滑动菜单
     */
    private void buildDrawerMonths() {
        rightDrawerScroll = (ScrollView) rootView.findViewById(R.id.main_right_drawer_ScrollView);
        LinearLayout _Layout = (LinearLayout) rootView.findViewById(R.id.main_right_drawer_layout);
        // Removes rows from any earlier load and clears the date lookup before rebuilding both.
        _Layout.removeAllViews();
        layoutByDate.clear();
        rightDrawerContent = new LinearLayout(getActivity());
        rightDrawerContent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Shared by every row: _LLP21 places the hot icon, and _LLP22 gives each event icon a
        // fixed 27dp width.
        LinearLayout.LayoutParams _LLP21 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        _LLP21.rightMargin = ViewUtils.dpToPx(35);
        _LLP21.topMargin = ViewUtils.dpToPx(3);
        _LLP21.leftMargin = ViewUtils.dpToPx(1);
        _LLP21.gravity = Gravity.TOP;
        LinearLayout.LayoutParams _LLP22 = new LinearLayout.LayoutParams(ViewUtils.dpToPx(27), LayoutParams.WRAP_CONTENT);
        _LLP22.rightMargin = ViewUtils.dpToPx(1);
        for (Map.Entry<String, ArrayList<MatchScheduleGroup>> entry : groupsByMonth.entrySet()) {
            String key = entry.getKey();
            // 月标题
            TextView _MonthTV = new TextView(getActivity());
            ViewUtils.applyAppTypeface(_MonthTV);
            _MonthTV.setTextSize(16);
            _MonthTV.setTextColor(Color.parseColor("#751006"));
            _MonthTV.setPadding(ViewUtils.dpToPx(10), ViewUtils.dpToPx(5), 0, ViewUtils.dpToPx(5));
            _MonthTV.setBackgroundResource(R.drawable.bg_esports_schedule_month);
            _MonthTV.setLayoutParams(params);
            // Keys come from "yyyyMM", so substring(4) is the month part; for "201805", "05" goes
            // to monthToChinese. A key of any other length leaves the header text empty.
            if (key != null && key.length() == 6) {
                _MonthTV.setText(" " + DateUtils.monthToChinese(key.substring(4)) + "月");
            }
            rightDrawerContent.addView(_MonthTV);
            ArrayList<MatchScheduleGroup> groups = entry.getValue();

            for (MatchScheduleGroup item : groups) {
                LinearLayout _ChildLayout = new LinearLayout(getActivity());
                _ChildLayout.setLayoutParams(params);
                _ChildLayout.setOrientation(LinearLayout.VERTICAL);
                _ChildLayout.setTag(item);
                // 缓存每个日期对应的第一个View
                if (!layoutByDate.containsKey(item.getDate())) {
                    layoutByDate.put(item.getDate(), _ChildLayout);
                }
                LinearLayout _InnerLayout = new LinearLayout(getActivity());
                _InnerLayout.setLayoutParams(params);
                _InnerLayout.setOrientation(LinearLayout.HORIZONTAL);
                _InnerLayout.setGravity(Gravity.CENTER_VERTICAL);
                _InnerLayout.setPadding(ViewUtils.dpToPx(13), ViewUtils.dpToPx(8), ViewUtils.dpToPx(13), ViewUtils.dpToPx(8));

                // 日期
                TextView _DateTV = new TextView(getActivity());
                ViewUtils.applyAppTypeface(_DateTV);
                _DateTV.setTextSize(14);
                _DateTV.setTextColor(Color.parseColor("#623E2D"));
                _DateTV.setText(DateUtils.formatDate(new Date(item.getDate()), "   dd日  E"));
                _DateTV.setGravity(Gravity.TOP);
                _InnerLayout.addView(_DateTV);

                // hots时间icon
                ImageView _HotIcon = new ImageView(getActivity());
                _InnerLayout.addView(_HotIcon);
                _HotIcon.setLayoutParams(_LLP21);

                _HotIcon.setBackgroundResource(R.drawable.game_calendar_pic_hot);
                // A non-hot icon is INVISIBLE rather than GONE, so it still takes its space and
                // the event icons and names line up across rows.
                if (!MatchApi.isHot(item.getHot_symbol())) {
                    _HotIcon.setVisibility(View.INVISIBLE);
                }

                ImageView _GameIcon = new ImageView(getActivity());
                _GameIcon.setLayoutParams(_LLP22);
                _InnerLayout.addView(_GameIcon);
                // Without an image the icon is GONE, and the event name moves left into its space.
                if (!TextUtils.isEmpty(item.getImage())) {
                    ImageLoader.getInstance().displayImage(item.getImage(), _GameIcon, imageOptions);
                } else {
                    _GameIcon.setVisibility(View.GONE);
                }
                // 赛事名称
                TextView _GameNameTV = new TextView(getActivity());
                ViewUtils.applyAppTypeface(_GameNameTV);
                _GameNameTV.setTextSize(14);
                _GameNameTV.setTextColor(Color.parseColor("#623E2D"));
                _GameNameTV.setPadding(ViewUtils.dpToPx(2), 0, 0, 0);
                _GameNameTV.setText(item.getEventname());
                _GameNameTV.setSingleLine();
                _GameNameTV.setMaxLines(1);
                _GameNameTV.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                _InnerLayout.addView(_GameNameTV);

                _ChildLayout.addView(_InnerLayout);
                rightDrawerContent.addView(_ChildLayout);
                _ChildLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the group this row was built for. date_position picks the
                        // day page and position picks the group within that page; both were set in
                        // parseScheduleJson.
                        MatchScheduleGroup group = (MatchScheduleGroup) v.getTag();
                        if (viewPager != null) {
                            int dateIndex = group.getDate_position();
                            MatchScheduleListFragment _Frag = (MatchScheduleListFragment) fragments.get(dateIndex);
                            // A page whose view already exists expands the group at once.
                            // Otherwise requestExpandGroup is called, because pages beyond the
                            // offscreen limit may not have a view yet.
                            if (_Frag.isViewCreated) {
                                _Frag.expandOnlyGroup(group.getPosition());
                            } else {
                                _Frag.requestExpandGroup(group.getPosition());
                            }
                            // Switching the page fires the page listener, which updates
                            // selectedDate and the tab highlight.
                            viewPager.setCurrentItem(dateIndex);
                            closeRightDrawer();
                        }
                    }
                });
            }
        }
        _Layout.addView(rightDrawerContent);
    }

    private void addGroupToMonth(String key, MatchScheduleGroup group) {
        // The first group of a month creates its list and later ones append, which keeps parse
        // order within each month.
        if (!groupsByMonth.containsKey(key)) {
            ArrayList<MatchScheduleGroup> group_list = new ArrayList<MatchScheduleGroup>();
            group_list.add(group);
            groupsByMonth.put(key, group_list);
        } else {
            groupsByMonth.get(key).add(group);
        }
    }

    /**
     * 头部日期类型Tab栏UI布局
     */
    private void buildDateTabs() {
        // Clears the old tabs and both lists so that tab index i keeps matching page i after a
        // reload.
        tabContent.removeAllViews();
        dateTabViews.clear();
        dateTabLayouts.clear();
        int typeSize = dateTypes.size();
        columnScrollView.initColumns(getActivity(), screenWidth, tabContent, shadowLeft, shadowRight, moreColumnsButton, columnLayout);
        FrameLayout.LayoutParams _FLP2 = (FrameLayout.LayoutParams) tabContent.getLayoutParams();
        _FLP2.height = ViewUtils.dpToPx(74);
        tabContent.setLayoutParams(_FLP2);
        ColumnHorizontalScrollView header = (ColumnHorizontalScrollView) rootView.findViewById(R.id.mColumnHorizontalScrollView);
        header.setBackgroundResource(R.drawable.bg_esports_date);

        // Each tab is a fifth of the screen wide. On a 1080-pixel screen that is 216 pixels, so
        // five tabs fill the visible row and the rest scroll.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 5, LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams _FLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        _FLP.topMargin = ViewUtils.dpToPx(20);
        _FLP.gravity = Gravity.CENTER_HORIZONTAL;

        FrameLayout.LayoutParams _FLP2HOT = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        _FLP2HOT.topMargin = ViewUtils.dpToPx(4);
        _FLP2HOT.gravity = Gravity.RIGHT | Gravity.TOP;

        for (int i = 0; i < typeSize; i++) {
            MatchScheduleDateType type = dateTypes.get(i);
            FrameLayout _Layout = new FrameLayout(getActivity());
            _Layout.setLayoutParams(lp);
            final StrokeTextView _TV = new StrokeTextView(getActivity());
            // The view id is the tab index i.
            _TV.setId(i);
            // "E\nMM.dd" puts the weekday on one line and the month and day below it.
            _TV.setText(DateUtils.formatDate(new Date(type.getDate()), "E\nMM.dd"));
            _TV.setTag(type);
            _TV.setTextColor(getResources().getColorStateList(R.color.match_open_schedule_tab_textcolor_selector));
            _TV.setTextSize(16);
            _TV.setStrokeColor(Color.parseColor(tabStrokeColor));
            _TV.setStrokeWidth(2);
            _TV.setLayoutParams(_FLP);
            _Layout.addView(_TV);

            if (MatchApi.isHot(type.getHot_symbol())) {
                ImageView _HotIcon = new ImageView(getActivity());
                _HotIcon.setLayoutParams(_FLP2HOT);
                _HotIcon.setBackgroundResource(R.drawable.icon_esports_week_hot);
                _Layout.addView(_HotIcon);
            }

            dateTabViews.add(_TV);
            // Only the tab at selectedIndex is drawn selected, and right after a load that is tab
            // 0.
            if (selectedIndex == i) {
                _TV.setSelected(true);
                _TV.setShadowLayer(25, 0, 2, Color.parseColor(tabStrokeColor));
                _TV.showStroke();
            } else {
                _TV.hideStroke();
            }
            dateTabLayouts.add(_Layout);
            tabContent.addView(_Layout);
            _TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the clicked tab's index and switches to that page; the page listener
                    // then moves the highlight.
                    for (int j = 0; j < dateTabViews.size(); j++) {
                        if (dateTabViews.get(j) == v) {
                            viewPager.setCurrentItem(j);
                        }
                    }
                }
            });
        }
    }

    /**
     * 解析接口返回赛事赛程列表数据的json解析
     */
    private void parseScheduleJson(String result) {
        // Both collections are cleared before parsing, so a reload replaces the data instead of
        // appending to it.
        dateTypes.clear();
        groupsByMonth.clear();
        try {
            JSONObject output = new JSONObject(result);
            output.optString("game_name");
            gameImage = output.optString("game_image");
            gameUrl = output.optString("game_url");
            gameDescription = output.optString("game_description");
            
            // getJSONArray and the getString/getLong calls throw when a key is missing. The catch
            // drops the days and groups parsed before the failure and shows the error bar.
            JSONArray seasons = output.getJSONArray("season");
            int season_len = seasons.length();
            for (int position = 0; position < season_len; position++) {
                // Each season entry is one day. Its index becomes the day's position, which later
                // indexes both pages and tabs.
                JSONObject season = (JSONObject) seasons.opt(position);
                String dateid = season.getString("dateid");
                long date = season.getLong("date");
                String hot_symbol = season.getString("hot_symbol");
                MatchScheduleDateType dateType = new MatchScheduleDateType();
                dateType.setDateid(dateid);
                dateType.setDate(date);
                dateType.setPosition(position);
                dateType.setHot_symbol(hot_symbol);

                JSONArray matchs = season.getJSONArray("data");
                ArrayList<MatchScheduleGroup> groups = new ArrayList<MatchScheduleGroup>();
                // Each data entry is one event group. It records its day's date and index plus its
                // own index i, which a drawer click uses to open it on the right page.
                for (int i = 0; i < matchs.length(); i++) {
                    JSONObject group = (JSONObject) matchs.opt(i);
                    String eventid = group.getString("eventid");
                    String eventname = group.getString("eventname");
                    String image = group.getString("image");
                    group.optString("hot_symbol");
                    MatchScheduleGroup _MatchScheduleGroup = new MatchScheduleGroup();
                    _MatchScheduleGroup.setDate(date);
                    _MatchScheduleGroup.setDate_position(position);
                    _MatchScheduleGroup.setPosition(i);
                    _MatchScheduleGroup.setEventid(eventid);
                    _MatchScheduleGroup.setEventname(eventname);
                    _MatchScheduleGroup.setImage(image);
                    // The group takes the day's hot_symbol, read from the season entry above.
                    _MatchScheduleGroup.setHot_symbol(hot_symbol);
                    groups.add(_MatchScheduleGroup);
                    // Month key such as "201805". Every group of a day falls into that day's
                    // month.
                    String monthTimeId = DateUtils.formatDate(new Date(date), "yyyyMM");
                    addGroupToMonth(monthTimeId, _MatchScheduleGroup);
                }
                dateType.setMatchScheduleGroups(groups);
                dateTypes.add(dateType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dateTypes.clear();
            groupsByMonth.clear();
            errorTitle.setText(R.string.error_try_again);
            errorLayoutTop.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 请求网络赛事赛程数据
     */
    private void loadSchedule() {

        // Returns early when the fragment is detached or has no match, leaving all views as they
        // are.
        if (getActivity() == null || matchList == null) return;
        // Resets the highlight to the first tab and hides the error bar, list and introduction
        // while the loading indicator shows.
        selectedIndex = 0;
        errorLayoutTop.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        refreshScroll.setVisibility(View.GONE);
        loadingHelper.show();
        
        // With a match id of 42, every "*" in the URL becomes 42.
        String url = scheduleUrl.replace("*", matchList.getId());
        NetUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // On failure it hides the loader, shows the retry bar and ends any
                // pull-to-refresh; listLayout stays hidden.
                loadingHelper.hide();
                errorTitle.setText(R.string.error_try_again);
                errorLayoutTop.setVisibility(View.VISIBLE);
                refreshScroll.onRefreshComplete();
            }
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // The response can arrive after the fragment is detached, and then nothing is
                // built.
                if (getActivity() == null) return;
                // Decodes the body with the platform default charset.
                String result = new String(arg2);
                parseScheduleJson(result);
                // Order matters: parsing fills dateTypes and groupsByMonth, which the pager,
                // drawer and tabs then read. Drawer clicks index into the fragments that
                // setupPager creates.
                setupPager();
                buildDrawerMonths();
                buildDateTabs();
                if (fragments.size() > 0) {
                    // The jump is posted 500 ms later. A jump id takes priority; without one, the
                    // page shown is the first day on or after selectedDate.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!TextUtils.isEmpty(jumpDateId)){
                                viewPager.setCurrentItem(findPositionByDateId(jumpDateId));
                            }else{
                                viewPager.setCurrentItem(findPositionByDate(selectedDate));
                            }
                        }
                    }, 500);
                    errorLayoutTop.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                } else {
                    // With no days, the introduction built from the game image, URL and
                    // description replaces the pager, and pull-down can still retry.
                    refreshScroll.setVisibility(View.VISIBLE);
                    introScroll.removeAllViews();
                    View view = MatchApi.createIntroductionView(getActivity(), getActivity().getLayoutInflater(), "1", gameImage,
                            gameUrl, gameDescription);
                    introScroll.addView(view);
                }
                // Both branches end any running pull-to-refresh and hide the loader.
                refreshScroll.onRefreshComplete();
                loadingHelper.hide();
            }
        });
    }

    private void updateTabSelection(int position) {
        selectedIndex = position;
        for (int i = 0; i < dateTabLayouts.size(); i++) {
            // Centres the selected tab: its left edge plus half its width, minus half the screen.
            // With 216-pixel tabs on a 1080-pixel screen, index 3 has its left edge at 648, so the
            // scroll is 648 + 108 - 540 = 216 pixels.
            View container = dateTabLayouts.get(position);
            int itemWidth = container.getMeasuredWidth();
            int scrollPos = container.getLeft() + itemWidth / 2 - screenWidth / 2;
            columnScrollView.smoothScrollTo(scrollPos, 0);
        }
        for (int i = 0; i < dateTabViews.size(); i++) {
            StrokeTextView v = dateTabViews.get(i);
            boolean isDo = position == i ? true : false;
            if (isDo) {
                v.setShadowLayer(25, 0, 2, Color.parseColor(tabStrokeColor));
                v.showStroke();
            } else {
                // Shadow colour 0 is fully transparent, which removes the glow from unselected
                // tabs.
                v.setShadowLayer(25, 0, 2, 0);
                v.hideStroke();
            }
            v.setSelected(isDo);
        }
    }

    /**
     * 获得跳转到指定日期的索引位置
     */
    private int findPositionByDateId(String dateId) {
        // Position defaults to 0, and ok records whether any day's dateid matched.
        int position = 0;
        boolean ok = false;
        for (MatchScheduleDateType type : dateTypes) {
            String foundDateId = type.getDateid();
            if (foundDateId.equals(dateId)) {
                ok = true;
                position = type.getPosition();
                // Sets selectedDate to the matched day, so the drawer later opens on it.
                selectedDate = type.getDate();
                break;
            }
        }
        if (!ok) {
            // When no id matches, it falls back to the date search using the current selectedDate.
            position = findPositionByDate(selectedDate);
        }
        return position;
    }
    
    /**
     * 获得跳转到指定日期的索引位置
     */
    private int findPositionByDate(long date) {
        // Starts at the list size, one past the last page. When every day is before the target,
        // that value reaches setCurrentItem, which ViewPager clamps to the last page.
        int position = dateTypes.size();
        for (MatchScheduleDateType type : dateTypes) {
            long typeDate = type.getDate();
            // Both dates are formatted as fixed-width "yyyyMMdd", so string order matches calendar
            // order and the time of day is ignored. With days 20180510, 20180512 and 20180515 and
            // a target of 20180513, the first match in list order is 20180515.
            if (DateUtils.formatDate(new Date(typeDate), "yyyyMMdd").compareTo(
                    DateUtils.formatDate(new Date(date), "yyyyMMdd")) >= 0) {
                position = type.getPosition();
                selectedDate = type.getDate();
                break;
            }
        }
        return position;
    }

    private void closeRightDrawer() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    private void openRightDrawer() {
        drawerLayout.openDrawer(Gravity.END);
    }
    
    /**
     * 导航栏日期TabbarLayout初始化
     */
    private void bindTabViews() {
        columnScrollView = (ColumnHorizontalScrollView) rootView.findViewById(R.id.mColumnHorizontalScrollView);
        tabContent = (LinearLayout) rootView.findViewById(R.id.mRadioGroup_content);
        // Starts 50dp high; buildDateTabs later raises it to 74dp.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(50));
        tabContent.setLayoutParams(lp);
        moreColumnsButton = (LinearLayout) rootView.findViewById(R.id.ll_more_columns);
        moreColumnsButton.setOnClickListener(this);
        columnLayout = (RelativeLayout) rootView.findViewById(R.id.rl_column);
        shadowLeft = (ImageView) rootView.findViewById(R.id.shade_left);
        shadowRight = (ImageView) rootView.findViewById(R.id.shade_right);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.mian_title_bar_right_view:
            // Scrolls the drawer so the selected day's first row sits 30dp below its top, then
            // opens the drawer. With no row for selectedDate, the drawer opens at its current
            // scroll.
            LinearLayout destChild = layoutByDate.get(selectedDate);
            if (destChild != null) {
                rightDrawerScroll.scrollTo(0, destChild.getTop() - ViewUtils.dpToPx(30));
            }
            openRightDrawer();
            break;
        case R.id.error_layout_top:
            // Retrying after an error reloads everything from the start.
            loadSchedule();
            break;
        }
    }

    @Override
    public void onResume() {
        // Records a page view on each resume.
        AnalyticsTracker.trackEvent2("P4_page_超级联赛详情");
        super.onResume();
    }
}
