/*
 * Plays a live stream picked from up to three quality URLs and shows a chat panel fed by chat-room
 * messages, on top of the player and quality controls inherited from BaseVideoPlayActivity.
 * onCreate reads the VideoLive extra and inserts or refreshes its row in video_live_state. It then
 * runs initVideoControls and initLiveUi, which builds the anchor panel and danmaku list before
 * registering the chat callbacks and calling loadDanmakuData. Incoming messages pass through
 * handleChatMessages into the shared danmakuList, capped at 70 entries, while autoScroll decides
 * whether the list follows new rows. Watch time counted from startTime is reported on back
 * navigation.
 */
package com.netease.hearthstoneapp.video.videomodel;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.database.VideoDatabaseHelper;
import app.share.model.ShareInfo;
import share.sdk.base.ui.dialog.ShareDialog;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.util2.DateUtils;
import app.util2.NetUtils;
import app.util2.Toaster;

import com.google.gson.Gson;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoLive;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.danmaku.DanmakuAdapter;
import com.netease.hearthstoneapp.video.danmaku.DanmakuItem;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import app.chatroom.callback.ChatRoomEnterCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import share.util.ShareUtils;

/**
 * Implements View.OnClickListener so the collect, download, share, back and new-danmaku buttons
 * all route through the single onClick below.
 */
public class VideoDetailLiveActivity extends BaseVideoPlayActivity implements View.OnClickListener
{
    /**
     * Filled from the intent in onCreate before any init method runs; every init method and the
     * share and quality code read it.
     */
    public VideoLive videoLive;
    /**
     * Set to false by the first share button and true by the second, just before shareVideo runs.
     */
    public boolean isShareAlt = false;
    private LinearLayout contentLayout;
    private TextView backButton;
    private TextView collectButton;
    private TextView collectButton2;
    private TextView shareButton;
    private TextView shareButton2;
    private TextView downloadButton;
    private TextView downloadButton2;

    private SQLiteDatabase database;
    private DisplayImageOptions imageOptions;
    /**
     * Holds the radio id of the stream now playing; starting at low matches onCreate, which sets
     * videoPath from getVideoUrl.
     */
    private int currentQuality = R.id.videoView_quality_low; // Default
    private TextView newDanmakuButton;
    private ListView danmakuListView;
    private DanmakuAdapter danmakuAdapter;
    private List<DanmakuItem> danmakuList;
    /**
     * Upper bound on rows kept in danmakuList; handleChatMessages trims the oldest rows beyond it.
     */
    private final int maxDanmakuCount = 70;
    /**
     * True while the list follows the newest row; the scroll listener, the new-danmaku click and
     * handleChatMessages all read or change it.
     */
    private boolean autoScroll = true;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set when the instance is constructed, so reportWatchTime measures from activity creation
     * rather than from playback start.
     */
    private long startTime = System.currentTimeMillis();


