/*
 * Hosts a four-page ViewPager (chat, personal, contact, package) whose pages stay in step with a
 * radio-button tab bar, opens the settings, profile, login, security and QR screens from clicks,
 * and logs analytics events for tab clicks and page views. The page list, pager, tab group and tab
 * buttons are inherited fields, filled here by initExtraViews and setupPages. A broadcast receiver
 * registered in onActivityCreated and unregistered in onDestroy triggers refreshAll, which reloads
 * user info and rebuilds the pages while keeping the selected index. selectedTab and
 * currentPageName are shared between page selection, page rebuilding and page-view reporting.
 */
package com.netease.hearthstoneapp.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.activity.PersonInfoModifyActivity;
import com.netease.hearthstoneapp.personalcenter.activity.SettingActivity;
import com.netease.hearthstoneapp.personalcenter.fragment.AbsBasePersonalCenterFragment;
import com.netease.hearthstoneapp.personalcenter.fragment.ChatFragment;
import com.netease.hearthstoneapp.personalcenter.fragment.ContactFragment;
import com.netease.hearthstoneapp.personalcenter.fragment.PackageFragment;
import com.netease.hearthstoneapp.personalcenter.fragment.PersonalFragment;
import com.netease.hearthstoneapp.qr.activity.HsGenerateActivity;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import app.util2.AnalyticsTracker;

import app.account.SessionState;
import app.account.SessionInitializer;
import app.friend.manage.FriendListLoader;
import app.headimage.data.UserProfileLoader;

import ne.sh.utils.commom.base.NeViewPagerAdapter;

import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;

public class MineMainFragment extends AbsBasePersonalCenterFragment {
    /**
     * Created in registerInfoReceiver and needed by onDestroy to unregister, so
     * registerInfoReceiver must run before the fragment is destroyed.
     */
    private InfoRefreshReceiver infoReceiver;

    /**
     * Passed with startActivityForResult for the profile-edit screen and checked in
     * onActivityResult to reload user info on return.
     */
    private final int REQUEST_CODE_PERSON_INFO_MODIFY = 1;
    /**
     * Pager index of the last selected page, reapplied by setupPages so a rebuild does not jump
     * back to the chat page.
     */
    private int selectedTab = 0;
    /**
     * Key read by reportPageView; only "chat", "contact" and "bag" produce an event.
     */
    public String currentPageName = "chat";
    /**
     * Lets onResume skip the first resume so that resume does not log a page view.
     */
    boolean firstResume = true;

    /**
     * Listens only for the service-refresh action; onReceive's login branch is not matched by this
     * filter.
     */
    private void registerInfoReceiver() {
        infoReceiver = new MineMainFragment.InfoRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ServiceHaveInfoNeedToRefreshBroadCast");
        getActivity().registerReceiver(infoReceiver, intentFilter);
    }

