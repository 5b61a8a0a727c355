/*
 * Full-screen video player screen built on BaseVideoPlayActivity. One of three static launchers
 * packs the media path, and optionally a live id and a live flag, into an Intent. onCreate reads
 * these extras back and sets the inherited player flags before initPlayer, then forces the
 * full-screen layout. Playback completion, the back-text button and the hardware back key all lead
 * to exitPlayer, which releases the player resources before finishing the activity.
 */
package com.netease.hearthstoneapp.video.videomodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.netease.hearthstoneapp.R;

import io.vov.vitamio.MediaPlayer;

public class VideoFullPlayActivity extends BaseVideoPlayActivity {

	private String liveId;
	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_IS_LIVE = "is_live_flag";
	public static final String EXTRA_LIVE_ID = "live_id";

    //退出播放
    private void exitPlayer(){
        // Resources are released before finish() so the player is torn down before the activity's
        // shutdown lifecycle begins.
        releaseResources();
        finish();
    }

    public static void startPlay(Context context,String path){
        if(context!=null){
            Intent intent=new Intent(context,VideoFullPlayActivity.class);
            // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a non-activity Context,
            // such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_PATH,path);
            context.startActivity(intent);
        }

    }

	public static void startLivePlay(Context context,String path,String liveId,boolean isLive){
		if (context != null) {
			Intent intent = new Intent(context, VideoFullPlayActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_PATH, path);
			intent.putExtra(EXTRA_LIVE_ID, liveId);
			intent.putExtra(EXTRA_IS_LIVE,isLive);
			context.startActivity(intent);
		}
	}

	/**
	 * Unlike startLivePlay, this sends no live id, so liveId stays null in onCreate.
	 */
	public static void startPlayWithLiveFlag(Context context, String path, boolean isLiveFlag) {
		if (context != null) {
			Intent intent = new Intent(context, VideoFullPlayActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_PATH, path);
			intent.putExtra(EXTRA_IS_LIVE, isLiveFlag);
			context.startActivity(intent);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_full_play);
        //初始化全屏播放Activity的相关变量
        isVideoStarted=true;
        isOrientationEnabled=false;
        // A launch without EXTRA_PATH leaves videoPath null.
        videoPath=getIntent().getStringExtra(EXTRA_PATH);
		liveId = getIntent().getStringExtra(EXTRA_LIVE_ID);
		// Defaults to false, so startPlay's Intent, which carries no live flag, plays as seekable
		// on-demand video.
		boolean isLive = getIntent().getBooleanExtra(EXTRA_IS_LIVE,false);
		// The seek mode is applied before initPlayer. For live streams the seek bar is also
		// disabled after initPlayer has run.
		setSeekDisabled(isLive);
        initPlayer();

        if (isLive) {
            seekBar.setEnabled(false);
        }

        screenButton.setVisibility(View.GONE);
        volumeButton.setVisibility(View.VISIBLE);
        backFullscreenButton.setText(R.string.back);
        isFullScreen=true;
        videoView.setIsFullScreen(true);
        videoView.setVideoLayout(1,0.0F);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
               exitPlayer();
            }
        });

        backFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPlayer();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //按下返回键
            exitPlayer();
            // Returning true consumes the key, so the superclass does not also handle a back press
            // that exitPlayer has already acted on.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
	protected void onPause() {
		super.onPause();
}
    @Override
	protected void onResume() {
		super.onResume();

	}

}
