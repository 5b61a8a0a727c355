/*
 * Shows the user's collection as two swipeable pages: a deck collection fragment and an
 * other-content fragment, held in a ViewPager with a radio group of two stroke buttons above it.
 * Tapping a tab styles it with the highlight shadow and stroke, clears the other tab, and moves
 * the pager. Swiping the pager checks the matching tab, which fires the tab listener, so both
 * paths end in the same styling code. initViews must run after setContentView and after the
 * fragment list exists, because it looks up views and adds to that list.
 */
package com.netease.hearthstoneapp.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.mine.fragment.DeckCollectionFragment;
import com.netease.hearthstoneapp.mine.fragment.OtherCollectionFragment;

import app.util2.AnalyticsTracker;

import java.util.ArrayList;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.commom.base.NeViewPagerAdapter;
import ne.sh.utils.view.StrokeRadioButton;

/**
 * 我的-收藏 页
 */
public class MyCollectionActivity extends NeActivity {
    private StrokeRadioButton deckTab;
    private StrokeRadioButton otherTab;
    private DeckCollectionFragment deckFragment;
    private OtherCollectionFragment otherFragment;
    public ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * Index of the page shown when the screen opens; it is read only once, at the end of
     * initViews.
     */
    private int currentPage = 0;
    /**
     * Highlight colour for the selected tab's shadow and stroke; Color.parseColor is called on it
     * at each use.
     */
    private String selectedColor = "#a74104";

    /**
     * A null context is ignored; the intent carries no extras.
     */
    public static void start(Context activity) {
        if(activity != null) {
            Intent intent = new Intent(activity, MyCollectionActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection);

        // The list must exist before initViews adds both fragments to it.
        fragments = new ArrayList<>();
        initViews();
    }

    @Override
    protected void onResume() {
        // Records a page-view event each time the screen comes to the front, including on return
        // from another screen.
        AnalyticsTracker.trackEvent2("P5_page_我的收藏");
        super.onResume();
    }

    private void initViews() {
        TextView back_tv = (TextView) findViewById(R.id.mian_title_bar_left_view);
        back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭界面
                finish();
            }
        });
        TextView titleTV = (TextView) findViewById(R.id.main_title_bar_title);
        titleTV.setText(R.string.package_my_collection);

        deckFragment = new DeckCollectionFragment();

        otherFragment = new OtherCollectionFragment();

        // The add order fixes the pager positions, deck at 0 and other at 1; both listeners below
        // hardcode these indices.
        fragments.add(deckFragment);
        fragments.add(otherFragment);
        currentFragment = deckFragment;

        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.my_collection_radiogroup);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);


        viewPager = (ViewPager) findViewById(R.id.my_collection_viewPager);
        viewPager.setAdapter(new NeViewPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of 2 covers both pages, so neither fragment is torn down when the user swipes
        // away from it.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setVerticalScrollBarEnabled(false);
        //设置第一个按钮状态
        deckTab = (StrokeRadioButton) findViewById(R.id.my_collection_deck_tab);
        // The first tab's styling is applied here by hand, because the check listener fires only
        // when the selection changes. The other tab gets the stroke colour but no shadow, and its
        // stroke is not shown.
        deckTab.setShadowLayer(25, 0, 2, Color.parseColor(selectedColor));
        deckTab.setStrokeColor(Color.parseColor(selectedColor));
        deckTab.showStroke();
        otherTab = (StrokeRadioButton) findViewById(R.id.my_collection_other_tab);
        otherTab.setStrokeColor(Color.parseColor(selectedColor));
        viewPager.setCurrentItem(currentPage);
    }

    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The shadow colour 0 is fully transparent, so the unselected tab loses its glow.
            switch (checkedId) {
                case R.id.my_collection_deck_tab:
                    //改变阴影颜色
                    deckTab.setShadowLayer(25, 0, 2, Color.parseColor(selectedColor));
                    otherTab.setShadowLayer(25, 0, 2, 0);
                    deckTab.showStroke();
                    otherTab.hideStroke();
                    // This triggers onPageSelected, which calls setChecked on the already-checked
                    // button. RadioGroup reports only a real change, so the tab-to-page cycle
                    // stops there.
                    viewPager.setCurrentItem(0);
                    currentFragment = deckFragment;
                    AnalyticsTracker.trackEvent2("P5_click_套牌");
                    break;
                case R.id.my_collection_other_tab:
                    //改变阴影颜色
                    otherTab.setShadowLayer(25, 0, 2, Color.parseColor(selectedColor));
                    deckTab.setShadowLayer(25, 0, 2, 0);
                    otherTab.showStroke();
                    deckTab.hideStroke();
                    viewPager.setCurrentItem(1);
                    currentFragment = otherFragment;
                    AnalyticsTracker.trackEvent2("P5_click_内容");
                    break;
            }
        }
    };

    /**
     * 页面切换后同步选中对应的按钮
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 exist; checking a tab here runs tabCheckListener, which does
            // the styling.
            switch (position) {
                case 0:
                    deckTab.setChecked(true);
                    break;
                case 1:
                    otherTab.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