    /**
     * 初始化弹幕控制
     */
    private void initAnchorPanel() {

        final FrameLayout headerImageLayout = (FrameLayout) findViewById(R.id.anchor_header_img_layout);
        final ImageView headerImage = (ImageView) findViewById(R.id.anchor_header_img);
        imageLoader.displayImage(videoLive.getUp_icon(), headerImage, imageOptions);

        TextView headName = (TextView) findViewById(R.id.anchor_header_name);
        headName.setText("主播：" + videoLive.getUp());

        ImageView platformImg = (ImageView) findViewById(R.id.anchor_platform_img);
        VideoHelper.setPlatformBackground(platformImg, videoLive.getPlatform());
        final TextView platformNumber = (TextView) findViewById(R.id.anchor_platform_number);
        platformNumber.setText(VideoHelper.formatPlayCount(videoLive.getClick()));

        final TextView platformTime = (TextView) findViewById(R.id.anchor_platform_time);
        platformTime.setText(videoLive.getLivetv_period());

        newDanmakuButton = (TextView) findViewById(R.id.anchor_new_danmaku);
        newDanmakuButton.setOnClickListener(this);

        // The toggle starts selected with the anchor details visible; each click flips the
        // selection and shows or hides the avatar, its frame, the play count and the period
        // together.
        final ImageView informationImage = (ImageView) findViewById(R.id.anchor_information_showImg);
        informationImage.setSelected(true);
        informationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!informationImage.isSelected()) {
                    informationImage.setSelected(true);
                    headerImage.setVisibility(View.VISIBLE);
                    headerImageLayout.setVisibility(View.VISIBLE);
                    platformNumber.setVisibility(View.VISIBLE);
                    platformTime.setVisibility(View.VISIBLE);
                } else {
                    informationImage.setSelected(false);
                    headerImage.setVisibility(View.GONE);
                    headerImageLayout.setVisibility(View.GONE);
                    platformNumber.setVisibility(View.GONE);
                    platformTime.setVisibility(View.GONE);
                }
            }
        });

        // The adapter is given this same list, so later adds to danmakuList show up once the
        // adapter is told of the change.
        danmakuList = new LinkedList<>();
        danmakuListView = (ListView) findViewById(R.id.danmaku_listView);
        danmakuAdapter = new DanmakuAdapter(danmakuList, this);
        danmakuListView.setAdapter(danmakuAdapter);
        // Always-scroll transcript mode keeps the newest row in view; it is switched off whenever
        // the user scrolls away.
        danmakuListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Must come after the adapter is created, because addSystemMessage drops the message while
        // danmakuAdapter is null.
        addSystemMessage("<font color=\"#9B00BB\">&nbsp;&nbsp;&nbsp;弹幕连接中...</font>");
        danmakuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // When scrolling stops on the last row, following is turned back on and the
                    // new-danmaku button hidden; stopping anywhere else turns following off. For
                    // example, scrolling up and letting go leaves autoScroll false.
                    case SCROLL_STATE_IDLE:
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (!autoScroll) {
                                newDanmakuButton.setVisibility(View.GONE);
                                danmakuListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                autoScroll = true;
                            }
                        } else if (autoScroll) {
                            danmakuListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                            autoScroll = false;
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // A touch drag stops following at once, so rows arriving mid-drag do not
                        // pull the list back to the bottom.
                        if (autoScroll) {
                            danmakuListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                            autoScroll = false;
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    /**
     * 直播视界UI初始化
     */
    private void initLiveUi()
    {
        // The anchor panel is built first because it creates danmakuAdapter, which the connecting
        // message and the later callbacks depend on.
        initAnchorPanel();
        initDanmaku();
        // Chat batches go to handleChatMessages, which does its own UI-thread and foreground
        // checks.
        setChatMessageListener(new ChatMessageListener() {
            @Override
            public void onChatMessages(List<ChatRoomMessage> messages) {
                handleChatMessages(messages);
            }
        });
        setDanmakuRecorder(new ChatRoomEnterCallback() {
            @Override
            public void onEntered(EnterChatRoomResultData result) {
                addSystemMessage("<font color=\"#9B00BB\">&nbsp;&nbsp;&nbsp;弹幕连接成功</font>");
            }

            @Override
            public void onFailed(int code) {
                addSystemMessage("<font color=\"#9B00BB\">&nbsp;&nbsp;&nbsp;弹幕连接失败</font>");
            }

            @Override
            public void onException(Throwable throwable) {
                // An exception while entering is shown exactly like a failed entry, with -1 as the
                // code.
                onFailed(-1);
            }
        });
        // Called only after both the message listener and the enter callback are registered.
        loadDanmakuData(this);
    }

    private void initVideoControls() {
        contentLayout = (LinearLayout) findViewById(R.id.video_detail_content);

        collectButton = (TextView) findViewById(R.id.btn_movie_collect);
        collectButton.setOnClickListener(this);
        collectButton2 = (TextView) findViewById(R.id.btn_movie_collect2);
        collectButton2.setOnClickListener(this);

        downloadButton = (TextView) findViewById(R.id.btn_movie_download);
        downloadButton.setOnClickListener(this);
        downloadButton2 = (TextView) findViewById(R.id.btn_movie_download2);
        downloadButton2.setOnClickListener(this);

        shareButton = (TextView) findViewById(R.id.btn_movie_share);
        shareButton.setOnClickListener(this);
        shareButton2 = (TextView) findViewById(R.id.btn_movie_share2);
        shareButton2.setOnClickListener(this);

        backButton = (TextView) findViewById(R.id.back_btn_video_detail);
        backButton.setOnClickListener(this);

        // initPlayer is called before the inherited player views and quality radios below are
        // touched.
        initPlayer();

        backFullscreenButton.setText(videoLive.getTitle());

        // The listener is attached before any radio is checked, so the choice made next can go
        // through qualityListener. It switches only when the pick differs from currentQuality and
        // has a URL; with only a low URL, nothing restarts and the videoPath from onCreate keeps
        // playing.
        qualityRadioGroup.setOnCheckedChangeListener(qualityListener);
        if (!TextUtils.isEmpty(videoLive.getVideoUrl_middle())) {
            middleQualityRadio.setChecked(true);
        } else if (!TextUtils.isEmpty(videoLive.getVideoUrl())) {
            lowQualityRadio.setChecked(true);
        } else if (!TextUtils.isEmpty(videoLive.getVideoUrl_high())) {
            highQualityRadio.setChecked(true);
        } else {
            lowQualityRadio.setChecked(true);
        }

        // 处理画质选择列表
        int availableRatioCount = 0;
        // Counts the non-empty stream URLs. For example, low and high present with middle empty
        // gives 2, which selects the two-entry popup height below.
        if (!TextUtils.isEmpty(videoLive.getVideoUrl())) {
            availableRatioCount++;
        }
        if (!TextUtils.isEmpty(videoLive.getVideoUrl_middle())) {
            availableRatioCount++;
        }
        if (!TextUtils.isEmpty(videoLive.getVideoUrl_high())) {
            availableRatioCount++;
        }
        // With no URL at all the user is told and the activity finishes; finish does not return,
        // so the remaining lines of this method still run.
        if (availableRatioCount == 0) {
            Toaster.showText(this.getApplicationContext(), "播放地址有误");
            finish();
        } else if (availableRatioCount == 1) {
            qualityButton.setEnabled(false);
        } else if (availableRatioCount == 2) {
            // With two choices the popup is shrunk to 96; with three the inherited default height
            // stays.
            setQualityPopupHeight(96);
        }

        // Radios without a URL are hidden, so the popup offers only playable qualities.
        if (TextUtils.isEmpty(videoLive.getVideoUrl())) {
            lowQualityRadio.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(videoLive.getVideoUrl_middle())) {
            middleQualityRadio.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(videoLive.getVideoUrl_high())) {
            highQualityRadio.setVisibility(View.GONE);
        }
        // 禁用并隐藏进度条
        seekBar.setEnabled(false);
        // A live stream has no timeline, so the seek bar and the time labels stay hidden.
        seekBar.setVisibility(View.GONE);
        controlTimeLayout.setVisibility(View.GONE);
    }


    /**
     * 添加系统通知
     * @param msg
     */
    private void addSystemMessage(final String msg)
    {
        // Posting to the UI thread lets the chat callbacks call this from any thread; rows added
        // before the adapter exists are dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (danmakuAdapter != null) {
                    DanmakuItem danmakuItem = new DanmakuItem();
                    danmakuItem.setContent(msg);
                    danmakuList.add(danmakuItem);
                    danmakuAdapter.changeData(danmakuList);
                }
            }
        });
    }

    /**
     * Builds the share preview from the thumbnail held in ImageLoader's disk cache, compressed by
     * ShareUtils with a height factor of 15, then opens ShareDialog.
     */
    private void shareVideo() {
        String title = videoLive.getTitle();
        String url = videoLive.getShareUrl();
        String imgUrl = videoLive.getThumbnailUrl();
        String wxinTitle = "我从随身炉石传说分享一个有趣的视频。"+title+"，来看看吧。";

        Bitmap bitmap = null;
        if(imgUrl!=null && !imgUrl.equals("")) {
            File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
            Bitmap originBitmap = BitmapFactory.decodeFile(file.getPath());
            double heightPer = 15.0;
            bitmap = ShareUtils.compressBitmap(originBitmap, heightPer);
        }
        // Covers both an empty thumbnail URL and a decode or compress that yields null; either way
        // no dialog opens.
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), "内存不足，请稍后再试", Toast.LENGTH_LONG).show();
            return;
        }

        ShareInfo info = new ShareInfo();
        info.bitmap=bitmap;
        info.imagePath=imgUrl;
        info.webUrl=wxinTitle;
        info.description=title;
        info.title=url;

        //埋点
        AnalyticsTracker.trackEvent2("直播分享");
        ShareDialog.show(VideoDetailLiveActivity.this, info, null, null);
    }


    /**
     * Nothing starts when the context or the item is null. The "videoLive" key matches the one
     * onCreate reads, and FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void launch(Context context, VideoMovieNew vmn) {
        if (context != null && vmn != null) {
            Intent intent = new Intent(context, VideoDetailLiveActivity.class);
            intent.putExtra("videoLive", vmn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * 汇报收看时长
     */
    private void reportWatchTime() {
        try {
            // Whole seconds since startTime; for example 90,500 ms elapsed reports 90.
            int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
            // Failures are swallowed so that reporting can never block the back press or finish
            // that follows.
            AnalyticsTracker.trackEventWithValue("P1_time_直播 ", duration);
        } catch (Exception ignored) {}
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    protected void onResume()
    {
        // Tracks a page view on every resume, including returns from other screens, before the
        // base class resumes.
        AnalyticsTracker.trackEvent2("P1_page_直播详情");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // Time is reported only when not in fullscreen; a back press in fullscreen is left to the
        // base class without a report.
        if (!isFullScreen) {
            reportWatchTime();
        }
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first; the ids below are only the buttons wired up
        // in this class.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_movie_collect ||
                id == R.id.btn_movie_collect2 ||
                id == R.id.btn_movie_download ||
                id == R.id.btn_movie_download2) {
            // 收藏与下载按钮不做处理

        } else if (id == R.id.btn_movie_share) {
            isShareAlt = false;
            shareVideo();

        } else if (id == R.id.btn_movie_share2) {
            isShareAlt = true;
            shareVideo();

        } else if (id == R.id.back_btn_video_detail) {
            // Player resources are released before the time is reported and the activity finishes.
            releaseResources();
            reportWatchTime();
            finish();

        }else if (id == R.id.anchor_new_danmaku) {
            // Jumps to the last row, then restores following exactly as the scroll listener does
            // when the user reaches the bottom.
            danmakuListView.setSelection(danmakuAdapter.getCount() - 1);
            newDanmakuButton.setVisibility(View.GONE);
            danmakuListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            autoScroll = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the details panel and back button so the player fills the screen and
        // counts a fullscreen play; portrait restores both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AnalyticsTracker.trackEvent2("直播全屏播放次数");
            contentLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail_live);
        // Starts locked to portrait; onConfigurationChanged handles the switch to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Rounded display options, used for the anchor avatar in initAnchorPanel.
        imageOptions = app.util2.ImageLoader.getRoundedOptions(com.netease.hearthstoneapp.R.drawable.bg_video_live_avatar_bg);
        database = VideoDatabaseHelper.getDatabase(getApplicationContext());

        setSeekDisabled(true); // 禁止拖动进度条

        // Reads the extra under the "videoLive" key that launch writes; everything below depends
        // on it.
        videoLive = (VideoLive) getIntent().getSerializableExtra("videoLive");
        // Playback starts from the low-quality URL, matching the default currentQuality.
        videoPath = videoLive.getVideoUrl();
        this.resumeFlag = videoLive.getVideoType();
        this.videoId = videoLive.getId();
        // The chat room id becomes the session used when entering the danmaku room.
        setSessionId(videoLive.getIm_chatroom_id());

        // One row per video id records the collect state. An existing row supplies extraMode and
        // gets a fresh watch_date. A missing row is inserted with the current extraMode.
        Cursor c = database.query("video_live_state", null, " _id = ? ", new String[]{videoId}, null, null,
                null);
        // A row already exists for this id when moveToNext succeeds.
        if (c.moveToNext()) {
            extraMode = c.getInt(c.getColumnIndex("isCollect"));
            // 更新观看时间
            ContentValues values = new ContentValues();
            values.put("watch_date", DateUtils.nowTimestamp());
            database.update("video_live_state", values, " _id = ? ", new String[]{videoId});
            Log.v("tags", "isCollect="+extraMode+" isDownload="+viewMode);

        } else {
            try {
                ContentValues values = new ContentValues();
                values.put("_id", videoId);
                values.put("platform", videoLive.getPlatform());
                values.put("status", videoLive.getStatus());
                values.put("livetv_period", videoLive.getLivetv_period());
                values.put("platform_desc", videoLive.getPlatform_desc());
                values.put("title", videoLive.getTitle());
                values.put("barrage_url", videoLive.getBarrage_url());
                values.put("livetv_icon_url", videoLive.getLivetv_icon_url());
                values.put("livetv_480p_url", videoLive.getLivetv_480p_url());
                values.put("livetv_720p_url", videoLive.getLivetv_720p_url());
                values.put("livetv_1080p_url", videoLive.getLivetv_1080p_url());
                values.put("up_order", videoLive.getUp_order());
                values.put("up_platform_id", videoLive.getUp_platform_id());
                values.put("up", videoLive.getUp());
                values.put("up_icon", videoLive.getUp_icon());
                values.put("up_tag", videoLive.getUp_tag());
                values.put("up_desc", videoLive.getUp_desc());
                values.put("click", videoLive.getClick());
                // A new row stores the current extraMode in isCollect; insert failures are only
                // printed, and the activity continues.
                values.put("isCollect", extraMode);
                values.put("watch_date", DateUtils.nowTimestamp());
                database.insert("video_live_state", null, values);
                Log.v("tags", "insert");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed after both branches, once the row has been read or written.
        c.close();

        // Network type 0 leaves isVideoStarted false; any other type sets it true.
        if (NetUtils.getNetworkType(getApplicationContext()) == 0) {
            isVideoStarted = false;
        } else {
            isVideoStarted = true;
        }

        initVideoControls();
        // The error listener is attached after initVideoControls has run initPlayer.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(io.vov.vitamio.MediaPlayer mediaPlayer, int i, int i1) {
                loadFailedLayout.setVisibility(View.VISIBLE);
                // resumeFlag holds getVideoType; for type "1" the failure text is replaced with a
                // resting-anchor message and a retry hint.
                if(VideoDetailLiveActivity.this.resumeFlag.equals("1")){
                    loadFailedText.setText("主播正在休息中");
                    loadFailedTextBelow.setText("请稍后再来，点我重试");
                }

                loadingLayout.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                loadingImage.setVisibility(View.GONE);

                // Returning true marks the error as handled by this listener.
                return true;
            }

        });


        // Live UI setup runs last, after the player and its controls exist.
        initLiveUi();
    }

    @Override
    protected void onDestroy() {
        // The shared list and the adapter are both emptied before the base class is destroyed.
        if (danmakuList != null) {
            danmakuList.clear();
        }
        if (danmakuAdapter != null) {
            danmakuAdapter.clear();
        }
        super.onDestroy();
    }

    /**
     * 处理选画质监听器
     */
    private RadioGroup.OnCheckedChangeListener qualityListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The position is read before any switch and passed to startPlayback for the new
            // stream.
            long currentPosition = videoView.getCurrentPosition();
            if (checkedId == R.id.videoView_quality_high) {
                // Each switch is skipped when the chosen quality has no URL.
                if (currentQuality != R.id.videoView_quality_high
                        && !TextUtils.isEmpty(videoLive.getVideoUrl_high())) {
                    videoPath = videoLive.getVideoUrl_high();
                    startPlayback(videoPath,currentPosition);
                    qualityButton.setText(R.string.videoView_quality_high);
                    currentQuality = R.id.videoView_quality_high;
                    // extraState mirrors the choice: 2 for high, 1 for middle, 0 for low.
                    extraState = 2;
                }
            } else if (checkedId == R.id.videoView_quality_middle) {
                if (currentQuality != R.id.videoView_quality_middle
                        && !TextUtils.isEmpty(videoLive.getVideoUrl_middle())) {
                    videoPath = videoLive.getVideoUrl_middle();
                    startPlayback(videoPath,currentPosition);
                    qualityButton.setText(R.string.videoView_quality_middle);
                    currentQuality = R.id.videoView_quality_middle;
                    extraState = 1;
                }
            } else if (checkedId == R.id.videoView_quality_low) {
                if (currentQuality != R.id.videoView_quality_low
                        && !TextUtils.isEmpty(videoLive.getVideoUrl())) {
                    videoPath = videoLive.getVideoUrl();
                    startPlayback(videoPath,currentPosition);
                    qualityButton.setText(R.string.videoView_quality_low);
                    currentQuality = R.id.videoView_quality_low;
                    extraState = 0;
                }
            }

            // The popup closes on every change, even when the pick matched currentQuality or had
            // no URL.
            qualityPopup.dismiss();
            isQualityPopupShowing = false;
        }
    };


    /***********************
     ****    danmaku Handler
     */
    private synchronized void handleChatMessages(final List<ChatRoomMessage> messages)
    {
        // Errors anywhere in the batch are swallowed; if the app is not in the foreground, the
        // whole batch is dropped.
        try {
            if (getApplicationContext() != null && AppUtils.isAppForeground(getApplicationContext()))
            {
                VideoDetailLiveActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        // Runs on the UI thread, so danmakuList is only changed on the same thread
                        // the adapter reads it from.
                        Gson gson = new Gson();
                        List<DanmakuItem> tempDanmakuList = new LinkedList<DanmakuItem>();
                        boolean hasNewDanmaku = false;
                        for (IMMessage chatRoomMessage : messages)
                        {
                            if (chatRoomMessage == null) continue;
                            try {
                                Map<String, Object> remoteExtension = chatRoomMessage.getRemoteExtension();
                                if (remoteExtension == null) continue;

                                // The remote extension map is turned into JSON with Gson and
                                // reread with org.json; "msg_list" holds a JSON array as a string,
                                // with "name" and "cnt" in each entry.
                                String extString = gson.toJson(remoteExtension);

                                JSONObject jsonObject = new JSONObject(extString);
                                String msgList = jsonObject.optString("msg_list");
                                JSONArray danmakuArray = new JSONArray(msgList);

                                for (int i = 0; i < danmakuArray.length(); i++) {
                                    JSONObject danmaku = (JSONObject) danmakuArray.opt(i);
                                    String name = danmaku.optString("name");
                                    String text = danmaku.optString("cnt");
                                    DanmakuItem danmakuItem = new DanmakuItem();
                                    danmakuItem.setNickname(name);
                                    danmakuItem.setContent("<font color=\"#9C3200\">" + name + "：</font>");
                                    danmakuItem.setContent(text);
                                    danmakuList.add(danmakuItem);
                                }
                                // Marks the batch as new only if some message carried at least one
                                // entry; a bad message is skipped without stopping the rest.
                                if (danmakuArray.length() > 0) {
                                    hasNewDanmaku = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Local copies of the flags are taken once, so every check below uses the
                        // same values.
                        boolean autoScroll = VideoDetailLiveActivity.this.autoScroll;
                        boolean isFullScreen = VideoDetailLiveActivity.this.isFullScreen;

                        if (danmakuAdapter != null) {
                            // Over the cap, the leading size minus 70 entries go to removeAll. For
                            // example, 75 entries pass the first five, leaving 70.
                            if (danmakuList.size() > maxDanmakuCount) {
                                tempDanmakuList.addAll(danmakuList);
                                danmakuList.removeAll(tempDanmakuList.subList(0, tempDanmakuList.size() - maxDanmakuCount));
                                tempDanmakuList.clear();
                            }

                            // When the list is not following, the button appears so the user can
                            // jump to the new rows.
                            if (!autoScroll && hasNewDanmaku && newDanmakuButton != null) {
                                if (newDanmakuButton.getVisibility() == View.GONE) {
                                    newDanmakuButton.setVisibility(View.VISIBLE);
                                }
                            }

                            // The adapter is notified only while following and not in fullscreen;
                            // otherwise rows build up in the list until a later notify.
                            if (autoScroll && !isFullScreen) {
                                danmakuAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
        catch (Exception es)
        {
        }
    }


}
