/*
 * Builds the personal tab: a header that shows either the logged-in user (avatar, blurred
 * background, name, gender, five game icons) or a login prompt, a row of campaign entries fetched
 * in the background, and entries that open other screens. Lifecycle order matters: onCreateView
 * saves the inflater and root view, then onActivityCreated finds the views, registers a broadcast
 * receiver and draws the header, and only then starts the campaign fetch. The header is driven by
 * the shared SessionState, and refreshUserInfo runs again after either account broadcast and after
 * a return from the profile editor. Every tap goes through one onClick switch on view id, where
 * some entries check two login flags and may first get an access token on a worker thread.
 */
package com.netease.hearthstoneapp.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.event.util.EventFetcher;
import com.netease.hearthstoneapp.event.bean.Events;
import com.netease.hearthstoneapp.match.MyMatchActivity;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.message.interaction.MessageActions;
import com.netease.hearthstoneapp.mine.activity.MyCollectionActivity;
import com.netease.hearthstoneapp.mine.activity.RecentBrowseActivity;
import com.netease.hearthstoneapp.personalcenter.activity.MessageActivity;
import com.netease.hearthstoneapp.personalcenter.activity.PersonInfoModifyActivity;
import com.netease.hearthstoneapp.personalcenter.activity.SettingActivity;
import com.netease.hearthstoneapp.qr.activity.HsGenerateActivity;
import com.netease.hearthstoneapp.qr.activity.ScanWebViewActivity;
import com.netease.hearthstoneapp.video.videomodel.MyVideoDownLoadActivity;
import com.netease.ssapp.resource.activity.BaseWebViewActivity;

import app.config.login.LoginRequester;
import app.config.login.LoginStatus;

import app.account.SessionInitializer;
import app.account.SessionState;
import app.friend.manage.FriendListLoader;
import app.head.loader.HeadImageLoader;
import app.headimage.data.UserProfileLoader;
import app.net.api.UserApi;
import app.util2.AnalyticsTracker;
import app.util2.PrefStore;
import app.util2.Toaster;

import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

/**
 * The fragment is its own click listener, and initViews hands every tappable view to it, so a new
 * entry needs both a listener there and a case in onClick.
 */
public class MineMainFragment2 extends NeFragment implements View.OnClickListener {

    /**
     * Matched in onActivityResult, but onClick passes the literal 1 when it starts
     * PersonInfoModifyActivity, so the two values must stay equal or the header will not refresh
     * after profile edits.
     */
    private final int requestCode = 1;
    private RelativeLayout gameLayout;
    private ImageView blurBackground;
    /**
     * Filled in onResume by MessageActions.updateUnreadBadge, so the unread count is redrawn each
     * time the tab comes back to the front.
     */
    public TextView messageCountText;
    private RelativeLayout videoLayout;
    private RelativeLayout videoCacheLayout;
    private RelativeLayout videoCollectionLayout;
    private RelativeLayout safeLayout;
    private TextView qrText;
    private ImageView userAvatar;
    private TextView nameText;
    private ImageView genderIcon;
    private ImageView wowIcon;
    private ImageView sc2Icon;
    private ImageView hsIcon;
    private RelativeLayout loginLayout;
    private RelativeLayout unloginLayout;
    private ImageView unloginImage;
    private ImageView hosIcon;
    private ImageView d3Icon;
    /**
     * Rounded display options built in onCreateView, used as the image options for every campaign
     * icon in showActivities.
     */
    private DisplayImageOptions placeholderDrawable;
    private View rootView;
    /**
     * Set and registered in onActivityCreated; onDestroyView unregisters it only when it is
     * non-null, which covers a view torn down before registration.
     */
    private AccountRefreshReceiver accountReceiver;
    /**
     * Saved in onCreateView so that showActivities, which runs later on a posted UI task, can
     * inflate one row per campaign.
     */
    private LayoutInflater inflater;

