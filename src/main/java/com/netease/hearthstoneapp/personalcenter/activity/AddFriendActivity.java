/*
 * Shows the add-friend page: two rows that open the player search and the phone-contact screen,
 * plus a pinned-header list of recommended friends. Recommendations are fetched on a worker thread
 * into recommendResult. The handler then turns the reply into RefFriendBean rows (message 3) or
 * shows an error (message 4). Message 1 carries request content in obj and a row position in arg1;
 * it sends a friend request and marks that row as replied on success. Choosing a user opens that
 * user's detail page.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.friend.adapter.FriendRequestAdapter;
import com.netease.hearthstoneapp.friend.navigation.Navigator;
import com.netease.hearthstoneapp.ui.row.ItemRowHelper;

import app.config.loading.LoadingIndicator;

import app.util2.AnalyticsTracker;

import app.friend.manage.FriendRequestManager;
import app.head.picker.HeadSelectListener;

import java.util.ArrayList;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.view.PinnedHeaderListView;

import netease.ssapp.frame.personalcenter.friend.model.bean.RefFriendBean;
import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class AddFriendActivity extends NeActivity implements View.OnClickListener, HeadSelectListener {
    private RelativeLayout addPlayerLayout, addPhoneContactLayout;
    private TextView leftTitleView, titleView;
    private LoadingIndicator loadingHelper;
    private PinnedHeaderListView friendListView;
    private FriendRequestAdapter friendAdapter;
    /**
     * Shared by the handler and the adapter. Case 3 swaps in a new list and passes it to
     * changeData, so both keep pointing at the same rows that case 1 updates.
     */
    private ArrayList<RefFriendBean> recommendFriends;
    private String lastQuery = "", recommendResult = "";
    /**
     * Holds the row of the most recent message 1. The success callback reads this field when it
     * runs, not when the request was made.
     */
    private int replyPosition;
    private FriendRequestManager recommendRepo = new FriendRequestManager();
    private TextView friendsCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pc_addfriend_hs);
        initViews();
        loadRecommendations();
        AnalyticsTracker.trackEvent2("P5_page_添加好友");
    }

    private void loadRecommendations() {
        loadingHelper.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                recommendResult = recommendRepo.loadRecommendFriends();
                // loadRecommendFriends signals failure with the string "-1". Any other reply is
                // left in recommendResult for case 3 to parse.
                if (!recommendResult.equals("-1"))
                    handler.sendEmptyMessage(3);
                else
                    // 获取推荐好友失败
                    handler.sendEmptyMessage(4);
            }
        }).start();

    }

    private void initViews() {
        loadingHelper = new LoadingIndicator(getWindow().getDecorView());
        LinearLayout searchFriendGroup = (LinearLayout) findViewById(R.id.llyt_adf_item);
        addPlayerLayout = (RelativeLayout) searchFriendGroup.findViewById(R.id.rela_addplayer);
        addPhoneContactLayout = (RelativeLayout) searchFriendGroup.findViewById(R.id.rela_addphonecontact);
        ItemRowHelper.setup(this, addPlayerLayout, R.drawable.icon_me_searchfriend,
                "搜索玩家");
        ItemRowHelper.setup(this, addPhoneContactLayout, R.drawable.icon_me_mobilefriend,
                "添加手机联系人");
        leftTitleView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        titleView = (TextView) findViewById(R.id.main_title_bar_title);
        titleView.setText("添加好友");
        recommendFriends = new ArrayList<>();
        // The adapter starts on an empty list and receives this handler, and it gets the activity
        // as its head-select listener.
        friendAdapter = new FriendRequestAdapter(recommendFriends, this, handler);
        friendAdapter.setListener(this);
        friendListView = (PinnedHeaderListView) findViewById(R.id.lv_friendlist);
        friendListView.setDivider(null);
        friendListView.setVerticalScrollBarEnabled(false);
        friendListView.setAdapter(friendAdapter);
        addPlayerLayout.setOnClickListener(this);
        addPhoneContactLayout.setOnClickListener(this);
        leftTitleView.setOnClickListener(this);
        // The list stays hidden until message 3 or 4 arrives; either one reveals it.
        friendListView.setVisibility(View.GONE);
        friendsCountView = (TextView) findViewById(R.id.tv_friendscount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_addphonecontact: {
                // Each row opens its screen and logs a click event; the title-bar back arrow just
                // finishes the page.
                Intent contactIntent = new Intent(this, AddContactFriendActivity.class);
                startActivity(contactIntent);
                AnalyticsTracker.trackEvent2("P5_click_添加手机联系人");
                break;
            }
            case R.id.rela_addplayer: {
                Intent searchIntent = new Intent(this, SearchPlayer2Activity.class);
                startActivity(searchIntent);
                AnalyticsTracker.trackEvent2("P5_click_搜玩家");
                break;
            }
            case R.id.mian_title_bar_left_view: {
                this.finish();
                break;
            }
            default:
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {// 发送添加好友请求
                    loadingHelper.show();
                    String content = (String) msg.obj;
                    replyPosition = msg.arg1;
                    loadingHelper.show();
                    // A fresh FriendRequestManager sends the request with the application context.
                    // Both listener callbacks hide the loading indicator.
                    new FriendRequestManager().requestFriend(getApplicationContext(), content, new FriendRequestManager
                            .AddFriendListener() {
                        @Override
                        public void onAddSucceeded() {
                            // Marks the bean at replyPosition as replied, then redraws the list.
                            recommendFriends.get(replyPosition).setReply(true);
                            friendAdapter.notifyDataSetChanged();
                            loadingHelper.hide();
                        }

                        @Override
                        public void onAddFailed() {
                            loadingHelper.hide();
                        }
                    });
                    break;
                }

                case 3: {// 获取推荐好友成功
                    friendListView.setVisibility(View.VISIBLE);
                    loadingHelper.hide();
                    FriendRequestManager friendRequest = new FriendRequestManager();
                    // Parses recommendResult, which the worker thread wrote before posting 3, into
                    // a new bean list.
                    recommendFriends = friendRequest.toRefFriendBeans(recommendResult);
                    friendAdapter.changeData(recommendFriends);
                    friendsCountView.setText("推荐好友");
                    break;
                }

                case 4: {// 获取推荐好友失败
                    Toast.makeText(AddFriendActivity.this, "获取推荐好友失败", Toast.LENGTH_SHORT).show();
                    // The list is revealed on failure too, showing whatever rows it already held.
                    friendListView.setVisibility(View.VISIBLE);
                    loadingHelper.hide();
                }

                default:
                    break;
            }
        }
    };

    @Override
    public void onHeadChosen(String headUrl) {

    }

    @Override
    public void onUserChosen(UserInformation info) {
        // Opens the chosen user's detail page by uid and passes the whole info object along.
        Navigator.openUserDetail(this, info.getUid(), info, false);
    }
}
