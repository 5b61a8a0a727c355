/*
 * Builds the big-data screen: a title bar with a share button, a horizontally scrolling strip of
 * three tabs, and a ViewPager holding one child fragment per tab. onCreateView inflates the
 * layout. onActivityCreated then measures the screen, finds the views in initComponent and fills
 * the tabs and pages in setupContent, which refresh reruns to rebuild everything. The tab
 * TextViews, the red-dot ImageViews and the page fragments live in three lists kept index-aligned,
 * so pager page i, tab i and dot i always refer to the same section. Tab taps move the pager, and
 * every page change flows back through pageChangeListener, which highlights the tab, logs the
 * event and hides that tab's dot.
 */
package com.netease.hearthstoneapp.common.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.SessionState;
import app.config.ServerUrls;
import app.config.login.LoginStatus;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.fragment.LegendAchievementFragment;
import com.netease.hearthstoneapp.bigdata.fragment.RecentAbilityFragment;
import com.netease.hearthstoneapp.bigdata.fragment.SeasonDataFragment;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;

import app.util2.AnalyticsTracker;
import app.util2.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.commom.base.NeViewPagerAdapter;
import ne.sh.utils.view.ColumnHorizontalScrollView;

/**
 * <p>大数据</p>
 *
 */
public class BigDataFragment2 extends NeFragment implements View.OnClickListener {

    private View rootView;
    private LinearLayout moreColumnsLayout;
    private ColumnHorizontalScrollView columnScrollView;
    private LinearLayout contentLayout;
    private RelativeLayout columnLayout;
    private ViewPager viewPager;
    /**
     * Three parallel lists filled in the same order by setupContent and addTab; entry i of each
     * belongs to page i, and setupContent clears all three before refilling them so they stay
     * aligned.
     */
    private ArrayList<ImageView> redDots;
    private ArrayList<Fragment> fragments;
    private ArrayList<TextView> textViews;
    //当前选中的栏目
    private int selectedIndex = 0;
    // 左右渐变阴影View
    public ImageView shadeLeft;
    public ImageView shadeRight;
    // 屏幕宽度
    private int screenWidth = 0;
    /**
     * Width of one tab, a third of the screen, so the three tabs exactly span the strip.
     */
    private int tabWidth = 0;
    private TextView shareView;

    private String userId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView is already inflated when initComponent looks up
        // views in it.
        super.onActivityCreated(savedInstanceState);

        userId = SessionState.userProfile.information.getUid();

