/*
 * Shows another player's profile page and the actions the viewer can take on it, such as chat, add
 * or delete friend, and starting a PK. onCreate reads the intent extras to learn whether the
 * profile and big-data stats came with the intent or must be fetched. The data is loaded on a
 * worker thread and handed to the main-thread handler as message 1, which binds the views, works
 * out the social relation and picks the bottom bar. Message 2 carries the result of a PK data load
 * and opens the PK dialog. A login broadcast re-runs the relation and bottom bar. Worker threads
 * write userInfo, bigData, iconId, needRefresh and pkData, and the main thread reads them after
 * the matching message.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.OthersBigData;
import com.netease.hearthstoneapp.bigdata.bean.UserBigData2;
import com.netease.hearthstoneapp.bigdata.ui.SpiderChartView;
import com.netease.hearthstoneapp.bigdata.ui.achievementtag.AchievementTagHelper;
import com.netease.hearthstoneapp.pk.bean.PKData;
import com.netease.hearthstoneapp.pk.dialog.PKDialog;
import com.netease.hearthstoneapp.pk.pkDataHelper.PkDataManager;
import com.netease.hearthstoneapp.dialog.DeleteConfirmDialog;
import com.netease.hearthstoneapp.chat.FriendInfoLoader;
import com.netease.hearthstoneapp.popup.DeleteFriendPopup;
import com.netease.hearthstoneapp.bigdata.loader.AchievementGridAdapter;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;

import app.config.loading.LoadingIndicator;
import app.config.login.SocialApi;
import app.account.SessionState;
import app.net.api.UserApi;
import app.city.db.CityDatabase;
import app.friend.manage.FriendListLoader;
import app.friend.manage.FriendRequestManager;
import app.friend.store.FriendDao;
import app.head.loader.HeadImageLoader;
import app.buddy.BuddyBroadcastActions;
import app.team.BroadcastSender;
import app.util2.AnalyticsTracker;
import app.util2.ViewUtils;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.view.GridScrollView;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

/**
 * 他人主页
 */
public class OthersInfoDetailActivity extends NeActivity implements View.OnClickListener {