    /**
     * Written by the worker thread started in onActivityCreated and read on the UI thread by
     * showActivities and by each row's click listener, which re-reads it by index at tap time.
     */
    private Events events;
    private LinearLayout activitiesLayout;
    //加载所有的活动并显示其图标
    private void showActivities() {
        // Looked up again on each call, and missing from the layout means nothing is shown; the
        // method returns quietly when either the container or the fetched events are null.
        activitiesLayout = (LinearLayout) rootView.findViewById(R.id.bagActivities);
        if (activitiesLayout == null) {
            return;
        }
        if (events == null) {
            return;
        }
        // The container is only switched to visible when at least one campaign exists; with an
        // empty list it keeps the visibility set in the layout.
        if (events.getCampaign().size() > 0) {
            activitiesLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < events.getCampaign().size(); i++) {
            // Inflated with no parent and attached by addView at the end of the loop, so each pass
            // adds one row; calling this method twice would append a second set.
            RelativeLayout activities = (RelativeLayout) inflater.inflate(R.layout.activitiesxml, null);
            final TextView nameText = (TextView) activities.findViewById(R.id.event_name);
            final ImageView logoImg = (ImageView) activities.findViewById(R.id.event_logo);
            final TextView tagText = (TextView) activities.findViewById(R.id.event_des);
            final ImageView dot = (ImageView) activities.findViewById(R.id.event_dot);

            nameText.setText(events.getCampaign().get(i).getTitle());//活动的标题
            tagText.setText(events.getCampaign().get(i).getTag());//活动的描述

            // Per campaign id the preference key is "bagActivities=" plus the id, for example
            // "bagActivities=7"; when its value is "-1" the red dot is shown and "1" is stored, so
            // the dot appears on the first showing only and stays hidden on later loads.
            if (PrefStore.getString("bagActivities=" + events.getCampaign().get(i).getId()).equals("-1")) {//第一次打开显示红点
                dot.setVisibility(View.VISIBLE);
                PrefStore.putString("bagActivities=" + events.getCampaign().get(i).getId(), "1");
            }
            // A final copy of the loop counter for the anonymous listener, which reads the title
            // and url of campaign number index when tapped.
            final int index = i;
            activities.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent2("P5_click_" + events.getCampaign().get(index).getTitle());
                    // Hides the dot at once on tap, even though the preference was already marked
                    // as seen when the row was built.
                    dot.setVisibility(View.GONE);
                    ScanWebViewActivity.start(getActivity(), events.getCampaign().get(index).getTitle(), events.getCampaign().get(index).getUrl());
                }
            });

            ImageLoader.getInstance().displayImage(events.getCampaign().get(i).getIcon(), logoImg, placeholderDrawable);
            activitiesLayout.addView(activities);
        }

    }

    /**
     * Listens for two actions, both handled in AccountRefreshReceiver: one after login has fetched
     * all data, one when a service has new profile data to show.
     */
    private void registerAccountReceiver() {
        accountReceiver = new AccountRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("afterLoginGetAllInfo_hstgc");
        filter.addAction("ServiceHaveInfoNeedToRefreshBroadCast");
        getActivity().registerReceiver(accountReceiver, filter);
    }

    /**
     * Needs rootView from onCreateView, and must run before refreshLoginState or updateVipIcons,
     * which use the fields it fills.
     */
    private void initViews() {
        blurBackground = (ImageView) rootView.findViewById(R.id.layout_blur);

        messageCountText = (TextView) rootView.findViewById(R.id.package_message_count_textView);
        videoLayout = (RelativeLayout) rootView.findViewById(R.id.package_layout_video);
        videoCacheLayout = (RelativeLayout) rootView.findViewById(R.id.package_layout_video_cache);
        videoCollectionLayout = (RelativeLayout) rootView.findViewById(R.id.package_layout_video_collection);
        videoLayout.setOnClickListener(this);
        videoCacheLayout.setOnClickListener(this);
        videoCollectionLayout.setOnClickListener(this);
        safeLayout = (RelativeLayout) rootView.findViewById(R.id.package_safe_layout);
        safeLayout.setOnClickListener(this);
        gameLayout = (RelativeLayout) rootView.findViewById(R.id.package_game_layout);
        gameLayout.setOnClickListener(this);
        RelativeLayout prizeLayout = (RelativeLayout) rootView.findViewById(R.id.package_prize_layout);
        prizeLayout.setOnClickListener(this);
        RelativeLayout recordLayout = (RelativeLayout) rootView.findViewById(R.id.package_record_layout);
        recordLayout.setOnClickListener(this);
        RelativeLayout settingLayout = (RelativeLayout) rootView.findViewById(R.id.package_setting_layout);
        settingLayout.setOnClickListener(this);
        RelativeLayout messageLayout = (RelativeLayout) rootView.findViewById(R.id.package_message_layout);
        messageLayout.setOnClickListener(this);

        qrText = (TextView) rootView.findViewById(R.id.userQr);
        qrText.setOnClickListener(this);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.view_login_userinfo);
        loginLayout.setOnClickListener(this);
        unloginLayout = (RelativeLayout) rootView.findViewById(R.id.view_unlogin_userinfo);
        unloginImage = (ImageView) rootView.findViewById(R.id.view_unlogin_userinfo_img);
        unloginImage.setOnClickListener(this);
        userAvatar = (ImageView) rootView.findViewById(R.id.btnUserPicLogin);
        nameText = (TextView) rootView.findViewById(R.id.bltName);
        genderIcon = (ImageView) rootView.findViewById(R.id.userGender);

        wowIcon = (ImageView) rootView.findViewById(R.id.frd_page_wow_icon);
        sc2Icon = (ImageView) rootView.findViewById(R.id.frd_page_sc2_icon);
        hsIcon = (ImageView) rootView.findViewById(R.id.frd_page_hs_icon);
        hosIcon = (ImageView) rootView.findViewById(R.id.frd_page_hos_icon);
        d3Icon = (ImageView) rootView.findViewById(R.id.frd_page_d3_icon);

    }

    /**
     * For each of the five flags the icon is visible only when the value is exactly "1" and gone
     * for any other string; with no information object the icons keep their previous visibility.
     */
    private void updateVipIcons() {
        UserInformation userInformation = SessionState.userProfile.getInformation();
        if (userInformation != null) {
            if (userInformation.getWow().equals("1"))
                wowIcon.setVisibility(View.VISIBLE);
            else wowIcon.setVisibility(View.GONE);

            if (userInformation.getSc2().equals("1"))
                sc2Icon.setVisibility(View.VISIBLE);
            else sc2Icon.setVisibility(View.GONE);

            if (userInformation.getHs().equals("1"))
                hsIcon.setVisibility(View.VISIBLE);
            else hsIcon.setVisibility(View.GONE);

            if (userInformation.getHos().equals("1"))
                hosIcon.setVisibility(View.VISIBLE);
            else hosIcon.setVisibility(View.GONE);

            if (userInformation.getD3().equals("1"))
                d3Icon.setVisibility(View.VISIBLE);
            else d3Icon.setVisibility(View.GONE);
        }
    }

    /**
     * Views are found before the receiver is registered and before the header is drawn, because a
     * broadcast or refreshUserInfo writes to those views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        registerAccountReceiver();
        refreshUserInfo();

        // The fetch runs off the main thread, and getActivity is checked both before and after it
        // because the fragment may detach while it runs. The result is handed to showActivities
        // through runOnUiThread because that method changes views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    events = EventFetcher.fetchEvents(getActivity());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showActivities();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Only request code 1 refreshes the header, whatever the result code, so leaving the editor
     * without saving still redraws it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            refreshLoginState();
        }

    }

    /**
     * Collection, messages and matches share one gate. With SessionState logged out the login
     * screen opens. If SessionState is logged in but LoginStatus is not, a worker thread calls
     * BigDataManager.withAccessToken, which opens the screen on success or shows a retry toast on
     * the UI thread on failure. With both logged in the screen opens directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_login_userinfo:
                // Started for result with code 1 so onActivityResult can redraw name, gender and
                // avatar after editing.
                startActivityForResult(new Intent(getActivity(), PersonInfoModifyActivity.class), 1);
                break;
            case R.id.view_unlogin_userinfo_img:
                UserApi.startLoginActivity();
                break;
            case R.id.userQr:
                // The QR code screen needs a logged-in user; otherwise the tap opens login
                // instead.
                if (SessionState.loginInfo.isLoggedIn()) {
                    HsGenerateActivity.start9(getActivity());
                    AnalyticsTracker.trackEvent2("P5_click_二维码");
                } else {
                    UserApi.startLoginActivity();
                }
                break;
            case R.id.package_layout_video:
                RecentBrowseActivity.start(getActivity());
                AnalyticsTracker.trackEvent2("P5_click_最近浏览");
                break;
            case R.id.package_layout_video_cache:
                Intent downLoadE = new Intent(rootView.getContext(), MyVideoDownLoadActivity.class);
                startActivity(downLoadE);
                AnalyticsTracker.trackEvent2("P5_click_视频缓存");
                break;
            case R.id.package_layout_video_collection:
                if (!SessionState.loginInfo.isLoggedIn()) {
                    UserApi.startLoginActivity();
                } else if (!LoginStatus.isLoggedIn()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {

                                @Override
                                public void onLoginSuccess() {
                                    AnalyticsTracker.trackEvent2("P5_click_我的收藏");
                                    // Uses getActivity instead of the clicked view's context
                                    // because this runs inside the token callback, after the click
                                    // has returned.
                                    MyCollectionActivity.start(getActivity());
                                }

                                @Override
                                public void onFailed() {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Shown through runOnUiThread because onFailed is
                                                // reached from the worker thread that asked for the
                                                // token.
                                                Toaster.showText(getActivity(), "请稍后再试，或者退出APP重新尝试。");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    AnalyticsTracker.trackEvent2("P5_click_我的收藏");
                    MyCollectionActivity.start(getActivity());
                }
                break;
            case R.id.package_setting_layout:
                AnalyticsTracker.trackEvent2("P5_click_设置");
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.package_message_layout:
                if (!SessionState.loginInfo.isLoggedIn()) {
                    UserApi.startLoginActivity();
                } else if (!LoginStatus.isLoggedIn()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {

                                @Override
                                public void onLoginSuccess() {
                                    MessageActivity.start(getActivity());
                                    AnalyticsTracker.trackEvent2("P5_click_我的消息");
                                }

                                @Override
                                public void onFailed() {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Toaster.showText(getActivity(), "请稍后再试，或者退出APP重新尝试。");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // In this direct branch the clicked view's context is used, unlike the
                    // callback branch, which calls getActivity.
                    MessageActivity.start(v.getContext());
                    AnalyticsTracker.trackEvent2("P5_click_我的消息");
                }
                break;
            case R.id.package_prize_layout:
                MatchApi.openMyGuess(getContext());
                AnalyticsTracker.trackEvent2("P5_click_我的竞猜");
                break;
            case R.id.package_record_layout:
                MatchApi.openRewardRecord(getContext());
                AnalyticsTracker.trackEvent2("P5_click_中奖纪录");
                break;

            case R.id.package_safe_layout:

                // Opens a web page in BaseWebViewActivity titled with the package_safe string; no
                // login check is made.
                BaseWebViewActivity.start(getActivity(), this.getResources().getString(R.string.package_safe), "https://wow.blizzard.cn/services/security/management");
                AnalyticsTracker.trackEvent2("P5_click_服务进度查询");
                break;
            case R.id.package_game_layout:
                if (!SessionState.loginInfo.isLoggedIn()) {
                    UserApi.startLoginActivity();
                } else if (!LoginStatus.isLoggedIn()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {

                                @Override
                                public void onLoginSuccess() {
                                    MyMatchActivity.launch(getActivity());
                                    AnalyticsTracker.trackEvent2("P5_click_我的赛事");
                                }

                                @Override
                                public void onFailed() {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Toaster.showText(getActivity(), "请稍后再试，或者退出APP重新尝试。");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    MyMatchActivity.launch(v.getContext());
                    AnalyticsTracker.trackEvent2("P5_click_我的赛事");
                }
                break;
        }
    }

    /**
     * Keeps the inflater and root view for later methods and builds the placeholder options once
     * per view creation; the view is returned without being attached to container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_main_mine_hs2, container, false);

        placeholderDrawable = app.util2.ImageLoader.getRoundedOptions(R.drawable.data_pic_achievement_replace);

        return rootView;
    }

    /**
     * Unregisters before calling super, while getActivity still returns the host activity.
     */
    @Override
    public void onDestroyView() {
        if (accountReceiver != null) {
            getActivity().unregisterReceiver(accountReceiver);
        }
        super.onDestroyView();
    }

    /**
     * The badge is refreshed before super.onResume on each resume, so counts read elsewhere show
     * up when the user returns.
     */
    @Override
    public void onResume() {
        MessageActions.updateUnreadBadge(messageCountText);
        super.onResume();
    }

    /**
     * ************************************************** 用户信息 *****************************************************
     */

    public void refreshUserInfo() {
        refreshLoginState();
        updateVipIcons();
    }

    /**
     * When logged in, the user's icon string is turned into an int with Integer.valueOf and
     * Integer.parseInt, so a non-numeric value throws NumberFormatException. A gender of "0"
     * selects the female drawable and any other value the male one. When logged out, only the
     * prompt views are shown and the background is drawn with 500 and a null path.
     */
    protected void refreshLoginState() {
        if (SessionState.loginInfo.isLoggedIn()) {
            unloginLayout.setVisibility(View.GONE);
            unloginImage.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);

            final UserInformation userInfo = SessionState.userProfile.getInformation();
            HeadImageLoader.getInstance().displayHead(getActivity(), userAvatar, Integer.valueOf(userInfo.getIcon()), userInfo.getUid(), false, new HeadImageLoader.HeadDisplayCallback() {
                @Override
                public void onDone() {
                    // Once the head has loaded, the blurred background is redrawn from the cached
                    // path.
                    HeadImageLoader.getInstance().showHead(getActivity(), blurBackground,
                            Integer.parseInt(userInfo.getIcon()), HeadImageLoader.getInstance().cachePath(userInfo.getUid()));
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onStart() {
                }
            });

            // Draws the background from the cached path right away, so a previous image shows
            // while displayHead is still loading.
            HeadImageLoader.getInstance().showHead(getActivity(), blurBackground, Integer.parseInt(userInfo.getIcon()), HeadImageLoader.cachePath(userInfo.getUid()));

            nameText.setText(userInfo.getBtg());
            if (userInfo.getGender().equals("0")) {
                genderIcon.setBackgroundResource(R.drawable.main_icon_sex_female);
            } else {
                genderIcon.setBackgroundResource(R.drawable.main_icon_sex_male);
            }
        } else {
            HeadImageLoader.getInstance().showHead(getActivity(), blurBackground, 500, null);

            unloginLayout.setVisibility(View.VISIBLE);
            unloginImage.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Declared as an inner class so it can call getActivity and refreshUserInfo; actions other
     * than the two registered ones are ignored.
     */
    private class AccountRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("afterLoginGetAllInfo_hstgc")) {
                // Starts session setup with the current activity before the header is redrawn from
                // SessionState.
                new SessionInitializer().start(getActivity(), "YOUR_APP_KEY");
                refreshUserInfo();
            } else if (action.equals("ServiceHaveInfoNeedToRefreshBroadCast")) {
                UserProfileLoader userProfileLoader = new UserProfileLoader();
                userProfileLoader.publishProfile();
                // 更新好友信息
                FriendListLoader friendListLoader = new FriendListLoader();
                // Runs after publishProfile and reads the uid from
                // SessionState.userProfile.information, then the header is redrawn with
                // refreshUserInfo.
                friendListLoader.setCurrentFriend(SessionState.userProfile.information.getUid());
                refreshUserInfo();
            }
        }
    }
}