    /**
     * Add order fixes the indexes 0 chat, 1 personal, 2 contact, 3 package, which onPageSelected
     * and the tab listener rely on; a new adapter is set each call.
     */
    private void setupPages() {
        fragments.clear();
        ContactFragment contactFragment = new ContactFragment();
        PersonalFragment personalFragment = new PersonalFragment();
        ChatFragment chatFragment = new ChatFragment();
        PackageFragment packageFragment = new PackageFragment();
        fragments.add(chatFragment);
        fragments.add(personalFragment);
        fragments.add(contactFragment);
        fragments.add(packageFragment);
        viewPager.setAdapter(new NeViewPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(selectedTab);
    }

    private void unregisterInfoReceiver() {
        getActivity().unregisterReceiver(infoReceiver);
    }

    @Override
    public void initExtraViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.menu_personalcenter_viewpager);
        // A limit of 4 with four pages keeps every page alive when switching tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
        this.viewPager.setVerticalScrollBarEnabled(false);
        tabGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered before the first refreshAll builds the pages.
        registerInfoReceiver();
        refreshAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PERSON_INFO_MODIFY) {
            updateUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.personalcenter_title_bar_btn2) {
            AnalyticsTracker.trackEvent2("P5_click_设置");
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btnUserPicLogin || v.getId() == R.id.view_login_userinfo) {
            Intent intent1 = new Intent(getActivity(), PersonInfoModifyActivity.class);
            startActivityForResult(intent1, REQUEST_CODE_PERSON_INFO_MODIFY);
        } else if (v.getId() == R.id.view_unlogin_userinfo) {
            Intent intent1 = new Intent(getActivity(), BtlLoginActivity.class);
            startActivity(intent1);
        } else if (v.getId() == R.id.bltNameUnlogin) {
            Intent intent1 = new Intent(getActivity(), BtlLoginActivity.class);
            startActivity(intent1);
        } else if (v.getId() == R.id.personalcenter_title_bar_safe) {
            BaseWebViewActivity.start(getActivity(), "安全中心", "https://wow.blizzard.cn/services/security/");
            AnalyticsTracker.trackEvent2("P5_click_安全中心");
        } else if (v.getId() == R.id.userQr) {
            // Without a login the QR screen is not opened and the login screen is shown instead.
            if (SessionState.loginInfo.isLoggedIn()) {
                HsGenerateActivity.start9(getActivity());
                AnalyticsTracker.trackEvent2("P5_click_我的二维码");
            } else {
                startActivity(new Intent(getActivity(), BtlLoginActivity.class));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated; it runs after the superclass call,
        // when getActivity is still used to unregister.
        unregisterInfoReceiver();
    }

    @Override
    public void onPageSelected(int position) {
        // Besides syncing selectedTab, checking the matching tab keeps the tab bar consistent when
        // the page is changed by swiping.
        viewPager.setCurrentItem(position);
        switch (position) {
            case 0:
                selectedTab = 0;
                chatTab.setChecked(true);
                currentPageName = "chat";
                reportPageView();
                break;
            // The personal page leaves currentPageName unchanged and logs no page view.
            case 1:
                selectedTab = 1;
                personalTab.setChecked(true);
                break;
            case 2:
                selectedTab = 2;
                contactTab.setChecked(true);
                currentPageName = "contact";
                reportPageView();
                break;
            case 3:
                selectedTab = 3;
                bagTab.setChecked(true);
                currentPageName = "bag";
                reportPageView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes re-log the current page, for example "contact" if that tab was open when
        // the fragment was paused.
        if (!firstResume) {
            reportPageView();
        } else {
            firstResume = false;
        }
    }

    /**
     * User info is reloaded before the pages are rebuilt, and the rebuild restores selectedTab.
     */
    public void refreshAll() {
        updateUserInfo();
        setupPages();
    }

    public void reportPageView() {
        if (currentPageName.equals("chat")) {
            AnalyticsTracker.trackEvent2("P5_page_聊天");
        } else if (currentPageName.equals("contact")) {
            AnalyticsTracker.trackEvent2("P5_page_联系人");
        } else if (currentPageName.equals("bag")) {
            AnalyticsTracker.trackEvent2("P5_page_背包");
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Maps each tab ID to its pager index and logs a click event, and moving the pager then runs
     * onPageSelected.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == R.id.personalcenter_chat) {
                viewPager.setCurrentItem(0);
                AnalyticsTracker.trackEvent2("P5_click_聊天");
            } else if (i == R.id.personalcenter_personal) {
                viewPager.setCurrentItem(1);
                AnalyticsTracker.trackEvent2("P5_click_个人");
            } else if (i == R.id.personalcenter_contact) {
                viewPager.setCurrentItem(2);
                AnalyticsTracker.trackEvent2("P5_click_联系人");
            } else if (i == R.id.personalcenter_bag) {
                viewPager.setCurrentItem(3);
                AnalyticsTracker.trackEvent2("P5_click_背包");
            }
        }
    };


    /**
     * Uses the enclosing fragment's getActivity and refreshAll, so it only works while the
     * fragment is attached.
     */
    private class InfoRefreshReceiver extends BroadcastReceiver {
        public InfoRefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int c;
            // The case labels are string hash codes, and equals confirms the match; a mismatched
            // string with the same hash falls through to the default, giving -1, which no branch
            // handles.
            switch (action.hashCode()) {
                case 1166469740:
                    if (action.equals("afterLoginGetAllInfo_hstgc")) {
                        c = 0;
                        break;
                    }
                case 1813616098:
                    if (action.equals("ServiceHaveInfoNeedToRefreshBroadCast")) {
                        c = 1;
                        break;
                    }
                default:
                    c = -1;
            }
            switch (c) {
                case 0:
                    //处理登录刷新
                    (new SessionInitializer()).start(getActivity(), "YOUR_APP_KEY");
                    refreshAll();
                    break;
                case 1:
                    //处理服务信息刷新
                    new UserProfileLoader().publishProfile();
                    // Publishes the user profile, then sets the current friend from the session
                    // user's uid before rebuilding the pages; a missing profile here would fail on
                    // getInformation.
                    new FriendListLoader().setCurrentFriend(SessionState.userProfile.getInformation().getUid());
                    refreshAll();
                    break;
            }
        }
    }
}