    /**
     * 社交状态：外人
     */
    private final static int OTHER = 0;
    /**
     * 社交状态：好友
     */
    private final static int FRIEND = 1;
    /**
     * 社交状态：好友（不显示底边bar）
     */
    private final static int ENEMY = 2;
    /**
     * 社交状态：本人
     */
    private final static int MYSELF = 3;
    /**
     * 社交状态：非法
     */
    private final static int ILLEGLA = 4;
    /**
     * 他人信息 - 详细
     *
     * @see OthersInfoDetailActivity#OTHER
     * @see OthersInfoDetailActivity#FRIEND
     * @see OthersInfoDetailActivity#ENEMY
     * @see OthersInfoDetailActivity#MYSELF
     */
    private View detailView;
    /**
     * 他人信息 - 非法账号
     *
     * @see OthersInfoDetailActivity#ILLEGLA
     */
    private View illegalView;
    /**
     * 他人信息 - 非法账号 - 昵称
     *
     * @see OthersInfoDetailActivity#ILLEGLA
     */
    private TextView illegalNameView;
    /**
     * 顶部标题栏
     */
    private View titleBar;
    /**
     * 标题栏 - 左边
     *
     * @see OthersInfoDetailActivity#titleBar
     */
    private TextView titleLeftView;
    /**
     * 标题栏 - 右边 - 更多
     *
     * @see OthersInfoDetailActivity#titleBar
     */
    private TextView titleRightView;
    /**
     * 更多弹出窗口（删除好友）
     */
    private DeleteFriendPopup morePopup;
    /**
     * 正在加载控件 - 布局
     *
     * @see OthersInfoDetailActivity#loadingHelper
     */
    private RelativeLayout loadingLayout;
    /**
     * 正在加载控件
     *
     * @see OthersInfoDetailActivity#loadingLayout
     */
    private LoadingIndicator loadingHelper;
    /**
     * 用户信息 - 背景模糊
     */
    private ImageView blurLayout;
    /**
     * 用户信息 - 头像
     */
    private ImageView avatarView;
    /**
     * 用户信息 - 昵称
     */
    private TextView nameView;
    /**
     * 用户信息 - 性别
     */
    private ImageView genderView;
    /**
     * 用户信息 - 地址
     */
    private TextView locationView;
    /**
     * 用户信息 - 签名
     */
    private TextView signatureView;
    /**
     * 用户信息 - GAMES - WOW
     */
    private ImageView wowIcon;
    /**
     * 用户信息 - GAMES - HS
     */
    private ImageView hsIcon;
    /**
     * 用户信息 - GAMES - HOS
     */
    private ImageView hosIcon;
    /**
     * 用户信息 - GAMES - SC2
     */
    private ImageView sc2Icon;
    /**
     * 用户信息 - GAMES - D3
     */
    private ImageView d3Icon;
    /**
     * 用户数据 - 蛛网图
     */
    private SpiderChartView spiderChart;
    /**
     * 用户数据 - 用户所获得的成就
     */
    private GridScrollView bigDataGrid;
    /**
     * 用户数据 - 用户所获得的成就，滚动视图container
     */
    private LinearLayout achievementLayout;
    /**
     * 用户数据 - 用户所获得的成就 - Adapter
     */
    private AchievementGridAdapter achievementAdapter;
    /**
     * 用户数据 - 职业
     *
     * @see #common1Icon
     * @see #common2Icon
     * @see #common3Icon
     */
    private ImageView common1Icon;
    /**
     * 用户数据 - 职业
     *
     * @see #common1Icon
     * @see #common2Icon
     * @see #common3Icon
     */
    private ImageView common2Icon;
    /**
     * 用户数据 - 职业
     *
     * @see #common1Icon
     * @see #common2Icon
     * @see #common3Icon
     */
    private ImageView common3Icon;
    /**
     * 底部 - 聊天
     *
     * @see OthersInfoDetailActivity#sendMsgLayout
     */
    private LinearLayout sendMsgLayout;
    /**
     * 底部 - 添加好友
     *
     * @see OthersInfoDetailActivity#addFriendLayout
     */
    private LinearLayout addFriendLayout;
    /**
     * 底部栏 - 好友
     *
     * @see OthersInfoDetailActivity#FRIEND
     */
    private LinearLayout friendBottomBar;
    /**
     * 底部栏 - PK（好友）
     */
    private LinearLayout pkAlreadyFriendLayout;
    /**
     * 底部栏 - PK（未登录 或 不是好友）
     */
    private LinearLayout pkNotFriendLayout;
    /**
     * 底部栏 - PK
     *
     * @see OthersInfoDetailActivity#ENEMY
     * @see OthersInfoDetailActivity#ILLEGLA
     */
    private LinearLayout pkBottomBar;
    /**
     * 底部栏 - 非好友
     *
     * @see OthersInfoDetailActivity#OTHER
     */
    private LinearLayout notFriendBottomBar;
    /**
     * 不显示底边bar
     */
    private boolean noBottomBar;
    /**
     * One of the five state constants. It starts as OTHER and is recomputed by refreshRelation
     * after data arrives and again on the login broadcast. updateBottomBar switches on it to pick
     * bars and title actions.
     */
    private int relationState = OTHER;
    /**
     * Starts at the same literal 500 that bindViews and showIllegalAccount pass to showHead for
     * the placeholder blur. It is replaced by the parsed icon of userInfo and sent to
     * BigIconActivity as "fHImage".
     */
    private int iconId = 500;
    /**
     * Sent to the chat screen as "fBtlName". In message 1 it is overwritten with the profile's btg
     * whenever userInfo is present.
     */
    private String btgName = "";
    /**
     * Registered in onCreate through registerLoginReceiver and unregistered in onDestroy.
     */
    private LoginStateReceiver loginReceiver;

    /**
     * 需要重新拉取用户信息
     * {@link OthersInfoDetailActivity#readIntentExtras}
     */
    private boolean needFetchData;
    /**
     * Uid of the viewed user. It is compared with the logged-in uid, checked against the friend
     * list, and used for fetching, add/delete requests, chat and the big avatar screen.
     */
    private String friendId;

    /**
     * When this is still null at message 1, the page switches to the illegal-account view and
     * relationState becomes ILLEGLA.
     */
    private UserInformation userInfo;
    /**
     * When null at message 1, hideBigData runs instead of bindBigData.
     */
    private OthersBigData bigData;