        // 获取屏幕信息
        DisplayMetrics metrics = ViewUtils.getDisplayMetrics2();
        // screenWidth and tabWidth must be set before setupContent runs, because addTab sizes
        // every tab from tabWidth and initColumns receives screenWidth.
        screenWidth = metrics.widthPixels;
        // Integer division rounds down, e.g. a 1080 px wide screen gives 360 px per tab.
        tabWidth = screenWidth / 3;
        textViews = new ArrayList<>();
        fragments = new ArrayList<>();
        //初始化界面
        initComponent();
        //设置界面内容
        setupContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_bigdata2, container, false);
        return rootView;

    }

    /** 界面初始化 */
    private void initComponent() {
        TextView mLeftView = (TextView) rootView.findViewById(R.id.mian_title_bar_left_view);
        mLeftView.setVisibility(View.GONE);
        TextView mTitleView = (TextView) rootView.findViewById(R.id.main_title_bar_title);
        mTitleView.setBackgroundResource(R.drawable.bg_title_data_logo);
        shareView = (TextView) rootView.findViewById(R.id.mian_title_bar_right_view);
        shareView.setBackgroundResource(R.drawable.movie_btn_share_normal);
        shareView.setOnClickListener(this);

        // 横向滚动的栏目标题
        columnScrollView = (ColumnHorizontalScrollView) rootView.findViewById(R.id.mColumnHorizontalScrollView);
        // 清除背景
        columnScrollView.setBackgroundDrawable(null);
        // 存放栏目的布局
        contentLayout = (LinearLayout) rootView.findViewById(R.id.mRadioGroup_content);
        // Lets the tab container fill its parent frame; the tabs inside it take their fixed
        // tabWidth from addTab.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);

        // 更多栏目布局
        moreColumnsLayout = (LinearLayout) rootView.findViewById(R.id.ll_more_columns);
        moreColumnsLayout.setOnClickListener(this);

        columnLayout = (RelativeLayout) rootView.findViewById(R.id.rl_column);
        shadeLeft = (ImageView) rootView.findViewById(R.id.shade_left);
        shadeRight = (ImageView) rootView.findViewById(R.id.shade_right);
        viewPager = (ViewPager) rootView.findViewById(R.id.video_ViewPager);

        // The list is only created here, so showRedDot ignores calls made before
        // onActivityCreated.
        redDots = new ArrayList<>();
    }

    /** 选择的栏目 */
    private void selectTab(int tab_postion) {
        // Called from onPageSelected rather than from the tab click, so the highlight follows the
        // pager whether the user swiped or tapped.
        selectedIndex = tab_postion;

        for(int i = 0; i < textViews.size(); i++) {
            TextView textView = textViews.get(tab_postion);
            TextView button = textView;
            int size = button.getMeasuredWidth();
            // Scroll offset that centres the chosen tab: its left edge plus half its width minus
            // half the screen, e.g. on a 1080 px screen the third tab (left 720, width 360) gives
            // 720 + 180 - 540 = 360.
            int rl_column_skin_pos = button.getLeft() + size / 2 - screenWidth / 2;
            columnScrollView.smoothScrollTo(rl_column_skin_pos, 0);
        }

        //判断是否选中
        for(int i = 0; i < textViews.size(); i++) {
            TextView localView = textViews.get(i);
            // The chosen tab gets the #FFB400 glow and the selected state; every other tab reverts
            // to the #1c1104 glow that addTab gives unselected tabs.
            if (i == tab_postion) {
                localView.setShadowLayer(25, 0, 2, Color.parseColor("#FFB400"));
                localView.setSelected(true);
            } else {
                localView.setShadowLayer(25, 0, 2, Color.parseColor("#1c1104"));
                localView.setSelected(false);
            }
        }
    }


    /**
     * 设置栏目及对应的页面
     */
    private void setupContent() {
        // Without an attached activity there is no context for creating the new tab views, so
        // nothing is rebuilt.
        if(getActivity()==null){
            return;
        }
        // Reset before addTab so that tab 0 is drawn selected, and empty the container and lists
        // so a refresh starts from zero tabs rather than appending three more.
        selectedIndex = 0;
        contentLayout.removeAllViews();
        textViews.clear();
        redDots.clear();
        fragments.clear();

        // 初始化栏目及左右的阴影
        columnScrollView.initColumns(getActivity(), screenWidth,contentLayout,shadeLeft, shadeRight, moreColumnsLayout, columnLayout);
        columnScrollView.setBackgroundResource(R.drawable.bg_esports_second_bar_3);

        addTab(0, "近期战力");
        addTab(1, "赛季数据");
        addTab(2, "传说事迹");

        // A limit of 3 keeps the other pages alive beside the current one, so all three fragments
        // stay created while the user switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setVerticalScrollBarEnabled(false);
        RecentAbilityFragment fragment = new RecentAbilityFragment();
        fragments.add(fragment);

        SeasonDataFragment sd=new SeasonDataFragment();
        fragments.add(sd);

        LegendAchievementFragment ls=new LegendAchievementFragment();
        fragments.add(ls);

        // Drops page views left from a previous setup before a fresh adapter takes over the new
        // fragment list.
        viewPager.removeAllViews();
        NeViewPagerAdapter mVideoPagerAdapter = new NeViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(mVideoPagerAdapter);
    }

    /** 添加menu tab项 */
    private void addTab(int position, String text) {
        // The same params size both the frame and its tab text to one third of the screen width
        // and the full strip height.
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(itemParam);


        final TextView tabView = new TextView(getActivity());
        ViewUtils.applyAppTypeface(tabView);
        tabView.setShadowLayer(25, 0, 2, Color.parseColor("#1c1104"));
        tabView.setPadding(ViewUtils.dpToPx(3), ViewUtils.dpToPx(14), ViewUtils.dpToPx(3), ViewUtils.dpToPx(3));
        tabView.setBackgroundResource(R.drawable.bg_esports_menu_selected_3_selector);
        tabView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Ids 0 to 2 equal the tab positions; tab clicks go to mTabOnClickListener, not to this
        // fragment's onClick.
        tabView.setId(position);
        tabView.setText(text);
        tabView.setTextColor(getResources().getColorStateList(R.color.video_type_tab_color));
        tabView.setTextSize(15.f);
        tabView.setLayoutParams(itemParam);
        frameLayout.addView(tabView);
        textViews.add(tabView);

        FrameLayout.LayoutParams redParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams. WRAP_CONTENT);
        redParam.rightMargin = ViewUtils.dpToPx(20);
        redParam.topMargin = ViewUtils.dpToPx(7);
        ImageView redView = new ImageView(getActivity());
        redView.setImageResource(R.drawable.img_general_reddot_new);
        redParam.gravity = Gravity.RIGHT;
        // The dot ends up in the frame's top-right corner, 20 dp from the right edge and 10 dp
        // from the top, because this assignment overrides the earlier topMargin.
        redParam.topMargin = ViewUtils.dpToPx(10);
        redView.setLayoutParams(redParam);
        frameLayout.addView(redView);
        // Dots start hidden; showRedDot reveals one, and onPageSelected hides it again when its
        // page is shown.
        redView.setVisibility(View.GONE);
        redDots.add(redView);

        //默认选中效果
        if (selectedIndex == position) {
            tabView.setSelected(true);
            tabView.setShadowLayer(25, 0, 2, Color.parseColor("#FFB400"));
        }


        contentLayout.addView(frameLayout);

        tabView.setOnClickListener(mTabOnClickListener);

    }

    /**
     * Finds the tapped view by identity in textViews and moves the pager to that index; the
     * resulting page change runs onPageSelected, which does the highlighting, logging and dot
     * clearing.
     */
    private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            for(int i = 0; i < textViews.size(); i++) {
                View localView = textViews.get(i);
                if (localView != v) {
                    localView.setSelected(false);
                } else {
                    localView.setSelected(true);
                    viewPager.setCurrentItem(i);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 分享
            case R.id.mian_title_bar_right_view:
                AnalyticsTracker.trackEvent2("P2_click_大数据分享");
                String title = "炉石传说大数据分享";
                String description = "炉石大数据";
                // The request URL and the target URL are each produced by buildShareUrl.
                String reqUrl = buildShareUrl();
                String content = "炉石大数据";
                String targetUrl = buildShareUrl();
                WebViewShareActivity.startShareFrom(getActivity(),
                        title, description, reqUrl, content, null, targetUrl);
                break;

            default:
                break;
        }
    }

    /** ViewPager切换监听方法 */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // 页面选择响应函数
        @Override
        public void onPageSelected(int position) {
            // Positions follow the order of the addTab calls and fragments: 0
            // RecentAbilityFragment, 1 SeasonDataFragment, 2 LegendAchievementFragment.
            if (position==0){
                AnalyticsTracker.trackEvent2("P2_click_近期战力");
            } else if(position==1){
                AnalyticsTracker.trackEvent2("P2_click_赛季数据");
            }else if(position==2){
                AnalyticsTracker.trackEvent2("P2_click_传说事迹");
            }

            //设置栏目
            selectTab(position);
            //清除红点
            redDots.get(position).setVisibility(View.GONE);

        }

        // 滚动状态改变
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    //显示红点
    public void showRedDot(int index){
        // After setupContent the index must be a tab position from 0 to 2; before initComponent
        // the list is null and the call does nothing.
        if(redDots!=null){
            redDots.get(index).setVisibility(View.VISIBLE);
        }
    }

    //刷新界面
    public void refresh() {
        // Rebuilds tabs, pages and adapter from scratch and returns the selection to the first
        // tab.
        setupContent();
    }

    //构建分享链接
    private String buildShareUrl(){
        // yyyyMM gives the four-digit year followed by the two-digit month, read from the device
        // clock at the moment of sharing.
        String month =  new SimpleDateFormat("yyyyMM").format(new Date());
        return ServerUrls.webBaseUrl + "/touch/app/hs/monthly-share?month=" + month + "&sessionid=" + LoginStatus.getSessionId() + "&sharecode=";
    }

}
