/*
 * Hosts the esports matches and the official plugin matches as two pages of a ViewPager under a
 * two-button RadioGroup, shown either on the main screen or under the my-matches entry. onCreate
 * reads the "from" argument into gameSource before onCreateView calls initViews, and the same
 * value is passed on to both child fragments. The radio group and the pager keep each other in
 * step: checking a button moves the pager and logs an event, while selecting a page checks its
 * button. When opened from the main screen, the plugin tab copies the host's match badge and
 * clears it once the plugin page is viewed.
 */
package com.netease.hearthstoneapp.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.match.MatchFragment;
import com.netease.hearthstoneapp.match.MatchPlugFragment;

import app.util2.AnalyticsTracker;

import java.util.ArrayList;

import ne.sh.utils.commom.base.NeFragment;
import ne.sh.utils.commom.base.NeViewPagerAdapter;
import ne.sh.utils.view.StrokeRadioButton;

/**
 * 赛事模块管理类，包含电竞赛事和插件赛事
 *
 */
public class MatchAllFragment extends NeFragment implements View.OnClickListener {

    // 标签项
    private StrokeRadioButton dianjingButton;
    private StrokeRadioButton chajianButton;

    // 电竞赛事fragment
    private MatchFragment matchFragment;
    // 插件赛事fragment
    private MatchPlugFragment matchPlugFragment;

    // 赛事切换ViewPager
    public ViewPager viewPager;
    // 入口来源
    private String gameSource;
    // 标签父布局
    private RadioGroup radioGroup;
    // 主界面的赛事红点提示
    private ImageView mainNotification;
    // 插件标签红点
    private ImageView chajianNotification;
    // 电竞与插件赛事fragment
    private ArrayList<Fragment> fragments;
    // 标题栏
    public TextView leftTitleView;
    public TextView titleView;

    private View rootView;

    @Override
    public void onClick(View v) {
        // The left title view only gets this listener in the myGame case, where it works as a back
        // button that closes the host activity.
        if(v.getId()==R.id.mian_title_bar_left_view) {
            getActivity().finish();
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {

        // A null source means the main screen, whose host is cast to MainActivity to reach its
        // match badge; any other host activity in this case would fail the cast.
        if (gameSource == null) {
            // 从首页进入
            mainNotification = ((MainActivity)getActivity()).matchNotification;
        }

        leftTitleView = (TextView) rootView.findViewById(R.id.mian_title_bar_left_view);
        leftTitleView.setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(R.id.main_title_bar_title);
        chajianNotification = (ImageView) rootView.findViewById(R.id.match_all_chajian_notification);
        // A source other than null or "myGame" leaves the left view hidden and keeps the inflated
        // title text.
        if (gameSource == null) {
            //主页
            leftTitleView.setVisibility(View.GONE);
            titleView.setText("赛事");
        } else if (gameSource.equals("myGame")) {
            // 我的-我的赛事
            leftTitleView.setVisibility(View.VISIBLE);
            leftTitleView.setOnClickListener(this);
            titleView.setText(R.string.package_my_game);
        }

        radioGroup = (RadioGroup) rootView.findViewById(R.id.match_all_radiogroup);
        radioGroup.setOnCheckedChangeListener(checkListener);
        dianjingButton = (StrokeRadioButton) rootView.findViewById(R.id.match_all_dianjing);
        chajianButton = (StrokeRadioButton) rootView.findViewById(R.id.match_all_chajian);

        // One bundle is shared by both child fragments, so each receives the same "from" value.
        Bundle mBundle = new Bundle();
        mBundle.putString("from", gameSource);
        matchFragment = new MatchFragment();
        matchFragment.setArguments(mBundle);

        matchPlugFragment = new MatchPlugFragment();
        matchPlugFragment.setArguments(mBundle);
        // The right title button is handled by matchFragment itself, so MatchFragment must
        // implement View.OnClickListener; the button stays wired to it even while the plugin page
        // is showing.
        rootView.findViewById(R.id.mian_title_bar_right_view).setOnClickListener(matchFragment);

        fragments = new ArrayList<Fragment>();
        fragments.add(matchFragment);
        fragments.add(matchPlugFragment);

        viewPager = (ViewPager) rootView.findViewById(R.id.match_all_viewPager);
        viewPager.setAdapter(new NeViewPagerAdapter(getChildFragmentManager(), fragments));
        // With only two pages, a limit of 2 keeps both fragments alive at all times.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setVerticalScrollBarEnabled(false);

        // mainNotification is only set for the main screen, so on other paths the plugin badge
        // keeps its inflated visibility.
        if (mainNotification != null) {
            if (mainNotification.getVisibility() == View.VISIBLE) {
                chajianNotification.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so gameSource is settled by the time initViews branches on it;
        // with no arguments it stays null and the main-screen setup is used.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            gameSource = mBundle.getString("from");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.match_all_fragment, container, false);
        initViews();
        return rootView;

    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
            // Checking a button here also fires checkListener, so a swipe logs the same analytics
            // event as a tap, and that listener's setCurrentItem targets the page already shown.
            switch (position) {
                case 0:
                    dianjingButton.setChecked(true);
                    break;

                case 1:
                    chajianButton.setChecked(true);
                    // Viewing the plugin page hides this tab's badge and, when opened from the
                    // main screen, also the host's badge through clearMatchPlugNotification.
                    chajianNotification.setVisibility(View.GONE);
                    if (mainNotification != null) {
                        ((MainActivity)getActivity()).clearMatchPlugNotification();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            // arg1 is the id of the newly checked button; each id maps to one pager page, and the
            // logged event depends on whether this is the main-screen tab or the my-matches entry.
            switch (arg1) {
                case R.id.match_all_dianjing:
                    viewPager.setCurrentItem(0);
                    if(gameSource == null){
                        AnalyticsTracker.trackEvent2("P4_click_电竞赛事");
                    }else {
                        AnalyticsTracker.trackEvent2("P5_click_我的赛事_电竞赛事");
                    }
                    break;
                case R.id.match_all_chajian:
                    viewPager.setCurrentItem(1);
                    if(gameSource == null){
                        AnalyticsTracker.trackEvent2("P4_click_官方插件赛事");
                    }else {
                        AnalyticsTracker.trackEvent2("P5_click_我的赛事_官方插件赛事");
                    }
                    break;
            }
        }

    };

}