    /**
     * Set from FriendDao.updateFriend on the fetch thread. When true, notifyFriendChanged
     * broadcasts a head image refresh as the page closes.
     */
    private boolean needRefresh;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity, which is the main thread. Worker threads post message 1 when profile
     * data is ready and message 2 when PK data is ready.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The order matters here. The data views are bound first, then refreshRelation
                // reads userInfo, and only then does updateBottomBar read the relationState it
                // produced.
                case 1:
                    if (bigData == null) {
                        hideBigData();
                    } else {
                        bindBigData();
                    }

                    if (userInfo != null) {
                        bindUserInfo();
                        btgName = userInfo.getBtg();
                    } else {
                        showIllegalAccount();
                    }
                    // This starts its own thread even when either argument is null, because the
                    // null checks happen inside it.
                    reportNameMismatch(userInfo, bigData);
                    refreshRelation();
                    updateBottomBar();
                    // This hides the indicator shown by fetchUserInfo. When the data came with the
                    // intent, no show preceded this call.
                    loadingHelper.hide();
                    break;
                case 2:
                    // The activity may be gone by the time the PK thread finishes. In that case
                    // neither the dialog nor the toast is shown, and the loading indicator is left
                    // as it is.
                    if (!isDestroyedCompatible()) {
                        loadingHelper.hide();
                        // pkData stays null when onPkClick skipped the load because bigData or its
                        // accid was null, and the error toast appears then.
                        if (pkData != null) {
                            Dialog dialog = new PKDialog(OthersInfoDetailActivity.this, pkData);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            Toast.makeText(getApplicationContext(), "获取信息有误", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Written by the onPkClick worker thread before it posts message 2.
     */
    private PKData pkData;

    /**
     * Works through the checks in order: no userInfo gives ILLEGLA; not logged in gives OTHER; own
     * uid equal to friendId gives MYSELF. Otherwise the friend-list check decides between FRIEND
     * and OTHER. Example: a logged-in user opens a friend with no_bottom_bar=true, so the friend
     * check yields ENEMY, which shows only the PK bar, instead of FRIEND.
     */
    private void refreshRelation() {
        if (userInfo != null) {
            if (SessionState.loginInfo.isLoggedIn()) {
                if (SessionState.userProfile.getInformation().getUid().equals(friendId)) {
                    relationState = MYSELF;
                } else if (noBottomBar) {
                    if (new FriendListLoader().isFriendAdded(friendId)) {
                        relationState = ENEMY;
                    } else {
                        relationState = OTHER;
                    }
                } else {
                    if (new FriendListLoader().isFriendAdded(friendId)) {
                        relationState = FRIEND;
                    } else {
                        relationState = OTHER;
                    }
                }
            } else {
                relationState = OTHER;
            }
        } else {
            relationState = ILLEGLA;
        }
    }

    /**
     * Shows the loading indicator and sends the delete request. Both outcomes hide the indicator,
     * call notifyFriendChanged and close the page. Only success sends the "alrDeletFriend"
     * broadcast with the fid and the BroadcastSender fid broadcast, before finish.
     */
    private void deleteFriend() {
        loadingHelper.show();
        new FriendRequestManager().deleteFriend(getApplicationContext(), friendId, new FriendRequestManager.DeleteFriendListener() {

            @Override
            public void onDeleteSucceeded(String fid) {
                loadingHelper.hide();
                Intent i = new Intent();
                i.putExtra("fid", fid);
                i.setAction("alrDeletFriend");
                sendBroadcast(i);

                BroadcastSender.sendFidBroadcast(getApplicationContext(), fid);
                notifyFriendChanged();
                finish();
            }

            @Override
            public void onDeleteFailed() {
                loadingHelper.hide();
                notifyFriendChanged();
                finish();
            }
        });
    }

    /**
     * Picks one of two modes from "search_NeedGetDataFromNet", which defaults to true. In fetch
     * mode it takes the profile, fid and fbtg from the intent, filling fid and btg from the
     * profile when missing. In preloaded mode it takes the profile and big data from the "search_"
     * extras. If the big data is absent there, needFetchData is switched back to true, so onCreate
     * fetches anyway using the uid of the passed profile.
     */
    private void readIntentExtras() {
        Intent i = getIntent();
        needFetchData = i.getBooleanExtra("search_NeedGetDataFromNet", true);
        noBottomBar = i.getBooleanExtra("no_bottom_bar", false);
        if (needFetchData) {
            userInfo = i.getParcelableExtra("userInformation");
            friendId = i.getStringExtra("fid");
            btgName = i.getStringExtra("fbtg");

            // With no "fid" extra, the uid and btg of the passed profile stand in.
            if (friendId == null && userInfo != null) {
                friendId = userInfo.getUid();
                btgName = userInfo.getBtg();
            }

            // Example: fbtg is "" and the profile btg is "A#1", which gives "A#1". With fbtg null
            // and no profile, the result is "".
            if ((btgName == null || "".equals(btgName)) && userInfo != null) {
                btgName = userInfo.getBtg();
            } else if (btgName == null) {
                btgName = "";
            }
            if (userInfo != null) {
                // The icon string must be a decimal integer here, because Integer.parseInt throws
                // NumberFormatException on anything else.
                iconId = Integer.parseInt(userInfo.getIcon());
            }
        } else {
            userInfo = i.getParcelableExtra("search_UserInformation");
            bigData = (OthersBigData) i.getSerializableExtra("search_OthersBigData");
            if (bigData != null) {
                btgName = bigData.getUname();
            } else {
                // Without big data the page cannot be drawn from the intent alone, so the fetch
                // path is forced.
                needFetchData = true;
            }
            if (userInfo != null) {
                friendId = userInfo.getUid();
                iconId = Integer.parseInt(userInfo.getIcon());
            }
        }

        // Logs the page view once per onCreate.
        AnalyticsTracker.trackEvent2("P5_page_他人主页");
    }

    /**
     * On a new thread, loads the profile for id and replaces userInfo only when the loader returns
     * non-null, so a profile passed in the intent is kept if that load gives nothing. It then
     * stores the FriendDao.updateFriend result in needRefresh when the own profile exists. Big
     * data is requested even when id is null, and message 1 is always posted at the end.
     */
    private void fetchUserInfo(final String id) {
        loadingHelper.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (id != null) {
                    UserInformation information = new FriendInfoLoader().parseFriendInfo(getApplicationContext(), id);
                    if (information != null) {
                        userInfo = information;
                        iconId = Integer.parseInt(userInfo.getIcon());
                    }
                    if (SessionState.userProfile.getInformation() != null) {
                        needRefresh = new FriendDao().updateFriend(userInfo, SessionState.userProfile.getInformation().getUid());
                    }
                }
                bigData = BigDataManager.getInstance().getOthersBigData(getApplicationContext(), id);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Every state clears the title background and left text. Only FRIEND and ENEMY show the "more"
     * button that opens the delete popup. MYSELF hides all three bars. ILLEGLA swaps detailView
     * for illegalView but still shows the PK bar.
     */
    private void updateBottomBar() {
        switch (relationState) {
            case FRIEND:
                friendBottomBar.setVisibility(View.VISIBLE);
                notFriendBottomBar.setVisibility(View.GONE);
                pkBottomBar.setVisibility(View.GONE);

                titleBar.setBackgroundDrawable(null);
                titleRightView.setVisibility(View.VISIBLE);
                titleRightView.setBackgroundResource(R.drawable.icon_me_more);
                titleLeftView.setText("");
                detailView.setVisibility(View.VISIBLE);
                illegalView.setVisibility(View.GONE);
                break;
            case OTHER:
                friendBottomBar.setVisibility(View.GONE);
                notFriendBottomBar.setVisibility(View.VISIBLE);
                pkBottomBar.setVisibility(View.GONE);

                titleBar.setBackgroundDrawable(null);
                titleRightView.setVisibility(View.GONE);
                titleLeftView.setText("");
                detailView.setVisibility(View.VISIBLE);
                illegalView.setVisibility(View.GONE);
                break;
            case ENEMY:
                friendBottomBar.setVisibility(View.GONE);
                notFriendBottomBar.setVisibility(View.GONE);
                pkBottomBar.setVisibility(View.VISIBLE);

                titleBar.setBackgroundDrawable(null);
                titleRightView.setVisibility(View.VISIBLE);
                titleRightView.setBackgroundResource(R.drawable.icon_me_more);
                titleLeftView.setText("");
                detailView.setVisibility(View.VISIBLE);
                illegalView.setVisibility(View.GONE);
                break;
            case MYSELF:
                friendBottomBar.setVisibility(View.GONE);
                notFriendBottomBar.setVisibility(View.GONE);
                pkBottomBar.setVisibility(View.GONE);

                titleBar.setBackgroundDrawable(null);
                titleRightView.setVisibility(View.GONE);
                titleLeftView.setText("");
                detailView.setVisibility(View.VISIBLE);
                illegalView.setVisibility(View.GONE);
                break;
            case ILLEGLA:
                friendBottomBar.setVisibility(View.GONE);
                notFriendBottomBar.setVisibility(View.GONE);
                pkBottomBar.setVisibility(View.VISIBLE);

                titleBar.setBackgroundDrawable(null);
                titleRightView.setVisibility(View.GONE);
                titleLeftView.setText("");

                detailView.setVisibility(View.GONE);
                illegalView.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * When a login completes while this page is open, the broadcast lets refreshRelation recompute
     * the state with the new session.
     */
    private void registerLoginReceiver() {
        loginReceiver = new LoginStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("afterLoginGetAllInfo_hstgc");
        registerReceiver(loginReceiver, filter);
    }

    /**
     * Must run after setContentView and before any data binding, since the handler and other
     * methods use these fields. Click handling for the avatar, the title views and the five bottom
     * layouts all goes to onClick. The blur gets a placeholder with icon 500 and no cache path
     * until the profile loads.
     */
    private void bindViews() {
        blurLayout = (ImageView) findViewById(R.id.layout_blur);

        detailView = findViewById(R.id.userInfo_detail);
        illegalView = findViewById(R.id.userInfo_illegal);
        illegalNameView = (TextView) findViewById(R.id.bltName_illegal);

        titleBar = findViewById(R.id.title);
        titleBar.setBackgroundDrawable(null);
        nameView = (TextView) findViewById(R.id.bltName);
        avatarView = (ImageView) findViewById(R.id.btnUserPicLogin);

        d3Icon = (ImageView) findViewById(R.id.frd_page_d3_icon);
        hosIcon = (ImageView) findViewById(R.id.frd_page_hos_icon);
        hsIcon = (ImageView) findViewById(R.id.frd_page_hs_icon);
        sc2Icon = (ImageView) findViewById(R.id.frd_page_sc2_icon);
        wowIcon = (ImageView) findViewById(R.id.frd_page_wow_icon);

        genderView = (ImageView) findViewById(R.id.userGender);
        locationView = (TextView) findViewById(R.id.locationlogin);
        signatureView = (TextView) findViewById(R.id.userSig);

        bigDataGrid = (GridScrollView) findViewById(R.id.gridview);
        common1Icon = (ImageView) findViewById(R.id.common1);
        common2Icon = (ImageView) findViewById(R.id.common2);
        common3Icon = (ImageView) findViewById(R.id.common3);
        achievementLayout = (LinearLayout) findViewById(R.id.bigdata_gvlayout);

        // A ColorDrawable of 0 is fully transparent, so grid items show no press highlight.
        bigDataGrid.setSelector(new ColorDrawable(0));

        spiderChart = (SpiderChartView) findViewById(R.id.spider);

        sendMsgLayout = (LinearLayout) findViewById(R.id.sendAMsg);
        addFriendLayout = (LinearLayout) findViewById(R.id.addAFriend);
        friendBottomBar = (LinearLayout) findViewById(R.id.friendbottombar);
        notFriendBottomBar = (LinearLayout) findViewById(R.id.notfriendOrnotLoginbottombar);
        pkAlreadyFriendLayout = (LinearLayout) findViewById(R.id.pkaldfriend);
        pkNotFriendLayout = (LinearLayout) findViewById(R.id.pknotloginornotfriend);
        pkBottomBar = (LinearLayout) findViewById(R.id.pkbottombar);

        titleLeftView = (TextView) titleBar.findViewById(R.id.mian_title_bar_left_view);
        titleRightView = (TextView) titleBar.findViewById(R.id.mian_title_bar_right_view);

        avatarView.setOnClickListener(this);
        titleLeftView.setOnClickListener(this);
        titleRightView.setOnClickListener(this);

        pkBottomBar.setOnClickListener(this);
        sendMsgLayout.setOnClickListener(this);
        addFriendLayout.setOnClickListener(this);
        pkAlreadyFriendLayout.setOnClickListener(this);
        pkNotFriendLayout.setOnClickListener(this);
        HeadImageLoader.getInstance().showHead(OthersInfoDetailActivity.this, blurLayout, 500, null);
        // The popup is given this activity as its second constructor argument.
        morePopup = new DeleteFriendPopup(this, this);
    }

    /**
     * If the user is not logged in, this only starts the login screen and shows no loading.
     * Otherwise it shows loading. Without bigData or an accid it posts message 2 at once, leaving
     * pkData as it is. With both, it loads PK data by accid on a new thread first.
     */
    private void onPkClick() {
        if (!SessionState.loginInfo.isLoggedIn()) {
            UserApi.startLoginActivity();
        } else {
            loadingHelper.show();
            if (bigData == null || bigData.getAccid() == null) {
                handler.sendEmptyMessage(2);
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        pkData = PkDataManager.getInstance().loadPkData(getApplicationContext(), bigData.getAccid());
                        handler.sendEmptyMessage(2);
                    }
                }).start();
            }
        }
    }

    /**
     * This is called on back, on the left title view and after either delete outcome. It
     * broadcasts only when the fetch found the stored friend record changed.
     */
    private void notifyFriendChanged() {
        if (needRefresh) {
            Intent i = new Intent();
            i.setAction(BuddyBroadcastActions.REFRESH_HEAD_IMAGE_NOTIFICATION);
            sendBroadcast(i);
        }
    }

    /**
     * Chooses the container background by the count of ac_list entries. 1 to 3 gives the 3-slot
     * image, 4 to 6 the 6-slot image, and 7 or more the 9-slot image. Example: a size of 5 gives
     * ahievement6. bindBigData calls this only for a size above 0.
     */
    private void updateAchievementBackground(UserBigData2 bigData) {
        if (bigData.getAc_list().size() <= 3) {
            achievementLayout.setBackgroundResource(R.drawable.bg_me_general_ahievement3);
        } else if (bigData.getAc_list().size() <= 6) {
            achievementLayout.setBackgroundResource(R.drawable.bg_me_general_ahievement6);
        } else {
            achievementLayout.setBackgroundResource(R.drawable.bg_me_general_ahievement9);
        }
    }

    /**
     * 绑定数据
     *
     * @see OthersInfoDetailActivity#bigData
     * @see OthersInfoDetailActivity#spiderChart
     * @see OthersInfoDetailActivity#achievementLayout
     */
    private void bindBigData() {
        // An exception in any step stops the remaining steps with no message, and views set before
        // it stay as they are.
        try {
            spiderChart.setIsShowLastMonthData(false);
            spiderChart.setAdapter(bigData.getScore());
            AchievementTagHelper.loadCareerIcons(bigData.getCareers(), this, common1Icon, common2Icon, common3Icon);

            // The grid shows the achievements filtered by ac_list. Container visibility, however,
            // follows the raw ac_list size and not the filtered result.
            achievementAdapter = new AchievementGridAdapter(BigDataManager.getInstance().filterAchievements(bigData.getAchievement(), bigData.getAc_list()), this);
            achievementAdapter.setShowLastItem(false);
            if (bigData.getAc_list().size() <= 0) {
                achievementLayout.setVisibility(View.GONE);
            } else {
                achievementLayout.setVisibility(View.VISIBLE);
                bigDataGrid.setAdapter(achievementAdapter);
                updateAchievementBackground(bigData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏无法显示的数据
     *
     * @see OthersInfoDetailActivity#spiderChart
     * @see OthersInfoDetailActivity#achievementLayout
     */
    private void hideBigData() {
        // Used when no big data could be had. The container and grid disappear, and the chart gets
        // a null adapter.
        achievementLayout.setVisibility(View.GONE);
        bigDataGrid.setVisibility(View.GONE);
        spiderChart.setAdapter(null);
    }

    /**
     * Fills the illegal view with fixed text and redraws the placeholder blur with icon 500.
     */
    private void showIllegalAccount() {
        illegalNameView.setText("该玩家暂无APP账号");
        HeadImageLoader.getInstance().showHead(OthersInfoDetailActivity.this, blurLayout, 500, null);
    }

    /**
     * A btg that is null, blank or the literal text "null" shows the placeholder nickname. A
     * gender of "1" gives the male icon, and any other value, including null, gives the female
     * icon.
     */
    private void bindUserInfo() {
        // 昵称
        if (userInfo.getBtg() != null && !userInfo.getBtg().trim().equals("") && !userInfo.getBtg().trim().equals("null")) {
            nameView.setText(userInfo.getBtg());
        } else {
            nameView.setText("暂无战网昵称");
        }
        // 性别
        if (userInfo.getGender() != null && userInfo.getGender().equals("1")) {
            genderView.setBackgroundResource(R.drawable.main_icon_sex_male);
        } else {
            genderView.setBackgroundResource(R.drawable.main_icon_sex_female);
        }

        // 头像
        HeadImageLoader.getInstance().displayHead(OthersInfoDetailActivity.this, avatarView, Integer.valueOf(userInfo.getIcon()), userInfo.getUid(), true, new HeadImageLoader.HeadDisplayCallback() {
            @Override
            public void onFail() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onDone() {
                // Once the avatar has loaded, the blurred background is drawn again from the
                // cached head path of this uid.
                HeadImageLoader.getInstance().showHead(OthersInfoDetailActivity.this, blurLayout, Integer.parseInt(userInfo.getIcon()), HeadImageLoader.cachePath(userInfo.getUid()));
            }
        });
        // 背景模糊
        HeadImageLoader.getInstance().showHead(OthersInfoDetailActivity.this, blurLayout, Integer.parseInt(userInfo.getIcon()), HeadImageLoader.cachePath(userInfo.getUid()));

        // games
        if (userInfo.getWow() != null && "1".equals(userInfo.getWow())) {
            wowIcon.setBackgroundResource(R.drawable.player_icon_game_wow);
            wowIcon.setAlpha(1f);
        } else {
            wowIcon.setBackgroundResource(R.drawable.player_icon_game_wow_disable);
            wowIcon.setAlpha(0.5f);
        }
        if (userInfo.getHs() != null && "1".equals(userInfo.getHs())) {
            hsIcon.setBackgroundResource(R.drawable.player_icon_game_hs);
            hsIcon.setAlpha(1f);
        } else {
            hsIcon.setBackgroundResource(R.drawable.player_icon_game_hs_disable);
            hsIcon.setAlpha(0.5f);
        }
        if (userInfo.getHos() != null && "1".equals(userInfo.getHos())) {
            hosIcon.setBackgroundResource(R.drawable.player_icon_game_hos);
            hosIcon.setAlpha(1f);
        } else {
            hosIcon.setBackgroundResource(R.drawable.player_icon_game_hos_disable);
            hosIcon.setAlpha(0.5f);
        }
        if (userInfo.getSc2() != null && "1".equals(userInfo.getSc2())) {
            sc2Icon.setBackgroundResource(R.drawable.player_icon_game_sc2);
            sc2Icon.setAlpha(1f);
        } else {
            sc2Icon.setBackgroundResource(R.drawable.player_icon_game_sc2_disable);
            sc2Icon.setAlpha(0.5f);
        }
        if (userInfo.getD3() != null && "1".equals(userInfo.getD3())) {
            d3Icon.setBackgroundResource(R.drawable.player_icon_game_d3);
            d3Icon.setAlpha(1f);
        } else {
            d3Icon.setBackgroundResource(R.drawable.player_icon_game_d3_disable);
            d3Icon.setAlpha(0.5f);
        }
        // The addr code is turned into a city name by CityDatabase.
        locationView.setText(CityDatabase.getInstance(getApplicationContext()).getCityName(userInfo.getAddr()));
        // 个性签名
        if (userInfo.getSig() != null && !userInfo.getSig().trim().equals("")) {
            signatureView.setText(userInfo.getSig());
        } else {
            signatureView.setText("暂无个性签名");
        }
    }

    /**
     * 用户信息与大数据中的昵称不一致时，调用接口上报
     */
    private void reportNameMismatch(final UserInformation userInfo, final OthersBigData bigData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (userInfo != null && bigData != null && userInfo.getBtg() != null && bigData.getUname() != null) {
                        String netBigBtg = userInfo.getBtg();
                        String localBtg = bigData.getUname();
                        String local = netBigBtg.split("#")[0];
                        String net = localBtg.split("#")[0];
                        if (local != null && !local.equals(net)) {
                            SocialApi.sendUpdateBtg(String.valueOf(System.currentTimeMillis()), bigData.getAccid());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The three PK layouts share one path, and the PK click is logged after onPkClick. Chat passes
     * friendId as both receiverIMID and fId with SINGLE_TOP. Add-friend hides the loading
     * indicator on either outcome. The right title view opens the delete popup sized to rl_aoi and
     * placed below the status bar. The avatar opens BigIconActivity. deleteAFriend asks for
     * confirmation and runs deleteFriend only on confirm.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pkaldfriend:
            case R.id.pknotloginornotfriend:
            case R.id.pkbottombar:
                onPkClick();
                AnalyticsTracker.trackEvent2("P5_click_挑战TA");
                break;
            case R.id.sendAMsg:
                AnalyticsTracker.trackEvent2("P5_click_发送消息");
                Intent intent = new Intent(OthersInfoDetailActivity.this, P2pMsgActivity.class);
                intent.putExtra("receiverIMID", friendId);
                intent.putExtra("fBtlName", btgName);
                intent.putExtra("fId", friendId);
                intent.putExtra("needShowPersonalInfo", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.addAFriend:
                loadingHelper.show();
                new FriendRequestManager().requestFriend(getApplicationContext(), friendId, new FriendRequestManager.AddFriendListener() {

                    @Override
                    public void onAddFailed() {
                        loadingHelper.hide();
                    }

                    @Override
                    public void onAddSucceeded() {
                        AnalyticsTracker.trackEvent2("P5_use_添加好友");
                        loadingHelper.hide();
                    }
                });
                break;
            case R.id.mian_title_bar_left_view:
                notifyFriendChanged();
                this.finish();
                break;
            case R.id.mian_title_bar_right_view:
                morePopup.setHeight(findViewById(R.id.rl_aoi).getHeight());
                morePopup.showAtLocation(v.getRootView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ViewUtils.getStatusBarHeight(getActivity()));
                break;
            case R.id.btnUserPicLogin:
                Intent i = new Intent(OthersInfoDetailActivity.this, BigIconActivity.class);
                i.putExtra("fHImage", iconId);
                i.putExtra("fid", friendId);
                startActivity(i);
                break;
            case R.id.deleteAFriend:
                morePopup.dismiss();
                DeleteConfirmDialog dialog = new DeleteConfirmDialog();
                dialog.showDeleteDialog(OthersInfoDetailActivity.this, "删除好友", "是否删除该好友？", new DeleteConfirmDialog.Listener() {

                    @Override
                    public void onConfirm() {
                        //  删除
                        deleteFriend();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
        }
    }

    /**
     * loadingHelper must exist before fetchUserInfo or message 1 uses it, and bindViews must
     * finish before message 1 binds data. Posting message 1 on the preloaded path defers binding
     * until onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_others_infodetail);

        readIntentExtras();

        loadingLayout = (RelativeLayout) findViewById(R.id.add_loading);
        loadingHelper = new LoadingIndicator(loadingLayout, true);

        this.bindViews();
        this.registerLoginReceiver();

        if (needFetchData) {
            fetchUserInfo(friendId);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where registerLoginReceiver was never reached.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
    }

    /**
     * Back sends the refresh broadcast if needed and closes the page. super.onKeyDown is never
     * called and false is returned for every key, so no other key gets handling here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                notifyFriendChanged();
                finish();
                break;
        }
        return false;
    }

    /**
     * Only the "afterLoginGetAllInfo_hstgc" action is handled. It recomputes the relation and bars
     * from data already loaded and does not fetch anything again.
     */
    private class LoginStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "afterLoginGetAllInfo_hstgc":
                    refreshRelation();
                    updateBottomBar();
                    break;
            }
        }
    }
}
