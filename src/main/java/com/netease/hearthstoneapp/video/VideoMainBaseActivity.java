/*
 * Hosts the video section: sets the base layout, initialises AppContextProvider with the
 * application context, then places a new VideoMainBaseFragment into the video content frame
 * through switchContent.
 */
package com.netease.hearthstoneapp.video;

import android.os.Bundle;

import com.netease.hearthstoneapp.R;

import app.core.common.AppContextProvider;

import ne.sh.utils.commom.base.NeActivity;

public class VideoMainBaseActivity extends NeActivity {
    private int contentFrameId = R.id.video_content_frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_base_video);
        AppContextProvider.init(getApplicationContext());
        VideoMainBaseFragment fragment = new VideoMainBaseFragment();
        switchContent(contentFrameId, fragment);
    }
}
