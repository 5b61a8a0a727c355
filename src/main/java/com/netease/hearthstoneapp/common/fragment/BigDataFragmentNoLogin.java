/*
 * Shows the big-data screen for a user who is not logged in: the title bar without its left view,
 * a player search entry and a login button. onCreateView inflates the layout and routes both
 * buttons to this fragment's onClick, which opens either the player search screen or the login
 * screen.
 */
package com.netease.hearthstoneapp.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.activity.SearchPlayer2Activity;

import app.util2.AnalyticsTracker;

import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;

/**
 * <p>大数据未登陆</p>
 *
 */
public class BigDataFragmentNoLogin extends NeFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_bigdata_unlogin, container, false);
        TextView mLeftView = (TextView) rootview.findViewById(R.id.mian_title_bar_left_view);
        mLeftView.setVisibility(View.GONE);
        TextView mTitleView = (TextView) rootview.findViewById(R.id.main_title_bar_title);
        mTitleView.setBackgroundResource(R.drawable.bg_title_data_logo);

        rootview.findViewById(R.id.bigdata_search).setOnClickListener(this);
        rootview.findViewById(R.id.bigdata_unlogin_btn).setOnClickListener(this);

        return rootview;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 搜索
            case R.id.bigdata_search:
                AnalyticsTracker.trackEvent2("P2_click_搜玩家");
                // Opens player search, passing the FROM_BIG_DATA_FLAG string as the source marker.
                SearchPlayer2Activity.start8(this.getActivity(), "FROM_BIG_DATA_FLAG");
                break;

            //登录入口
            case R.id.bigdata_unlogin_btn:
                // Login is the last case, so it needs no break; a click from any other id leaves
                // the switch without doing anything.
                startActivity(new Intent(this.getActivity(), BtlLoginActivity.class));
        }

    }

}
