/*
 * Shows a league's schedule as a pager with one page per day, a row of day tabs above it, and a
 * right-hand drawer that lists every event grouped by month. onCreate reads the MatchList and an
 * optional date id from the intent, builds the views, then calls loadData to fetch the schedule
 * JSON. On success, parseMatchSchedule fills dateTypes and groupsByMonth, and setupViewPager,
 * buildDrawerList and setupDateTabs rebuild all three views from those shared lists. Tab taps and
 * drawer taps switch pages through viewPager.setCurrentItem, and onPageSelected then updates
 * selectedDate and the tab highlighting. When parsing yields no dates, an introduction view takes
 * the schedule's place.
 */
package com.netease.hearthstoneapp.match.superleague;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.bean.MatchScheduleDateType;
import com.netease.hearthstoneapp.match.bean.MatchScheduleGroup;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshScrollView;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;

import app.util2.AnalyticsTracker;
import app.util2.DateUtils;
import app.util2.ViewUtils;
import app.util2.NetUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.view.ColumnHorizontalScrollView;
import ne.sh.utils.view.StrokeTextView;

import ne.sh.utils.commom.base.NeViewPagerAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MatchSuperLeagueActivity extends NeActivity implements View.OnClickListener, DrawerLayout.DrawerListener {

    /**
     * Bundle key under which each page fragment receives its MatchScheduleDateType.
     */
    public static final String DATE_TYPE_FLAG_KEY = "matchScheduleDateType_flag";
    /**
     * Intent extra key for the date id to open on; start writes it and onCreate reads it.
     */
    public static String JUMP_DATE_ID_KEY = "jump_date_id";
    //主列表
    private ViewPager viewPager;
    /**
     * Holds one page fragment per parsed date, in the same order as dateTypes, so a date's
     * position is also its page index.
     */
    private ArrayList<Fragment> fragments;
    //简介页
    private PullToRefreshScrollView introductionLayout;
    private ScrollView introScrollView;

    //标题部分
    private TextView titleView;
    private TextView titleLeftView;
    private TextView titleRightView;
    public MatchList matchList;  //传入数据

    //日历
    private int selectedTabIndex = 0; //当前选中的tab
    private int screenWidth = 0; //屏幕宽度
    private ImageView slideImage;
    private DrawerLayout drawerLayout;
    private ScrollView rightDrawerScrollView;  //右侧side bar
    private LinearLayout rightDrawerContent;
    /**
     * Maps a date's millisecond value to the first drawer row built for that date; the title-bar
     * calendar button uses it to scroll the drawer. A lookup needs the exact millisecond value, so
     * the keys come from the same date values stored on the groups.
     */
    private Map<Long, LinearLayout> dateLayouts;

    //顶部日历tab
    private ColumnHorizontalScrollView columnScrollView;
    private LinearLayout columnContent;
    private LinearLayout moreColumnsButton;
    private RelativeLayout columnLayout;
    public ImageView shadeLeft;
    public ImageView shadeRight;
    /**
     * Rebuilt on each successful load; each entry's position equals its index in this list.
     */
    private ArrayList<MatchScheduleDateType> dateTypes;  //日历原始数据
    /**
     * Tab text views in the same order as dateTypes, so a tab's index is the page it selects.
     */
    private ArrayList<StrokeTextView> dateTabs;
    private ArrayList<FrameLayout> tabLayouts;
    /**
     * Keyed by the "yyyyMM" form of each group's date. It is a LinkedHashMap (created in
     * onCreate), so drawer months appear in the order they were first met while parsing.
     */
    private Map<String, ArrayList<MatchScheduleGroup>> groupsByMonth;

    //loading indicator
    private LoadingIndicator loadingHelper;
    private LinearLayout errorLayout;
    private TextView errorTitle;
    private LinearLayout listLayout;

    /**
     * Date id from the intent. It is kept for the activity's whole life, so every successful
     * reload jumps to it again.
     */
    private String jumpDateId;
    /**
     * Millisecond date of the current page. It starts at the current time, so without a jump id
     * the first load opens on the first date on or after today.
     */
    private long selectedDate;

    private DisplayImageOptions imageOptions;
    /**
     * URL with a "*" placeholder that loadData replaces with the MatchList id.
     */
    private String scheduleUrlTemplate  = ApiUrls.SCHEDULE_INDEX_URL;

    /**
     * Introduction content from the last response; it is shown only when there are no dates.
     */
    private String gameImage = "";
    private String gameUrl = "";
    private String gameDescription = "";

    /**
     * Hex color used for the tab outline and for the selected tab's shadow.
     */
    private String strokeColor = "#a74104";


    /**
     * Parses the response into dateTypes, one per "season" entry with position i, and
     * groupsByMonth, one entry per item of that date's "data" array carrying date index i and
     * group index j. Required keys are read with getX, which throws when a key is missing;
     * optional ones use optString and default to empty. Any exception stops parsing and shows the
     * error panel. Dates appended before the failure stay in the list, and groups of the failing
     * date that were already added to the month map stay there as well.
     */
    private void parseMatchSchedule(String jsonData) {
        // Both collections are cleared first, so a reload replaces the previous season instead of
        // adding to it.
        dateTypes.clear();
        groupsByMonth.clear();
        try {
            //有数据
            JSONObject rootJson = new JSONObject(jsonData);
            String game_name = rootJson.optString("game_name");
            titleView.setText(game_name);

            gameImage = rootJson.optString("game_image");
            gameUrl = rootJson.optString("game_url");
            gameDescription = rootJson.optString("game_description");

            // A missing "season" array throws here, which leaves both lists empty.
            JSONArray allDate = rootJson.getJSONArray("season");
            int dateCount = allDate.length();
            for (int i = 0; i < dateCount; i++) {
                JSONObject dateJson = (JSONObject) allDate.opt(i);
                String dateid = dateJson.getString("dateid");
                long dateLong = dateJson.getLong("date");

                String hot_symbol = dateJson.getString("hot_symbol");

                MatchScheduleDateType dateType = new MatchScheduleDateType();
                dateType.setDateid(dateid);
                dateType.setDate(dateLong);
                // The position is the index in "season"; setupViewPager uses the same index for
                // pages, so the two must stay aligned.
                dateType.setPosition(i);
                dateType.setHot_symbol(hot_symbol);

                ArrayList<MatchScheduleGroup> matchGroups = new ArrayList<MatchScheduleGroup>();

                JSONArray groups = dateJson.getJSONArray("data");
                for (int j = 0; j < groups.length(); j++) {
                    JSONObject groupJson = (JSONObject) groups.opt(j);
                    String eventid = groupJson.getString("eventid");
                    String eventname = groupJson.getString("eventname");
                    String image = groupJson.getString("image");
                    String group_hot_symbol = groupJson.optString("hot_symbol");

                    //create group in date
                    MatchScheduleGroup group = new MatchScheduleGroup();
                    group.setDate(dateLong);
                    group.setDate_position(i);
                    // The date position and group position together let a drawer tap find the page
                    // and then the group inside that page.
                    group.setPosition(j);
                    group.setEventid(eventid);
                    group.setEventname(eventname);
                    group.setImage(image);
                    group.setHot_symbol(hot_symbol);

                    matchGroups.add(group);

                    //add group to Map
                    String dateKey = DateUtils.formatDate(new Date(dateLong), "yyyyMM");

                    this.addGroupByMonth(dateKey, group);
                }

                //set groups to date
                dateType.setMatchScheduleGroups(matchGroups);

                dateTypes.add(dateType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorTitle.setText(R.string.error_try_again);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    /**
     * add group to group map
     */
    private void addGroupByMonth(String dateKey, MatchScheduleGroup group) {
        if (!groupsByMonth.containsKey(dateKey)) {
            ArrayList<MatchScheduleGroup> groups = new ArrayList<MatchScheduleGroup>();
            groups.add(group);

            groupsByMonth.put(dateKey, groups);
        } else {
            ArrayList<MatchScheduleGroup> groups = groupsByMonth.get(dateKey);
            groups.add(group);
        }
    }

    /**
     * Returns the page index of the date whose id equals dateId and records that date in
     * selectedDate. If no id matches, it falls back to findPositionByDate with the current
     * selectedDate. Example: ids a, b and c at positions 0 to 2 with dateId "b" return 1.
     */
    private int findPositionById(String dateId) {
        boolean findForce = false;
        // The default is one past the last page; ViewPager.setCurrentItem clamps an index at or
        // beyond its page count to the last page.
        int position = dateTypes.size();

        for (MatchScheduleDateType type : dateTypes) {
            if (type.getDateid().equals(dateId)) {
                position = type.getPosition();
                findForce = true;
                selectedDate = type.getDate();
                break;
            }
        }

        if (!findForce) {
            position = findPositionByDate(selectedDate);
        }

        return position;
    }

    /**
     * Returns the position of the first date, in list order, whose calendar day is on or after the
     * given day, and sets selectedDate to that date. The "yyyyMMdd" strings are fixed-width
     * digits, so string comparison orders them like numbers. Time of day is ignored, so a date
     * earlier on the same day still matches. If every date is earlier, position stays at the list
     * size and selectedDate is unchanged, which lands the pager on its last page.
     */
    private int findPositionByDate(long date) {
        int position = dateTypes.size();
        for (MatchScheduleDateType type : dateTypes) {
            String dateStr1 = DateUtils.formatDate(new Date(type.getDate()), "yyyyMMdd");
            String dateStr2 = DateUtils.formatDate(new Date(date), "yyyyMMdd");
            if (dateStr1.compareTo(dateStr2) >= 0) {
                position = type.getPosition();
                selectedDate = type.getDate();
                break;
            }
        }

        return position;
    }

    /**
     * Reloads the schedule. It does nothing unless isActive is true and matchList is set, so an
     * activity started without the MatchList extra never requests data. Every panel is hidden and
     * the loading indicator is shown until one of the callbacks finishes.
     */
    private void loadData() {
        if (isActive && matchList != null) {
            // Reset so the rebuilt tab row highlights the first tab until the delayed jump selects
            // the right page.
            selectedTabIndex = 0;
            errorLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            introductionLayout.setVisibility(View.GONE);
            titleRightView.setVisibility(View.GONE);
            loadingHelper.show();

            // String.replace swaps every "*" in the template for the list id.
            String newEsportsScheduleUrl = scheduleUrlTemplate.replace("*", matchList.getId());

            NetUtils.get(newEsportsScheduleUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    loadingHelper.hide();
                    errorTitle.setText(R.string.error_try_again);
                    errorLayout.setVisibility(View.VISIBLE);
                    // The pull-to-refresh header has to be closed in both callbacks, because a
                    // pull-down on the introduction also calls loadData.
                    introductionLayout.onPullDownRefreshComplete();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Decoded with the platform's default charset.
                    String jsonData = new String(responseBody);
                    parseMatchSchedule(jsonData);

                    // The three views are rebuilt, in this order, from the lists
                    // parseMatchSchedule just filled; each call clears its own old content first.
                    setupViewPager();
                    buildDrawerList();
                    setupDateTabs();

                    if (fragments.size() > 0) {
                        //start to jump
                        viewPager.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(jumpDateId)) {
                                    viewPager.setCurrentItem(findPositionById(jumpDateId));
                                } else {
                                    viewPager.setCurrentItem(findPositionByDate(selectedDate));
                                }
                            }

                        }, 500);

                        errorLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        titleRightView.setVisibility(View.VISIBLE);
                    } else {
                        //没数据展示简介页
                        introductionLayout.setVisibility(View.VISIBLE);
                        titleRightView.setVisibility(View.GONE);
                        introScrollView.removeAllViews();

                        View introView = MatchApi.createIntroductionView(MatchSuperLeagueActivity.this.getApplicationContext(), getLayoutInflater(), "1", gameImage, gameUrl, gameDescription);
                        introScrollView.addView(introView);
                    }

                    introductionLayout.onPullDownRefreshComplete();

                    loadingHelper.hide();
                }

            });
        }
    }

    /**
     * Finds the tab-row views. setupDateTabs later passes them to initColumns and raises the row
     * height from 50 dp to 74 dp.
     */
    private void initColumnViews() {
        // 初始化column容器
        columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        columnContent = (LinearLayout) findViewById(R.id.mRadioGroup_content);

        FrameLayout.LayoutParams contentContainerFlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(50));
        columnContent.setLayoutParams(contentContainerFlp);

        // 初始化More按钮
        moreColumnsButton = (LinearLayout) findViewById(R.id.ll_more_columns);
        moreColumnsButton.setOnClickListener(this);
        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);


        shadeLeft = (ImageView) findViewById(R.id.shade_left);
        shadeRight = (ImageView) findViewById(R.id.shade_right);
    }

    /**
     * Creates one fragment per date, passing each its date and the MatchList as arguments, then
     * installs a new adapter, which replaces the previous pages on reload.
     */
    private void setupViewPager() {
        fragments.clear();

        for (int i = 0; i < dateTypes.size(); i++) {
            MatchScheduleListFragment fragment = new MatchScheduleListFragment();
            fragments.add(fragment);

            Bundle params = new Bundle();
            params.putSerializable(DATE_TYPE_FLAG_KEY, dateTypes.get(i));
            params.putSerializable("MatchListBean", matchList);
            fragments.get(i).setArguments(params);
        }

        // 设置适配器
        viewPager.setAdapter(new NeViewPagerAdapter(getSupportFragmentManager(), fragments));

        // Keeps one page on each side of the current one alive, so neighbouring fragments may
        // exist before they are shown.
        viewPager.setOffscreenPageLimit(1);

        // 设置监听器
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setVerticalScrollBarEnabled(false);
    }

    /**
     * Rebuilds the drawer. For each month in groupsByMonth it adds a header with the month name,
     * followed by one row per group showing the day and weekday, a hot marker, an optional
     * thumbnail and the event name. Each row carries its group as a tag, which its click listener
     * uses to open that group on the right page.
     */
    private void buildDrawerList() {
        rightDrawerScrollView = (ScrollView) findViewById(R.id.main_right_drawer_ScrollView);

        LinearLayout rightDrawerLayout = (LinearLayout) findViewById(R.id.main_right_drawer_layout);
        rightDrawerLayout.removeAllViews();
        dateLayouts.clear();

        rightDrawerContent = new LinearLayout(getApplicationContext());
        rightDrawerContent.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // These param objects are shared by the matching child views of every row.
        LinearLayout.LayoutParams hotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        hotParams.rightMargin = ViewUtils.dpToPx(35);
        hotParams.topMargin = ViewUtils.dpToPx(3);
        hotParams.leftMargin = ViewUtils.dpToPx(1);
        hotParams.gravity = Gravity.TOP;

        LinearLayout.LayoutParams imgViewLlp = new LinearLayout.LayoutParams((int) ViewUtils.dpToPx(27),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgViewLlp.rightMargin = ViewUtils.dpToPx(1);

        for (Map.Entry<String, ArrayList<MatchScheduleGroup>> entry : groupsByMonth.entrySet()) {
            String dateText = entry.getKey();

            TextView monthTextView = new TextView(getApplicationContext());
            ViewUtils.applyAppTypeface(monthTextView);
            monthTextView.setTextSize(16);
            monthTextView.setTextColor(Color.parseColor("#751006"));
            monthTextView.setPadding(ViewUtils.dpToPx(10), ViewUtils.dpToPx(5), 0, ViewUtils.dpToPx(5));
            monthTextView.setBackgroundResource(R.drawable.bg_esports_schedule_month);
            monthTextView.setLayoutParams(contentLayoutParams);
            // Only a six-character key becomes a label; otherwise the header is added with no
            // text.
            if (dateText != null && dateText.length() == 6) {
                String month_str = DateUtils.monthToChinese(dateText.substring(4));
                monthTextView.setText(" " + month_str + "月");
            }
            rightDrawerContent.addView(monthTextView);

            ArrayList<MatchScheduleGroup> groups = entry.getValue();
            for (MatchScheduleGroup group : groups) {
                //根布局,容器
                LinearLayout innerLl = new LinearLayout(getApplicationContext());
                innerLl.setLayoutParams(contentLayoutParams);
                innerLl.setOrientation(LinearLayout.VERTICAL);
                // The click listener reads the group back from this tag rather than from the loop
                // variable.
                innerLl.setTag(group);

                // Only the first row of each date is recorded, so the calendar button scrolls to
                // the top of that date's events.
                if (!dateLayouts.containsKey(group.getDate())) {
                    dateLayouts.put(group.getDate(), innerLl);
                }

                LinearLayout layout = new LinearLayout(getApplicationContext());
                layout.setLayoutParams(contentLayoutParams);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setPadding(ViewUtils.dpToPx(13), ViewUtils.dpToPx(8), ViewUtils.dpToPx(13),
                        ViewUtils.dpToPx(8));

                //日期文字
                TextView textView = new TextView(getApplicationContext());
                ViewUtils.applyAppTypeface(textView);
                textView.setTextSize(14);
                textView.setTextColor(Color.parseColor("#623E2D"));
                // The leading spaces indent the day, and E is the locale's short weekday name.
                String dayText = DateUtils.formatDate(new Date(group.getDate()), "   dd日  E");
                textView.setText(dayText);
                textView.setGravity(Gravity.TOP);
                layout.addView(textView);

                //hot symbol
                ImageView hotImgView = new ImageView(getApplicationContext());
                layout.addView(hotImgView);
                hotImgView.setLayoutParams(hotParams);
                hotImgView.setBackgroundResource(R.drawable.game_calendar_pic_hot);
                if (!MatchApi.isHot(group.getHot_symbol())) {
                    // INVISIBLE rather than GONE keeps the marker's space, so thumbnails and names
                    // stay lined up across rows.
                    hotImgView.setVisibility(View.INVISIBLE);
                }

                //缩略图
                ImageView imgView = new ImageView(getApplicationContext());
                imgView.setLayoutParams(imgViewLlp);
                layout.addView(imgView);

                if (!TextUtils.isEmpty(group.getImage())) {
                    ImageLoader.getInstance().displayImage(group.getImage(), imgView,
                            imageOptions);
                } else {
                    // Without an image, the thumbnail takes up no space at all.
                    imgView.setVisibility(View.GONE);
                }

                //文字
                TextView groupTextView = new TextView(getApplicationContext());
                ViewUtils.applyAppTypeface(groupTextView);
                groupTextView.setTextSize(14);
                groupTextView.setTextColor(Color.parseColor("#623E2D"));
                groupTextView.setPadding(ViewUtils.dpToPx(2), 0, 0, 0);
                groupTextView.setText(group.getEventname());

                groupTextView.setSingleLine();
                groupTextView.setMaxLines(1);
                // Same as TruncateAt.END: long event names are kept to one line and cut off with
                // an ellipsis.
                groupTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

                layout.addView(groupTextView);

                innerLl.addView(layout);

                rightDrawerContent.addView(innerLl);

                innerLl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MatchScheduleGroup group = (MatchScheduleGroup) v.getTag();

                        if (viewPager != null) {
                            int dateType = group.getDate_position();
                            // date_position can index fragments because setupViewPager created
                            // them in dateTypes order.
                            MatchScheduleListFragment fragment = (MatchScheduleListFragment) fragments.get(dateType);

                            // If the fragment's view already exists, the group is expanded at
                            // once; otherwise the group index is handed to requestExpandGroup.
                            if (fragment.isViewCreated) {
                                fragment.expandOnlyGroup(group.getPosition());
                            } else {
                                fragment.requestExpandGroup(group.getPosition());
                            }

                            viewPager.setCurrentItem(dateType);
                            closeDrawer();
                        }
                    }

                });

            }
        }

        rightDrawerLayout.addView(rightDrawerContent);
    }

    /**
     * Rebuilds the tab row with one tab per date, each a fifth of the screen wide, showing the
     * weekday above the month and day. A hot icon sits in the top-right corner when the date is
     * hot. Only the tab at selectedTabIndex starts out selected, with stroke and shadow.
     */
    private void setupDateTabs() {
        columnContent.removeAllViews();
        dateTabs.clear();
        tabLayouts.clear();

        int count = dateTypes.size();
        columnScrollView.initColumns(
                getActivity(), screenWidth, columnContent, shadeLeft, shadeRight,
                moreColumnsButton, columnLayout);

        FrameLayout.LayoutParams columnContentParam = (FrameLayout.LayoutParams) columnContent
                .getLayoutParams();
        columnContentParam.height = ViewUtils.dpToPx(74);
        columnContent.setLayoutParams(columnContentParam);

        ColumnHorizontalScrollView columnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        columnHorizontalScrollView.setBackgroundResource(R.drawable.bg_esports_date);

        // Five tabs fill the screen width; on a 1080 px screen each tab is 216 px wide.
        LinearLayout.LayoutParams columnLp = new LinearLayout.LayoutParams(screenWidth / 5,
                LinearLayout.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams wrapLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wrapLp.topMargin = ViewUtils.dpToPx(20);
        wrapLp.gravity = Gravity.CENTER_HORIZONTAL;

        FrameLayout.LayoutParams hotLlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        hotLlp.topMargin = ViewUtils.dpToPx(4);
        hotLlp.gravity = Gravity.TOP | Gravity.RIGHT;

        for (int i = 0; i < count; i++) {
            MatchScheduleDateType dateType = dateTypes.get(i);

            FrameLayout layout = new FrameLayout(getApplicationContext());
            layout.setLayoutParams(columnLp);

            StrokeTextView columnTextView = new StrokeTextView(getApplicationContext());
            ViewUtils.applyAppTypeface(columnTextView);

            columnTextView.setId(i);

            String dateStr = DateUtils.formatDate(new Date(dateType.getDate()),
                    "E\nMM.dd");
            columnTextView.setText(dateStr);
            columnTextView.setTag(dateType);

            // The selector sets the text color per state, so the setSelected calls below also
            // change the color.
            ColorStateList csl = getResources().getColorStateList(R.color.match_open_schedule_tab_textcolor_selector);
            columnTextView.setTextColor(csl);

            columnTextView.setTextSize(16);
            columnTextView.setStrokeColor(Color.parseColor(strokeColor));
            columnTextView.setStrokeWidth(2);
            columnTextView.setLayoutParams(wrapLp);
            layout.addView(columnTextView);

            if (MatchApi.isHot(dateType.getHot_symbol())) {
                ImageView imgView = new ImageView(getApplicationContext());
                imgView.setLayoutParams(hotLlp);
                imgView.setBackgroundResource(R.drawable.icon_esports_week_hot);
                layout.addView(imgView);
            }

            dateTabs.add(columnTextView);

            if (selectedTabIndex == i) {
                columnTextView.setSelected(true);
                columnTextView.setShadowLayer(25, 0, 2, Color.parseColor(strokeColor));
                columnTextView.showStroke();
            } else {
                columnTextView.hideStroke();
            }

            tabLayouts.add(layout);

            columnContent.addView(layout);

            // Finds the tapped tab's index and switches the pager to it; the page change listener
            // then moves the highlight.
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < dateTabs.size(); i++) {
                        TextView tView = dateTabs.get(i);
                        if (tView == v) {
                            viewPager.setCurrentItem(i);
                        }

                    }
                }
            });
        }

    }

    /**
     * Binds the title, pager, drawer, error and introduction views. The drawer starts locked
     * closed, so only the calendar button can open it. A pull-down on the introduction reloads the
     * schedule, while a pull-up does nothing.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.main_title_bar_title);
        titleLeftView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        titleLeftView.setOnClickListener(this);

        titleRightView = (TextView) findViewById(R.id.mian_title_bar_right_view);
        titleRightView.setBackgroundResource(R.drawable.icon_title_schedule);
        titleRightView.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.match_schedule_viewPager);

        slideImage = (ImageView) findViewById(R.id.talent_slide_img);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(this);

        errorLayout = (LinearLayout) findViewById(R.id.error_layout_top);
        errorTitle = (TextView) findViewById(R.id.error_layout_title);
        errorTitle.setText(R.string.error_try_again);
        errorLayout.setOnClickListener(this);

        listLayout = (LinearLayout) findViewById(R.id.match_super_league_list_layout);

        introductionLayout = (PullToRefreshScrollView) findViewById(R.id.match_super_league_introduction_layout);
        introScrollView = introductionLayout.getRefreshableView();

        introScrollView.setVerticalScrollBarEnabled(false);

        introScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        FrameLayout.LayoutParams matchParentFlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        introScrollView.setLayoutParams(matchParentFlp);

        TextView indexTextView = new TextView(getApplicationContext());
        // This placeholder child fills the scroll view until an introduction view replaces it.
        introScrollView.addView(indexTextView);

        introductionLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }

        });
    }

    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.END);
    }



    /**
     * Records position as the selected tab, scrolls the row so that tab is centred, then restyles
     * every tab so only that one has the stroke, shadow and selected state.
     */
    private void updateTabSelection(int position) {
        selectedTabIndex = position;

        for (int i = 0; i < tabLayouts.size(); i++) {
            View checkView = tabLayouts.get(position);
            int width = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            // This offset puts the tab's centre at the screen's centre. Example: screen 1080, tab
            // left 648, width 216 gives 648 + 108 - 540 = 216. Negative results near the start are
            // clamped to 0 by the scroll view.
            int x = l + width / 2 - screenWidth / 2;
            columnScrollView.smoothScrollTo(x, 0);
        }

        for (int i = 0; i < dateTabs.size(); i++) {
            StrokeTextView textView = dateTabs.get(i);
            boolean isChecked = false;
            if (i == position) {
                textView.setShadowLayer(25, 0, 2, Color.parseColor(strokeColor));
                textView.showStroke();
                isChecked = true;
            } else {
                // Color 0 is fully transparent, so the shadow disappears.
                textView.setShadowLayer(25, 0, 2, 0);
                textView.hideStroke();
            }
            textView.setSelected(isChecked);
        }
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            viewPager.setCurrentItem(position);
            // selectedDate follows the visible page, so the calendar button and a reload both open
            // on this date.
            selectedDate = dateTypes.get(position).getDate();
            updateTabSelection(position);
        }
    };

    /**
     * Starts the activity; the new-task flag lets ctx be a non-activity context. Extras are added
     * only when non-null, and without the MatchList, loadData never fetches anything.
     */
    public static void start(Context ctx, MatchList data, String jumpDateId) {
        if (ctx != null) {
            Intent intent = new Intent(ctx, MatchSuperLeagueActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (data != null) {
                intent.putExtra("MatchListBean", data);
            }
            if (jumpDateId != null) {
                intent.putExtra(JUMP_DATE_ID_KEY, jumpDateId);
            }
            ctx.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_layout_top:
                loadData();
                break;

            case R.id.mian_title_bar_left_view:
                this.onBackPressed();
                break;
            case R.id.mian_title_bar_right_view:
                // An autoboxed long lookup. It matches only when selectedDate equals a stored date
                // exactly, which is true once a page has been selected or a jump has found a date;
                // otherwise the drawer opens at its current scroll position.
                LinearLayout currentLayout = dateLayouts.get(selectedDate);
                if (currentLayout != null) {
                    // Scrolls so the row sits 30 dp below the top of the drawer.
                    rightDrawerScrollView.scrollTo(0,
                            currentLayout.getTop() - ViewUtils.dpToPx(30));
                }
                openDrawer();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_super_league_activity);

        matchList = (MatchList) getIntent().getSerializableExtra("MatchListBean");
        screenWidth = ViewUtils.getDisplayMetrics2().widthPixels;

        groupsByMonth = new LinkedHashMap<String, ArrayList<MatchScheduleGroup>>();
        fragments = new ArrayList<Fragment>();
        dateTypes = new ArrayList<MatchScheduleDateType>();
        dateTabs = new ArrayList<StrokeTextView>();
            tabLayouts = new ArrayList<FrameLayout>();
        dateLayouts = new HashMap<Long, LinearLayout>();

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        jumpDateId = getIntent().getStringExtra(JUMP_DATE_ID_KEY);
        // The current time is the default day for the first jump.
        selectedDate = System.currentTimeMillis();

        //loading indicator
        loadingHelper = new LoadingIndicator(getWindow().getDecorView());

        //init view
        initViews();
        initColumnViews();

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        slideImage.setVisibility(View.VISIBLE);
        // Unlocking while the drawer is open lets the user swipe it shut; onDrawerClosed locks it
        // again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        slideImage.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
                return true;
            } else {
                onBackPressed();
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        // Records the page event on every resume, before super.onResume runs.
        AnalyticsTracker.trackEvent2("P4_page_超级联赛详情");
        super.onResume();
    }
}
