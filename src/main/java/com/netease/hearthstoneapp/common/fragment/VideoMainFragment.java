/*
 * Configures the shared video base fragment for this app and adds a scan shortcut to the title
 * bar.
 */
package com.netease.hearthstoneapp.common.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.qr.activity.HsScanActivity;
import com.netease.hearthstoneapp.video.VideoMainBaseFragment;

import app.util2.AnalyticsTracker;

public class VideoMainFragment extends VideoMainBaseFragment {

    /**
     * Settings are applied before loadColumns, so that load uses the package name as the extra
     * parameter, shows live content and lays out four columns; rootView comes from the base class.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setExtraParam(getActivity().getPackageName());
        setShowLive(true);
        setColumnCount(4);
        loadColumns();

        //扫一扫
        TextView vQr = (TextView) rootView.findViewById(R.id.mian_title_bar_QR);
        vQr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackEvent2("P1_click_扫一扫");
                HsScanActivity.start(view.getContext());
            }
        });
    }

    @Override
    public void onResume() {
        // 统计 视频列表 浏览 次数
        AnalyticsTracker.trackEvent2("P1_page_视频列表");
        super.onResume();
    }


}
