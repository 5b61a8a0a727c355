/*
 * Plays one video and builds its detail page. The page has a header (title, source and date,
 * description), inline episode tiles from the same column with a popup grid, a hot-comment list, a
 * comment list with a reply bar, and collect, download and share buttons that exist in two synced
 * copies. onCreate reads the VideoMovieNew extra and looks up or inserts its video_state row to
 * learn the download state and stored quality. It then runs initViews2, initDetailHeader,
 * loadEpisodeList and initHotComments in that order, because the later ones read views inside
 * headerView. Network replies arrive through async handlers, and comment posting reports back
 * through handler. Picking another video stops playback, opens a new instance 200 ms later and
 * finishes this one.
 */
package com.netease.hearthstoneapp.video.videomodel;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.account.SessionState;
import app.buddy.BuddyBroadcastActions;
import app.collection.CollectionManager;
import app.config.ArticleUrls;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;
import app.config.login.SocialApi;
import app.database.RecentBrowseHelper;
import app.database.VideoDatabaseHelper;
import app.friend.manage.FriendListLoader;
import app.head.loader.HeadImageLoader;
import app.net.api.UserApi;
import share.callback.ShareMenuListener;
import app.share.model.ShareInfo;
import share.sdk.base.ui.dialog.ShareDialog;
import share.util.ShareUtils;
import app.util2.AnalyticsTracker;
import app.text.util.StringUtils2;
import app.util2.DateUtils;
import app.util2.FileUtils;
import app.util2.NetUtils;
import app.util2.PermissionHelper;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.ViewUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.message.interaction.MessageActions;
import com.netease.hearthstoneapp.personalcenter.bean.MyMessage;
import com.netease.hearthstoneapp.personalcenter.message.CommentDetailActivity;
import com.netease.hearthstoneapp.personalcenter.message.MyMessageAdapter;
import com.netease.hearthstoneapp.video.VideoHelper;
import com.netease.hearthstoneapp.video.bean.VideoComment;
import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import com.netease.hearthstoneapp.video.download.DownloadTask;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoCommentAdapter;
import com.netease.hearthstoneapp.video.videomodel.adapter.VideoEpisodeAdapter;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseVideoPlayActivity and reads and writes its fields videoView, videoPath, videoId,
 * resumeFlag, viewMode, extraMode and extraState. viewMode, extraMode and extraState hold the
 * isDownload, isCollect and video_quality columns of the video_state row. resumeFlag holds the
 * video type used as that row's type column.
 */
public class VideoDetailActivity extends BaseVideoPlayActivity implements View.OnClickListener {
    /**
     * Set by finishWithResult when the last successful toggle removed the video from the
     * collection, so a fragment that used startVideoDetailForResult can tell the collection
     * changed.
     */
    public static final int RESULT_CHANGED = 17;
    public VideoMovieNew videoMovie;
    /**
     * True when the share came from btn_movie_share2 and false from btn_movie_share; onClick sets
     * it just before calling shareVideo.
     */
    public boolean shareFromSecondary = false;
    /**
     * 评论数据
     */
    private int commentPage = -1;
    /**
     * When 1, initCommentInput makes the reply bar visible; nothing in this class changes the
     * value.
     */
    private int replyVisibleFlag = 1;
    private LinearLayout commentLayout;//评论的父布局
    /** 热门评论列表 */
    private LinkedList<MyMessage> hotComments;
    /**
     * Avatar in the hot-comment bar, loaded in initHotComments and redrawn by UserInfoReceiver
     * after the login-completed broadcast.
     */
    private ImageView userHeaderImage;
    private TextView sendMsgButton;
    private FrameLayout commentFrame;
    private LinearLayout episodeLayout;
    /** 整个和评论相关的最大的父布局 */
    private LinearLayout commentContainerLayout;
    private LinearLayout replyLayout;
    private ImageView replyHeaderImage;
    private TextView sendButton;
    private EditText replyEditText;
    private TextView cancelButton;
    private TextView replyUserText;
    private LinearLayout replyBigLayout;
    /**
     * Used by parseComments to fill one UserInformation from each entry of the uv array.
     */
    private FriendListLoader userParser;
    /** 评论列表视图 */
    private PullToRefreshListView commentPullList;
    /** 评论列表View */
    private ListView commentListView;
    /** 评论列表数据模型 */
    private LinkedList<VideoComment> commentList;
    /**
     * Renders commentList using userInfoMap and receives the reply label and input. It also holds
     * the reply target uid and name, which the send path reads through getReplyUid and several
     * paths reset to empty strings.
     */
    private VideoCommentAdapter commentAdapter;
    /** 评论用户数据模型 */
    private HashMap<String, UserInformation> userInfoMap;
    /**
     * Portrait-only detail content, hidden in landscape by onConfigurationChanged.
     */
    private LinearLayout contentLayout;
    /**
     * Right side of the portrait title bar, hidden and shown together with the player controls
     * while not in fullscreen.
     */
    private LinearLayout rightTitleLayout;
    /**
     * 其他
     */
    private String keywords;
    /**
     * Runs on the main thread and handles only what 0, which the worker thread in onClick posts
     * after UserApi.postComment returns. msg.obj is the raw response string, or null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String result = (String) msg.obj;
                if (result != null) {
                    // The response is checked by substring in this order, so a response containing
                    // both "ok" and "error:" counts as success. On success the new comment is
                    // shown locally without reloading the list.
                    if (result.contains("ok")) {
                        Toaster.showText(getApplicationContext(), "发表评论成功");
                        // A non-empty reply label means the post answered another user rather than
                        // leaving a fresh message, and that choice picks the analytics event.
                        if (!TextHelper.isBlank(replyUserText.getText().toString())) {
                            AnalyticsTracker.trackEvent2("P1_use_回复");
                        } else {
                            AnalyticsTracker.trackEvent2("P1_use_留言");
                        }
                        // The poster's own profile goes into userInfoMap so the adapter can
                        // resolve the new comment's uid like any uid loaded from the server.
                        String uid = SessionState.userProfile.getInformation().getUid();
                        UserInformation userInformation = SessionState.userProfile.getInformation();
                        userInfoMap.put(uid, userInformation);
                        VideoComment comment = new VideoComment();
                        comment.setUid(uid);
                        // Seconds since the epoch, as a string. For example, 1700000000123 ms
                        // becomes "1700000000".
                        comment.setTime(String.valueOf(System.currentTimeMillis() / 1000));
                        // Uses the same marker prefix and text that onClick sent, so the local
                        // entry reads like the posted one.
                        comment.setContent(TextHelper.wrapWithMarkers(replyUserText) + replyEditText.getText().toString());
                        // Inserted at the head so it sits above the server comments, which
                        // parseComments appends at the tail.
                        commentList.addFirst(comment);
                        commentAdapter.notifyDataSetChanged();
                        // The reply target, the label text and the hint are all reset, so the next
                        // send is a fresh message again.
                        commentAdapter.setReplyUserName("");
                        commentAdapter.setReplyUid("");
                        replyUserText.setText("");
                        replyEditText.setHint(R.string.menu_video_comment_hint);

                        commentErrorText.setVisibility(View.GONE);
                        TextHelper.clearText(replyEditText);
                        hideReplyBox();
                    } else if (result.contains("login")) {

                    } else if (result.contains("error:")) {
                        // Shows the part between the first and second colon. For example,
                        // "error:too short" shows "too short".
                        String errorText = result.split(":")[1];
                        Toaster.showText(getApplicationContext(), errorText);
                    } else {
                        Toaster.showText(getApplicationContext(), "发表评论失败");
                    }
                } else {
                    Toaster.showText(getApplicationContext(), "发表评论失败");
                }
                // Re-enabled on every outcome, undoing the disable that onClick applies before the
                // post starts.
                sendButton.setEnabled(true);
            }
        }

    }; // Handler
    /**
     * Time of the last accepted keyword-recommendation click; clicks within 1000 ms of it are
     * ignored.
     */
    private long lastEpisodeClickTime = 0;
    /**
     * Radio id of the quality now playing, starting at low. qualityListener compares against it so
     * that re-checking the current quality does not restart playback.
     */
    private int selectedQuality = R.id.videoView_quality_low;
    private String pendingDownloadUrl;
    private int pendingQuality;
    private TextView collectButton;
    private TextView downloadButton;
    private TextView shareButton;
    /**
     * Inflated once in initDetailHeader and added as a list header in initHotComments and
     * initCommentInput. Title, description, episode tiles and the comment hint views are all
     * looked up inside it.
     */
    private View headerView;

    /**
     * Last task started by startDownload; cancelDownloadTask stops it if present.
     */
    private DownloadTask downloadTask;
    private TextView titleText;
    private TextView dateText;
    private TextView introduceText;
    private ImageView episode1Image;
    private TextView episode1Title;
    private TextView episode2Title;
    private ImageView episode2Image;
    private TextView episode3Title;
    private ImageView episode3Image;
    private TextView episodeMoreText;
    private LinearLayout episode1Layout;
    private LinearLayout episode2Layout;
    private LinearLayout episode3Layout;
    /**
     * Every column video returned to loadEpisodeList, in response order; the grid's positions
     * index into it directly.
     */
    private List<VideoMovieNew> episodeList;
    private TextView collectButton2;
    private TextView downloadButton2;
    private TextView shareButton2;
    private TextView commentErrorText;
    private String videoTitle;
    /**
     * Mirrors the selected state of both collect buttons. onClick reads it to decide whether to
     * log the collect event, and toggleCollect passes it to CollectionManager.
     */
    private boolean isCollected;
    /**
     * Attached in initViews2 before that method checks a default radio, so the default choice also
     * passes through here. Example: a streamed video with low and middle URLs starts with
     * videoPath on the low URL and selectedQuality set to low. Checking middle then switches
     * videoPath to the middle URL and restarts at the current position.
     */
    private RadioGroup.OnCheckedChangeListener qualityListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The position is taken before switching so the new URL resumes where the old one was.
            // extraState records 0, 1 or 2 for low, middle or high, the same codes as the
            // video_quality column.
            long seekTo = videoView.getCurrentPosition();
            if (checkedId == R.id.videoView_quality_high) {
                if (selectedQuality != R.id.videoView_quality_high) {
                    // Nothing switches when the picked quality has no URL or is already
                    // selected, but the popup is still dismissed.
                    if (!TextUtils.isEmpty(videoMovie.getVideoUrl_high())) {
                        videoPath = videoMovie.getVideoUrl_high();
                        startPlayback(videoPath, seekTo);
                        qualityButton.setText(highQualityRadio.getText().toString());
                        selectedQuality = R.id.videoView_quality_high;
                        extraState = 2;
                    }
                }

            } else if (checkedId == R.id.videoView_quality_middle) {
                if (selectedQuality != R.id.videoView_quality_middle) {
                    if (!TextUtils.isEmpty(videoMovie.getVideoUrl_middle())) {
                        videoPath = videoMovie.getVideoUrl_middle();
                        startPlayback(videoPath, seekTo);
                        qualityButton.setText(middleQualityRadio.getText().toString());
                        selectedQuality = R.id.videoView_quality_middle;
                        extraState = 1;
                    }
                }
            } else if (checkedId == R.id.videoView_quality_low && selectedQuality != R.id.videoView_quality_low) {
                if (!TextUtils.isEmpty(videoMovie.getVideoUrl())) {
                    videoPath = videoMovie.getVideoUrl();
                    startPlayback(videoPath, seekTo);
                    qualityButton.setText(lowQualityRadio.getText().toString());
                    selectedQuality = R.id.videoView_quality_low;
                    extraState = 0;
                }
            }
            // The popup is dismissed on every call, including the default check made during
            // initViews2.
            qualityPopup.dismiss();
            isQualityPopupShowing = false;
        }
    }; // qualityListener
    /**
     * Registered in registerLoginReceiver and unregistered in onDestroy; it stays null if onCreate
     * returned early.
     */
    private UserInfoReceiver userReceiver;
    private DisplayImageOptions imageOptions;
    private LayoutInflater layoutInflater;
    /**
     * Created in onCreate; every collect query and toggle passes both collect buttons to it
     * together with resource type "0".
     */
    private CollectionManager collectModel;
    /**
     * Set true only when an uncollect succeeds and set back to false when a collect succeeds. It
     * therefore reflects the last toggle, not whether any toggle happened.
     */
    private boolean collectChanged;
    /**
     * Database obtained from VideoDatabaseHelper in onCreate. Rows of video_state are addressed by
     * video_id together with type, which is resumeFlag here.
     */
    private SQLiteDatabase database;
    private TextView titleBackButton;
    private RelativeLayout titleLayout;

    /**
     * Only sets the result code; both callers finish the activity afterwards. When collectChanged
     * is false no result is set.
     */
    private void finishWithResult() {
        if (collectChanged) {
            setResult(RESULT_CHANGED);
        }
    }

    /**
     * Builds a ShareInfo from the video fields plus a thumbnail bitmap and opens ShareDialog. The
     * bitmap is required: with no thumbnail URL, or when decoding yields null, a low-memory toast
     * appears and no dialog opens.
     */
    private void shareVideo() {
        String name = videoMovie.getTitle();
        String pageUrl = videoMovie.getShareUrl();
        String imgUrl = videoMovie.getThumbnailUrl();
        String msgInfo = "我从随身炉石传说分享一个有趣的视频。" + name + "，来看看吧。";

        Bitmap icon = null;
        if (imgUrl != null && !imgUrl.equals("")) {
            // Reads the file that Universal Image Loader cached on disk for that URL, instead of
            // fetching the image again.
            File imgFile = ImageLoader.getInstance().getDiskCache().get(imgUrl);

            icon = BitmapFactory.decodeFile(imgFile.getPath());
            // ShareUtils shrinks the decoded bitmap, with 15.0 as its parameter, before it is
            // attached to the share.
            icon = ShareUtils.compressBitmap(icon, 15.0);
        }

        if (icon == null) {
            Toast.makeText(getApplicationContext(), "内存不足，请稍后再试", Toast.LENGTH_LONG).show();
            return;
        }

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.bitmap = icon;
        shareInfo.imagePath = imgUrl;
        shareInfo.webUrl = msgInfo;
        shareInfo.description = name;
        shareInfo.title = pageUrl;

        AnalyticsTracker.trackEvent2("P1_click_视频分享");
        // Each listener callback that has a body only logs a per-target analytics event; the
        // remaining targets log nothing, and the sharing itself is left to ShareDialog.
        ShareDialog.show(VideoDetailActivity.this, shareInfo,
                null, new ShareMenuListener() {

                    @Override
                    public void onYixinCircle() {
                        AnalyticsTracker.trackEvent2("分享至易信朋友圈视频");
                    }

                    @Override
                    public void onYixinFriend() {
                        AnalyticsTracker.trackEvent2("分享至易信好友视频");
                    }

                    @Override
                    public void onWechatCircle() {
                        AnalyticsTracker.trackEvent2("分享至微信朋友圈视频");
                    }

                    @Override
                    public void onWechatFriend() {
                        AnalyticsTracker.trackEvent2("分享至微信好友视频");
                    }

                    @Override
                    public void onWeiboShare() {
                        AnalyticsTracker.trackEvent2("分享至新浪微博视频");
                    }

                    @Override
                    public void onQqFriend() {
                        AnalyticsTracker.trackEvent2("分享至QQ视频");
                    }

                    @Override
                    public void onQzoneShare() {
                        AnalyticsTracker.trackEvent2("分享至QQ视频");
                    }

                    @Override
                    public void onNgaShare() {
                        AnalyticsTracker.trackEvent2("分享至NGA视频");
                    }

                    @Override
                    public void onTiebaShare() {
                        AnalyticsTracker.trackEvent2("分享至百度贴吧视频");
                    }

                    @Override
                    public void onCopyLink() {
                        AnalyticsTracker.trackEvent2("分享至复制链接视频");
                    }

                    @Override
                    public void onSaveImage() {

                    }

                    @Override
                    public void onSmsShare() {

                    }

                    @Override
                    public void onEmailShare() {

                    }

                    @Override
                    public void onPreview() {

                    }
                });
    }

    /**
     * Opens a dialog with one download button per quality. Each button sends the refresh
     * broadcast, calls downloadVideo with its quality code and closes the dialog. Buttons whose
     * URL is empty are hidden.
     */
    private void showQualityChooser() {
        AnalyticsTracker.trackEvent2("P1_click_下载");

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The custom layout is set on the window after show(), replacing the dialog's default
        // content, and its background is made transparent.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.choose_quality_alert);
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView highQualityBtn = (TextView) window.findViewById(R.id.choose_quality_alert_btn_quality_high);
        highQualityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent2("P1_use_下载");
                VideoHelper.sendRefreshBroadcast(getApplicationContext());
                // The quality codes 2, 1 and 0 match extraState and the video_quality column.
                downloadVideo(videoMovie.getVideoUrl_high(), 2);
                dialog.dismiss();
            }
        });
        TextView middleQualityBtn = (TextView) window.findViewById(R.id.choose_quality_alert_btn_quality_middle);
        middleQualityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent2("P1_use_下载");
                VideoHelper.sendRefreshBroadcast(getApplicationContext());
                downloadVideo(videoMovie.getVideoUrl_middle(), 1);
                dialog.dismiss();
            }
        });
        TextView lowQualityBtn = (TextView) window.findViewById(R.id.choose_quality_alert_btn_quality_low);
        lowQualityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent2("P1_use_下载");
                VideoHelper.sendRefreshBroadcast(getApplicationContext());
                downloadVideo(videoMovie.getVideoUrl(), 0);
                dialog.dismiss();
            }
        });
        if (TextUtils.isEmpty(videoMovie.getVideoUrl())) {
            lowQualityBtn.setVisibility(View.GONE);
        }
        // Middle and high also hide a separate length label; the low button has no such label.
        if (TextUtils.isEmpty(videoMovie.getVideoUrl_middle())) {
            ((TextView) window.findViewById(R.id.choose_quality_alert_btn_quality_middle_length)).setVisibility(View.GONE);
            middleQualityBtn.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(videoMovie.getVideoUrl_high())) {
            ((TextView) window.findViewById(R.id.choose_quality_alert_btn_quality_high_length)).setVisibility(View.GONE);
            highQualityBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The target file is baseUrl plus the file name taken from the URL. onCreate checks the same
     * path when viewMode is 2, so a finished download is found on a later visit. All five
     * arguments reach DownloadTask as strings, the quality included.
     */
    private void startDownload(Context context, String baseUrl, String downLoadUrl, String videoType, String videoId, int quality) {
        String path = baseUrl + NetUtils.getFileName(downLoadUrl);
        downloadTask = new DownloadTask(context);
        downloadTask.execute(downLoadUrl, path, videoType, videoId, String.valueOf(quality));
    }

    /**
     * Static entry used both for plain starts and for switching to another video.
     * FLAG_ACTIVITY_NEW_TASK allows the application context that the switching code passes; a null
     * context or movie starts nothing.
     */
    public static void startVideoDetail(Context context, VideoMovieNew videoMovie) {
        if (context != null && videoMovie != null) {
            Intent intent = new Intent(context, VideoDetailActivity.class);
            intent.putExtra("videoMovie", videoMovie);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Starts with request code 0 so the fragment can receive the RESULT_CHANGED set by
     * finishWithResult; null arguments start nothing.
     */
    public static void startVideoDetailForResult(Fragment fragment, VideoMovieNew videoMovie) {
        if (fragment != null && videoMovie != null) {
            Intent intent = new Intent(fragment.getActivity(), VideoDetailActivity.class);
            intent.putExtra("videoMovie", videoMovie);
            fragment.startActivityForResult(intent, 0);
        }
    }

    /**
     * Passes the current state, type "0", the id and the title to CollectionManager with two
     * callbacks and both buttons. The first callback leaves the video uncollected and marks
     * collectChanged. The second leaves it collected, clears collectChanged and logs the collect
     * event only if the video was uncollected before. Failures change nothing here.
     */
    private void toggleCollect() {
        collectModel.updateCollection(isCollected, "0", String.valueOf(videoId), videoTitle, new CollectionManager.CollectionCallback() {
            @Override
            public void onSuccess() {
                collectButton.setSelected(false);
                collectButton2.setSelected(false);
                isCollected = false;
                collectChanged = true;
            }

            @Override
            public void onFailure() {

            }
        }, new CollectionManager.CollectionCallback() {
            @Override
            public void onSuccess() {
                if (!isCollected) {
                    AnalyticsTracker.trackEvent2("P1_click_视频收藏");
                }
                collectButton.setSelected(true);
                collectButton2.setSelected(true);
                isCollected = true;
                collectChanged = false;
            }

            @Override
            public void onFailure() {

            }
        }, collectButton, collectButton2);
    }

    /**
     * quality uses the same 0/1/2 codes as extraState. Without storage permission, the URL and
     * quality are kept in fields, because onRequestPermissionsResult receives neither and calls
     * this method again with them.
     */
    private void downloadVideo(String url, int pendingQuality) {
        // Without WRITE_EXTERNAL_STORAGE a non-cancellable explanation dialog appears. Confirming
        // stores the request and asks for the permission with code 111, and cancelling drops the
        // download.
        final PermissionHelper helper = new PermissionHelper(getActivity());
        if (!helper.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("权限申请");
            dialog.setMessage("存储权限\n允许访问设备上的照片、媒体内容和文件，用于保存图片到手机。");
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pendingDownloadUrl = url;
                    VideoDetailActivity.this.pendingQuality = pendingQuality;
                    helper.requestPermissions(111, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog mDialog = dialog.create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.show();
        } else {
            // Marks the row as downloading (isDownload 1) with its quality before the task starts.
            // The next opening of this video then reads viewMode 1 and refuses a second download.
            ContentValues value = new ContentValues();
            value.put("isDownload", "1");
            value.put("video_quality", pendingQuality);
            database.update("video_state", value, " video_id = ? and type = ? ", new String[]{videoId, resumeFlag});
            // Creates the download folder before the task writes into it.
            FileUtils.createDirectory(ArticleUrls.articleBaseUrl);
            startDownload(getApplicationContext(), ArticleUrls.articleBaseUrl, url, resumeFlag, videoId, pendingQuality);
            // Both buttons turn selected and viewMode becomes 1, so onClick also refuses a second
            // download during this session.
            downloadButton.setSelected(true);
            downloadButton2.setSelected(true);
            viewMode = 1;
        }
    }

    /**
     * Asks CollectionManager whether the video is collected under type "0". Success marks both
     * buttons selected and sets isCollected to true; failure does the opposite.
     */
    private void refreshCollectState() {
        collectModel.queryCollectStatus("0", String.valueOf(videoId), new CollectionManager.CollectionCallback() {
            @Override
            public void onSuccess() {
                collectButton.setSelected(true);
                collectButton2.setSelected(true);
                isCollected = true;
            }

            @Override
            public void onFailure() {
                collectButton.setSelected(false);
                collectButton2.setSelected(false);
                isCollected = false;
            }
        }, collectButton, collectButton2);
    }

    private void hideReplyBox() {

    }

    public void sendComment() {

    }

    /**
     * 初始化热门评论
     */
    private void initHotComments() {
        // Builds the hot-comment section: a read-only input, the comment count, the user avatar
        // and a list. The list's header is headerView and its footer holds a link to all comments.
        // The list is then filled from SocialApi.topListUrl for this topic with type 0.
        commentContainerLayout = (LinearLayout) findViewById(R.id.comment_detail_comment_layout);
        commentContainerLayout.setVisibility(View.VISIBLE);

        EditText editText = (EditText) findViewById(R.id.comment_detail_edit_text);
        editText.setClickable(true);
        // With no key listener the field cannot be typed into; tapping it opens
        // CommentDetailActivity in mine mode through onClick.
        editText.setKeyListener(null);
        editText.setOnClickListener(this);

        TextView countImg = (TextView) findViewById(R.id.comment_detail_comment_count_img);
        countImg.setOnClickListener(this);
        TextView countText = (TextView) findViewById(R.id.comment_detail_comment_count);

        userHeaderImage = (ImageView) findViewById(R.id.comment_detail_headerImage);
        MessageActions.loadUserIcon(getActivity(), userHeaderImage);

        //设置评论数量
        MessageActions.loadCommentCount(videoId, "0", countText);

        ListView hotCommentListView = (ListView) findViewById(R.id.video_hot_comment_listView);
        hotComments = new LinkedList<MyMessage>();
        // Mode-2 adapter over hotComments. Replying to or liking a hot comment does not act in
        // place; it opens CommentDetailActivity in reply or like mode with the comment id and its
        // author's uid.
        MyMessageAdapter adapter = new MyMessageAdapter(hotComments, getActivity(), getActivity(), 2,
                new MyMessageAdapter.OnMessageActionListener() {
                    @Override
                    public void onCommentClick(MyMessage message, int position) {
                        CommentDetailActivity.start(getActivity(), "0", videoId, videoTitle, "reply", message.getId(), message.getUser().getUid());
                    }

                    @Override
                    public void onLikeClick(MyMessage message, int position) {
                        CommentDetailActivity.start(getActivity(), "0", videoId, videoTitle, "like", message.getId(), message.getUser().getUid());
                    }
                });
        adapter.setLikeEnabled(false);
        // headerView becomes this list's header, so the video details scroll together with the hot
        // comments.
        hotCommentListView.addHeaderView(headerView);
        View footerView = layoutInflater.inflate(R.layout.video_hot_comment_footer, null, false);
        final TextView moreText = (TextView) footerView.findViewById(R.id.video_hot_comment_footer_more);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentDetailActivity.start(getActivity(), "0", videoId, videoTitle, "more", "", "");
            }
        });
        hotCommentListView.addFooterView(footerView);
        hotCommentListView.setAdapter(adapter);
        // On failure the whole hot-comment block is hidden. On success the data array is parsed
        // with Gson into MyMessage objects and appended. A JSONException leaves the list as it
        // was.
        NetUtils.get(SocialApi.topListUrl + "topicid=" + videoId + "&type=0", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                commentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String data = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String array = jsonObject.getJSONArray("data").toString();
                    List<MyMessage> juryMessages = new Gson().fromJson(array, new TypeToken<List<MyMessage>>() {
                    }.getType());
                    hotComments.addAll(juryMessages);
                    adapter.notifyDataSetChanged();
                    // The block, and the more link in the footer, show only when at least one hot
                    // comment arrived; the comment hint is hidden at the same time.
                    if (hotComments.size() > 0) {
                        commentLayout.setVisibility(View.VISIBLE);
                        commentErrorText.setVisibility(View.GONE);
                        moreText.setVisibility(View.VISIBLE);
                    } else {
                        commentLayout.setVisibility(View.GONE);
                        moreText.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取评论所对应的ID
     */
    private String getVideoId() {
        // Topic id for the comment URLs and for posting; it is the video's own id.
        return videoId;
    }

    /**
     * Requests the first page of up to 50 articles in this video's column; loadEpisodeList builds
     * its episode views from them.
     */
    private String buildEpisodeListUrl() {
        return ArticleUrls.articleQueryUrl + "columnAlias=" + videoMovie.getColumnAlias() + "&p=1&pageSize=50";
    }

    /**
     * Listens for the avatar-refresh action and for the login-completed action; UserInfoReceiver
     * handles both.
     */
    private void registerLoginReceiver() {
        userReceiver = new UserInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BuddyBroadcastActions.REFRESH_HEAD_IMAGE_NOTIFICATION);
        filter.addAction("afterLoginGetAllInfo_hstgc");
        registerReceiver(userReceiver, filter);
    }

    /**
     * Wires the reply bar and a second comment list. In the comment URL template "*" becomes the
     * topic id and "#" becomes "latest" for the first request, or a page number later.
     * parseComments sets commentPage from topid, and each pull-down requests the page one lower.
     * Pull refresh and pull load stay disabled, and scroll loading starts off and is enabled once
     * the first page arrives.
     */
    private void initCommentInput() {
        replyLayout = (LinearLayout) findViewById(R.id.video_comment_reply_ll);
        if (replyVisibleFlag == 1) {
            replyLayout.setVisibility(View.VISIBLE);
        }
        replyHeaderImage = (ImageView) findViewById(R.id.video_comment_headerImage);
        //用户头像修改，加载图像
        UserInformation userInfo = SessionState.userProfile.getInformation();
        // The avatar is drawn only with a logged-in session and a profile; Integer.valueOf expects
        // the profile's icon field to be numeric.
        if (SessionState.loginInfo.isLoggedIn() && userInfo != null) {
            HeadImageLoader.getInstance().displayHead(getApplicationContext(), replyHeaderImage, Integer.valueOf(userInfo.getIcon()),
                    userInfo.getUid(), false, null);
        }
        sendMsgButton = (TextView) findViewById(R.id.video_comment_sendMsg_btn);
        sendMsgButton.setOnClickListener(this);
        replyEditText = (EditText) findViewById(R.id.video_comment_reply_ev);
        replyBigLayout = (LinearLayout) findViewById(R.id.video_comment_big_layout);
        LinearLayout replyBigBlankLayout = (LinearLayout) findViewById(R.id.video_comment_big_blank_layout);
        replyBigBlankLayout.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.video_comment_cancel_tv);
        cancelButton.setOnClickListener(this);
        replyUserText = (TextView) findViewById(R.id.video_comment_reply_user);
        sendButton = (TextView) findViewById(R.id.video_comment_reply_tv);
        sendButton.setOnClickListener(this);
        ImageView deleteImage = (ImageView) findViewById(R.id.video_comment_reply_im_delete);
        deleteImage.setOnClickListener(this);
        commentFrame = (FrameLayout) findViewById(R.id.video_comment_fl);
        commentPullList = (PullToRefreshListView) findViewById(R.id.video_comment_listView);
        commentList = new LinkedList<VideoComment>();
        userInfoMap = new HashMap<String, UserInformation>();

        commentPullList.setPullRefreshEnabled(false);
        commentPullList.setPullLoadEnabled(false);
        commentPullList.setScrollLoadEnabled(false);
        commentListView = commentPullList.getRefreshableView();
        ViewUtils.styleListView(getApplicationContext(), commentListView);
        commentAdapter = new VideoCommentAdapter(commentList, this, getApplicationContext(), userInfoMap, replyUserText, replyEditText);

        commentListView.addHeaderView(headerView);
        commentListView.setAdapter(commentAdapter);
        replyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String replyText = TextHelper.getTextTrimmed(replyEditText);
                if (!TextHelper.isBlank(replyText)) {
                    sendButton.setTextColor(getResources().getColor(R.color.menu_video_movie_main_color));
                } else {
                    sendButton.setTextColor(getResources().getColor(R.color.menu_video_movie_main_color));
                }
            }
        });

        //第一次加载所有评论
        NetUtils.get(UserApi.getCommentsUrl.replace("*", getVideoId()).replace("#", "latest"),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String result = new String(responseBody);
                        parseComments(result);
                        commentPullList.setScrollLoadEnabled(true);
                        commentAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Failure only changes the hint text. commentErrorText comes from
                        // headerView, hence the null check.
                        if (commentErrorText != null)
                            commentErrorText.setText(R.string.menu_video_no_comment);
                    }
                });
        commentPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

                // commentPage holds the last page number parsed from topid and starts at -1.
                // Example: topid "3:x" gives 3, so pulls request pages 2, 1 and 0. The next pull
                // makes it -1, which ends the refresh and reports no more data without sending a
                // request.
                --commentPage;
                if (commentPage == -1) {
                    commentPullList.onRefreshComplete();
                    commentPullList.setHasMoreData(false);
                }
                else {
                    NetUtils.get(UserApi.getCommentsUrl.replace("*", getVideoId()).replace("#", String.valueOf(commentPage)),
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String result = new String(responseBody);
                                    parseComments(result);
                                    commentPullList.onRefreshComplete();
                                    commentAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // 刷新失败，则复原
                                    commentPage++;

                                    // The failure handler has already put commentPage back, so the
                                    // next pull asks for the same page again.
                                    commentPullList.onRefreshComplete();
                                }
                            });
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

            }
        });

    }

    /**
     * Inflates headerView and fills the title, the source-and-date line and the description from
     * it. commentLayout and commentErrorText also come from here, so this must run before any
     * method that uses them. A blank description hides its whole block.
     */
    private void initDetailHeader() {
        headerView = getLayoutInflater().inflate(R.layout.video_detail_content_layout, null);
        commentLayout = (LinearLayout) headerView.findViewById(R.id.video_detail_commit_layout);
        commentErrorText = (TextView) headerView.findViewById(R.id.video_detail_commit_error_text);
        titleText = (TextView) headerView.findViewById(R.id.video_detail_name);
        titleText.setText(videoTitle);
        dateText = (TextView) headerView.findViewById(R.id.video_detail_date);
        dateText.setText(videoMovie.getSource() + "  " + videoMovie.getPublishTime());
        introduceText = (TextView) headerView.findViewById(R.id.video_detail_introduce);
        if (!TextHelper.isBlank(videoMovie.getDescription())) {
            introduceText.setText(videoMovie.getDescription());
        } else {
            LinearLayout lL = (LinearLayout) headerView.findViewById(R.id.video_detail_introduce_layout);
            lL.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches up to five videos of the app_video column that share this video's first keyword. A
     * tile is added to the keywords row for each one other than this video. Nothing is requested
     * when keywords is null or empty.
     */
    private void loadKeywordRecommend() {
        //=================== 相同关键词推荐 ====================
        final LinearLayout keywordsLayout = (LinearLayout) headerView.findViewById(R.id.video_detail_keywords_layout);
        //========== 文章推荐 ==========
        final LinearLayout keywordsTitle = (LinearLayout) headerView.findViewById(R.id.video_detail_keywords_title);
        String keywords = this.keywords;
        if (keywords != null && !keywords.equals("")) {
            // Only the part before the first comma is used, and it is URL-encoded into the query.
            // For example, "a,b,c" searches for "a".
            String keyword = this.keywords.split(",")[0];
            String recommend = ArticleUrls.articleQueryUrl + "columnAlias=" + "app_video" + "&pageSize=" + 5 + "&p=1" + "&keywords=" + StringUtils2.urlEncode(keyword);
            NetUtils.get(recommend, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    if (NetUtils.isValid(result)) {
                        List<VideoMovieNew> allVideos = new ArrayList<VideoMovieNew>();
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONArray articles = json.getJSONArray("articles");
                            if (articles.length() > 0) {
                                // trackOnce logs the view event whenever the response holds any
                                // articles, even if all of them are this video.
                                AnalyticsTracker.trackOnce(getActivity(), "P1_view_推荐视频");
                            }
                            String array = articles.toString();
                            List<VideoMovieNew> videos = new Gson().fromJson(array, new TypeToken<List<VideoMovieNew>>() {
                            }.getType());
                            for (VideoMovieNew video : videos) {
                                // Skips the video being shown. The section title appears with the
                                // first video that passes the check.
                                if (!video.getId().equals(videoId)) {
                                    if (keywordsTitle.getVisibility() == View.GONE) {
                                        keywordsTitle.setVisibility(View.VISIBLE);
                                    }
                                    video.setVideoType("0");
                                    // publishTime arrives as a millisecond count in a string and
                                    // is rewritten in MM-dd form. A non-numeric value throws, and
                                    // the catch below ends the loop; tiles are still built for the
                                    // videos added so far.
                                    video.setPublishTime(DateUtils.formatDate(new Date(Long.valueOf(video.getPublishTime())), "MM-dd"));
                                    allVideos.add(video);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final List<LinearLayout> itemLayouts = new ArrayList<LinearLayout>();
                        // A single 120 dp-wide params object with zero margins is shared by every
                        // tile.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(120), LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(ViewUtils.dpToPx(0), ViewUtils.dpToPx(0), ViewUtils.dpToPx(0), ViewUtils.dpToPx(0));
                        for (int count = 0; count < allVideos.size(); count++) {
                            final VideoMovieNew video = allVideos.get(count);
                            LinearLayout l = new LinearLayout(getApplicationContext());
                            l.setPadding(ViewUtils.dpToPx(18), ViewUtils.dpToPx(13), ViewUtils.dpToPx(18), ViewUtils.dpToPx(10));
                            l.setBackgroundResource(R.drawable.movie_btn_recommend_selector);
                            l.setLayoutParams(params);
                            l.setOrientation(LinearLayout.VERTICAL);
                            // The tile carries its video as a tag, which the click handler reads
                            // back through v.getTag().
                            l.setTag(video);
                            itemLayouts.add(l);
                            TextView titleText = new TextView(getApplicationContext());
                            ViewUtils.applyAppTypeface(titleText);
                            titleText.setGravity(Gravity.CENTER_VERTICAL);
                            titleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            titleText.setText(video.getTitle());
                            titleText.setTextSize(12);
                            titleText.setMaxLines(3);
                            titleText.setTextColor(getResources().getColor(R.color.menu_video_movie_name_color));
                            titleText.setEllipsize(TextUtils.TruncateAt.END);
                            l.addView(titleText);
                            keywordsLayout.addView(l);
                            l.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clicks less than 1000 ms after the last accepted one are
                                    // dropped.
                                    if (System.currentTimeMillis() - lastEpisodeClickTime > 1000) {
                                        lastEpisodeClickTime = System.currentTimeMillis();

                                        try {
                                            if (videoView != null) {
                                                videoView.stopPlayback();
                                            }
                                            AnalyticsTracker.trackEvent2("P1_click_推荐视频");
                                            // All tiles are disabled, so no second video can start
                                            // during the 200 ms wait before the switch.
                                            for (LinearLayout l : itemLayouts) {
                                                l.setEnabled(false);
                                            }
                                            final VideoMovieNew clicked = (VideoMovieNew) v.getTag();
                                            // After 200 ms the new detail page starts from the
                                            // application context and this page finishes.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startVideoDetail(getApplicationContext(), clicked);
                                                    finish();
                                                }
                                            }, 200);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }

    /**
     * Prepares the episode popup, a bottom-anchored PopupWindow holding a grid, and the three
     * inline tiles in headerView, then requests the column list. Every returned video, this one
     * included, goes into episodeList. The first three at most fill the tiles, and the more link
     * and the grid are set up only when there are more than three. Example: 5 videos give three
     * tiles, a title counting 5 and a grid of all 5.
     */
    private void loadEpisodeList() {
        episodeList = new ArrayList<VideoMovieNew>();
        View listView = layoutInflater.inflate(R.layout.video_detail_xuanji, null, false);
        final PopupWindow pop = new PopupWindow(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(R.style.AnimBottom);
        pop.setBackgroundDrawable(new ColorDrawable());
        final TextView titleText = (TextView) listView.findViewById(R.id.video_detail_xuanji_title);
        TextView closeBtn = (TextView) listView.findViewById(R.id.video_detail_xuanji_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        GridView gridView = (GridView) listView.findViewById(R.id.video_detail_xuanji_gridview);


        episodeLayout = (LinearLayout) headerView.findViewById(R.id.video_detail_xuanji);
        episodeMoreText = (TextView) headerView.findViewById(R.id.live_more);
        episodeMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown at the bottom of the window only if it is not already open.
                if (!pop.isShowing()) {
                    AnalyticsTracker.trackEvent2("P1_click_选集");
                    pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
            }
        });

        episode1Layout = (LinearLayout) headerView.findViewById(R.id.live_1_item);
        episode1Image = (ImageView) headerView.findViewById(R.id.live_1_item_image);
        episode1Title = (TextView) headerView.findViewById(R.id.live_1_item_title);
        episode2Layout = (LinearLayout) headerView.findViewById(R.id.live_2_item);
        episode2Image = (ImageView) headerView.findViewById(R.id.live_2_item_image);
        episode2Title = (TextView) headerView.findViewById(R.id.live_2_item_title);
        episode3Layout = (LinearLayout) headerView.findViewById(R.id.live_3_item);
        episode3Image = (ImageView) headerView.findViewById(R.id.live_3_item_image);
        episode3Title = (TextView) headerView.findViewById(R.id.live_3_item_title);

        // Cached display options shared by the three inline thumbnails.
        imageOptions = app.util2.ImageLoader.getPlainOptionsCached();
        NetUtils.get(buildEpisodeListUrl(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String array = jsonObject.getJSONArray("articles").toString();
                    List<VideoMovieNew> videos = new Gson().fromJson(array, new TypeToken<List<VideoMovieNew>>() {
                    }.getType());

                    for (VideoMovieNew video : videos) {

                        video.setVideoType("0");
                        // Same millisecond-to-MM-dd rewrite as the keyword recommendations; a bad
                        // value throws into the catch below.
                        video.setPublishTime(DateUtils.formatDate(new Date(Long.valueOf(video.getPublishTime())), "MM-dd"));
                        episodeList.add(video);
                    }
                    if (episodeList.size() > 0) {
                        episodeLayout.setVisibility(View.VISIBLE);
                        titleText.setText("选集（共" + episodeList.size() + "个）");
                        // The loop stops at three even when more videos exist; each tile gets a
                        // RecommendClickListener for its own video.
                        for (int count = 0; count < episodeList.size() && count < 3; count++) {
                            final VideoMovieNew video = episodeList.get(count);
                            if (count == 0) {
                                episode1Layout.setVisibility(View.VISIBLE);
                                episode1Layout.setOnClickListener(new RecommendClickListener(video));
                                ImageLoader.getInstance().displayImage(video.getThumbnailUrl(), episode1Image, imageOptions);
                                episode1Title.setText(video.getTitle());
                            } else if (count == 1) {
                                episode2Layout.setVisibility(View.VISIBLE);
                                episode2Layout.setOnClickListener(new RecommendClickListener(video));
                                ImageLoader.getInstance().displayImage(video.getThumbnailUrl(), episode2Image, imageOptions);
                                episode2Title.setText(video.getTitle());
                            } else if (count == 2) {
                                episode3Layout.setVisibility(View.VISIBLE);
                                episode3Layout.setOnClickListener(new RecommendClickListener(video));
                                ImageLoader.getInstance().displayImage(video.getThumbnailUrl(), episode3Image, imageOptions);
                                episode3Title.setText(video.getTitle());
                            }

                        }
                        // The more link and the grid adapter are set only here, so with three or
                        // fewer videos the popup can't be opened from the page.
                        if (episodeList.size() > 3) {
                            episodeMoreText.setVisibility(View.VISIBLE);
                            VideoEpisodeAdapter adapter = new VideoEpisodeAdapter(episodeList, getActivity());
                            gridView.setAdapter(adapter);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    AnalyticsTracker.trackEvent2("P1_use_选集");

                                    // position indexes episodeList directly because the grid
                                    // adapter shows the whole list.
                                    final VideoMovieNew video = episodeList.get(position);
                                    if (videoView != null) {
                                        videoView.stopPlayback();
                                    }
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startVideoDetail(getApplicationContext(), video);
                                            finish();
                                        }
                                    }, 200);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the player views through initPlayer first, then the buttons, the title bar and the
     * quality controls. Their setup depends on viewMode, extraState and the three URLs that
     * onCreate already set.
     */
    private void initViews2() {
        initPlayer();
        //竖屏模式
        contentLayout = (LinearLayout) findViewById(R.id.video_detail_content);
        collectButton = (TextView) findViewById(R.id.btn_movie_collect);
        collectButton.setOnClickListener(this);
        collectButton.setVisibility(View.VISIBLE);
        collectButton2 = (TextView) findViewById(R.id.btn_movie_collect2);
        collectButton2.setOnClickListener(this);
        collectButton2.setVisibility(View.VISIBLE);
        downloadButton = (TextView) findViewById(R.id.btn_movie_download);
        downloadButton.setOnClickListener(this);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton2 = (TextView) findViewById(R.id.btn_movie_download2);
        downloadButton2.setOnClickListener(this);
        downloadButton2.setVisibility(View.VISIBLE);
        shareButton = (TextView) findViewById(R.id.btn_movie_share);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        shareButton2 = (TextView) findViewById(R.id.btn_movie_share2);
        shareButton2.setOnClickListener(this);
        shareButton2.setVisibility(View.VISIBLE);


        titleLayout = (RelativeLayout) findViewById(R.id.video_title_layout_portrait_layout);
        titleBackButton = (TextView) findViewById(R.id.back_btn_video_detail);
        titleBackButton.setOnClickListener(this);

        rightTitleLayout = (LinearLayout) findViewById(R.id.video_title_layout_portrait_right);
        // Any viewMode other than 0 shows both download buttons as selected.
        if (viewMode == 0) {
            downloadButton.setSelected(false);
            downloadButton2.setSelected(false);
        } else {
            downloadButton.setSelected(true);
            downloadButton2.setSelected(true);
        }
        backFullscreenButton.setText(videoTitle);
        qualityRadioGroup.setOnCheckedChangeListener(qualityListener);
        // For a downloaded video the stored quality is preselected, and its radio and the quality
        // button are labelled as local. selectedQuality is set first, so the check event sees no
        // change and playback keeps the local path.
        if (viewMode == 2) {
            if (extraState == 0) {
                selectedQuality = R.id.videoView_quality_low;
                lowQualityRadio.setChecked(true);
                qualityButton.setText("本地");
                lowQualityRadio.setText("本地");
            } else if (extraState == 1) {
                selectedQuality = R.id.videoView_quality_middle;
                middleQualityRadio.setChecked(true);
                qualityButton.setText("本地");
                middleQualityRadio.setText("本地");
            } else if (extraState == 2) {
                selectedQuality = R.id.videoView_quality_high;
                highQualityRadio.setChecked(true);
                qualityButton.setText("本地");
                highQualityRadio.setText("本地");
            }
        } else {
            // For streaming, the default prefers middle, then low, then high; when all three are
            // empty the low radio is still checked.
            if (!TextUtils.isEmpty(videoMovie.getVideoUrl_middle())) {
                middleQualityRadio.setChecked(true);
            } else if (!TextUtils.isEmpty(videoMovie.getVideoUrl())) {
                lowQualityRadio.setChecked(true);
            } else if (!TextUtils.isEmpty(videoMovie.getVideoUrl_high())) {
                highQualityRadio.setChecked(true);
            } else {
                lowQualityRadio.setChecked(true);
            }
        }
        // Counts the non-empty URLs: 0 shows an error toast and finishes, 1 disables the quality
        // button, 2 sets the popup height to 96, and 3 keeps the default height. Example: only low
        // and high URLs give 2, so the popup is shortened and the middle radio is hidden below.
        int quality = 0;
        if (!TextUtils.isEmpty(videoMovie.getVideoUrl())) {
            quality++;
        }
        if (!TextUtils.isEmpty(videoMovie.getVideoUrl_middle())) {
            quality++;
        }
        if (!TextUtils.isEmpty(videoMovie.getVideoUrl_high())) {
            quality++;
        }
        if (quality == 0) {
            Toaster.showText(getApplicationContext(), "播放地址有误");
            finish();
        } else if (quality == 1) {
            qualityButton.setEnabled(false);
        } else if (quality == 2) {
            setQualityPopupHeight(96);
        }
        if (TextUtils.isEmpty(videoMovie.getVideoUrl())) {
            lowQualityRadio.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(videoMovie.getVideoUrl_middle())) {
            middleQualityRadio.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(videoMovie.getVideoUrl_high())) {
            highQualityRadio.setVisibility(View.GONE);
        }
        VideoHelper.sendRefreshBroadcast(getApplicationContext());

        // A playback error shows the failure layout, hides the loading layout and stops its
        // animation; the listener returns true.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loadFailedLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                loadingImage.setVisibility(View.GONE);
                return true;
            }
        });
    }

    /**
     * Runs only with a logged-in session. Both collect buttons are disabled, then the collect
     * state is queried on a new thread. If LoginStatus reports no active login, a login with the
     * stored account credentials runs first. A failed login re-enables the buttons on the UI
     * thread.
     */
    private void checkFavoriteStatus() {
        if (SessionState.loginInfo.isLoggedIn()) {
            collectButton.setEnabled(false);
            collectButton2.setEnabled(false);
            if (!LoginStatus.isLoggedIn()) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginRequester.login(SessionState.account.getAT(), SessionState.account.getP(), new LoginRequester.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                // isDestroyedCompatible guards callbacks that can arrive after the
                                // activity has been destroyed.
                                if (!isDestroyedCompatible()) {
                                    refreshCollectState();
                                }
                            }

                            @Override
                            public void onFailed() {
                                if (!isDestroyedCompatible()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            collectButton.setEnabled(true);
                                            collectButton2.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                })).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        refreshCollectState();
                    }
                }).start();
            }
        }
    }

    /**
     * Reads the uv array into userInfoMap by uid, sets commentPage from topid and appends one
     * VideoComment per entry of comments. A JSONException at any step disables scroll loading and
     * shows the no-comment text; entries already added stay.
     */
    private void parseComments(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray uv = jsonObject.getJSONArray("uv");

            for (int i = 0; i < uv.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) uv.opt(i);
                String uvUid = jsonObject2.getString("uid");
                UserInformation userInformation = new UserInformation();
                userParser.fillUserInfoFromJson(userInformation, jsonObject2);
                userInfoMap.put(uvUid, userInformation);
            }
            String topid = jsonObject.getString("topid");
            if (topid != null) {
                String split[] = topid.split(":");
                // topid must split on ':' into exactly two parts, and the first part is the page
                // number; anything else leaves commentPage unchanged.
                if (split.length == 2) {
                    commentPage = Integer.valueOf(split[0]);
                }
            }
            JSONArray comments = jsonObject.getJSONArray("comments");
            if (comments == null || comments.length() == 0) {
                commentPullList.setScrollLoadEnabled(false);
                // An empty page turns off scroll loading and shows the invitation to leave the
                // first comment; a non-empty page hides the hint.
                if (commentErrorText != null)
                    commentErrorText.setText("暂无留言，快来第一个留言吧~");
            } else {
                if (commentErrorText.getVisibility() == View.VISIBLE) {
                    commentErrorText.setVisibility(View.GONE);
                }
            }
            VideoComment comment;
            // Walks comments from last to first, so the list ends up in reverse of the response
            // order.
            for (int i = comments.length() - 1; i >= 0; i--) {

                String tmp = comments.getString(i);
                tmp = StringUtils2.urlDecode(tmp);

                comment = new VideoComment();
                // Each decoded entry is uid:time:content, split at the first two colons, and
                // content keeps any later colons. Example: "u1:100:a:b" gives uid "u1" and time
                // "100", and content starts at index 2 + 3 + 2 = 7, giving "a:b".
                int index1 = tmp.indexOf(":");
                String tmp1 = tmp.substring(0, index1);
                comment.setUid(tmp1);

                String tmp2 = tmp.substring(tmp1.length() + 1, tmp.indexOf(":", tmp1.length() + 1));
                comment.setTime(tmp2);
                String content = tmp.substring(tmp1.length() + tmp2.length() + 2, tmp.length());
                comment.setContent(content);

                commentList.add(comment);
            }
        } catch (JSONException e) {
            commentPullList.setScrollLoadEnabled(false);
            if (commentErrorText != null)
                commentErrorText.setText(R.string.menu_video_no_comment);
            e.printStackTrace();

        }
    }

    /**
     * Stops the download started by this instance, if any.
     */
    private void cancelDownloadTask() {
        if (downloadTask != null) {
            downloadTask.stopTask();
        }
    }

    /**
     * Outside fullscreen, the right side of the title bar hides and shows together with the player
     * controls.
     */
    @Override
    protected void onControlsHidden() {
        super.onControlsHidden();
        if (!isFullScreen) {
            this.rightTitleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onControlsShown() {
        super.onControlsShown();
        if (!isFullScreen) {
            this.rightTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The result is set before super finishes the activity.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * super.onClick runs first for the player's own controls; the branches below dispatch on this
     * class's view ids.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.video_comment_reply_tv) {
            final String content = replyEditText.getText().toString();
            // Whitespace-only text is rejected before any network work.
            if (content == null || content.trim().equals("")) {
                Toaster.showText(getApplicationContext(), "评论内容不能为空");
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Send stays disabled until handler receives the result, which blocks duplicate
                // posts.
                sendButton.setEnabled(false);
                Toaster.showText(v.getContext(), "评论发送中，请稍后");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread. The reply marker plus the content is
                        // URL-encoded and posted with the reply uid taken from the adapter, and
                        // the response string goes to handler as what 0.
                        String result = UserApi.postComment(UserApi.commentPostUrl, getVideoId(), StringUtils2.urlEncode(TextHelper.wrapWithMarkers(replyUserText) + content), null, null, commentAdapter.getReplyUid(), "hstgc");
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                }).start();
            }


        } else if (viewId == R.id.video_comment_reply_im_delete) {
            // Drops the reply target and the text but leaves the box open; the cancel branch below
            // does the same and also calls hideReplyBox.
            TextHelper.clearText(replyEditText);
            replyUserText.setText("");
            replyEditText.setHint(R.string.menu_video_comment_hint);
            commentAdapter.setReplyUserName("");
            commentAdapter.setReplyUid("");
        } else if (viewId == R.id.video_comment_cancel_tv) {
            hideReplyBox();
            TextHelper.clearText(replyEditText);
            replyUserText.setText("");
            replyEditText.setHint(R.string.menu_video_comment_hint);
            commentAdapter.setReplyUserName("");
            commentAdapter.setReplyUid("");
        } else if (viewId == R.id.video_comment_big_blank_layout) {
            hideReplyBox();
        } else if (viewId == R.id.video_comment_sendMsg_btn) {
            sendComment();
        } else if (viewId == R.id.btn_movie_collect || viewId == R.id.btn_movie_collect2) {
            // Three cases. With no session the login screen opens. With a session but no active
            // login, a login runs on a new thread and the toggle follows on the UI thread.
            // Otherwise the toggle runs at once.
            if (!SessionState.loginInfo.isLoggedIn()) {
                UserApi.startLoginActivity();
            } else if (!LoginStatus.isLoggedIn()) {
                if (!isCollected) {
                    AnalyticsTracker.trackEvent2("P1_click_视频收藏");
                }
                // Buttons stay disabled during the login; a failed login re-enables them and shows
                // a network toast.
                collectButton.setEnabled(false);
                collectButton2.setEnabled(false);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginRequester.login(SessionState.account.getAT(), SessionState.account.getP(), new LoginRequester.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                if (!isDestroyedCompatible()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleCollect();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed() {
                                if (!isDestroyedCompatible()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            collectButton.setEnabled(true);
                                            collectButton2.setEnabled(true);
                                            Toaster.showText(getApplicationContext(), "失败，请检查网络后重试。");
                                        }
                                    });
                                }
                            }
                        });
                    }
                })).start();
            } else {
                toggleCollect();
            }

            //点击下载监听
        } else if (viewId == R.id.btn_movie_download || viewId == R.id.btn_movie_download2) {
            // viewMode 0 means not yet downloaded. Both 1 (downloading) and 2 (downloaded) only
            // show a toast.
            if (viewMode == 0) {
                // Requires mounted external storage and FileUtils.hasEnoughSpace(31457280L). On
                // mobile data a confirmation comes before the quality chooser, on Wi-Fi the
                // chooser opens directly, and any other network type does nothing.
                if (FileUtils.isSdCardMounted()) {
                    if (FileUtils.hasEnoughSpace(31457280L)) {
                        if (NetUtils.getNetworkType(v.getContext()) == ConnectivityManager.TYPE_MOBILE) {
                            final AlertDialog builder = new AlertDialog.Builder(VideoDetailActivity.this).create();
                            builder.setCanceledOnTouchOutside(false);
                            builder.setCancelable(false);
                            builder.show();
                            Window window = builder.getWindow();
                            window.setContentView(R.layout.base_prompt_dialog);
                            window.setBackgroundDrawableResource(R.color.transparent);
                            ((TextView) window.findViewById(R.id.mytalent_delete_dialog_title)).setText(R.string.prompt);
                            ((TextView) window.findViewById(R.id.mytalent_delete_dialog_content)).setText(R.string.is_download);
                            TextView okBtn = (TextView) window.findViewById(R.id.mytalent_delete_dialog_confirm);
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showQualityChooser();
                                    builder.dismiss();
                                }
                            });
                            TextView cancelBtn = (TextView) window.findViewById(R.id.mytalent_delete_dialog_cancel);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    builder.dismiss();
                                }
                            });
                        } else if (NetUtils.getNetworkType(v.getContext()) == ConnectivityManager.TYPE_WIFI) {
                            showQualityChooser();
                        }
                    } else {
                        Toaster.showText(v.getContext(), "剩余空间不足");
                    }
                } else {
                    Toaster.showText(v.getContext(), "sd不可用");
                }
            } else {
                Toaster.showText(v.getContext(), "正在下载或者已经下载成功");
            }
        } else if (viewId == R.id.btn_movie_share) {
            // shareFromSecondary records which of the two share buttons was used.
            shareFromSecondary = false;
            shareVideo();
        } else if (viewId == R.id.btn_movie_share2) {
            shareFromSecondary = true;
            shareVideo();
        } else if (viewId == R.id.back_btn_video_detail) {
            finishWithResult();
            finish();
        } else if (viewId == R.id.comment_detail_edit_text) {
            // The read-only input from initHotComments opens the full comment page in mine mode,
            // and the count icon below opens it in more mode.
            CommentDetailActivity.start(getActivity(), "0", videoId, videoTitle, "mine", "", "");
        } else if (viewId == R.id.comment_detail_comment_count_img) {
            CommentDetailActivity.start(getActivity(), "0", videoId, videoTitle, "more", "", "");
        }
    }

    /**
     * Landscape hides the detail content, the title bar and the comment block and enters immersive
     * fullscreen. Portrait shows them again and keeps only the fullscreen flag.
     * commentContainerLayout comes from initHotComments, so that method must have run.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int ori = newConfig.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            AnalyticsTracker.trackEvent2("视频全屏播放次数");
            contentLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            commentContainerLayout.setVisibility(View.GONE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            commentContainerLayout.setVisibility(View.VISIBLE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Portrait orientation is requested at the start. The inflater, collection manager, user
     * parser and database are set up before the intent is read. Without a VideoMovieNew extra the
     * method shows a toast and returns with only the layout in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layoutInflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        collectModel = new CollectionManager(getActivity());
        userParser = new FriendListLoader();

        database = VideoDatabaseHelper.getDatabase(getApplicationContext());
        setSeekDisabled(false);
        videoMovie = (VideoMovieNew) getIntent().getSerializableExtra("videoMovie");
        if (videoMovie == null) {
            Toaster.showText(this, "视频播放有误");
            return;
        }
        videoPath = videoMovie.getVideoUrl();
        resumeFlag = videoMovie.getVideoType();
        videoId = videoMovie.getId();
        keywords = videoMovie.getKeywords();
        videoTitle = videoMovie.getTitle();
        // An existing row supplies the stored collect, download and quality values and gets a new
        // watch_date. Otherwise a row is inserted from the base-class defaults and the video's
        // metadata, so later visits and downloadVideo can update it.
        Cursor cursor = database.query("video_state", null, " video_id = ? and type = ? ", new String[]{videoId, resumeFlag}, null, null, null);
        if (cursor.moveToNext()) {
            extraMode = cursor.getInt(cursor.getColumnIndex("isCollect"));
            viewMode = cursor.getInt(cursor.getColumnIndex("isDownload"));
            extraState = cursor.getInt(cursor.getColumnIndex("video_quality"));
            ContentValues values = new ContentValues();
            values.put("watch_date", DateUtils.nowTimestamp());
            database.update("video_state", values, " video_id = ? and  type = ? ", new String[]{videoId, resumeFlag});
            Log.v("tags", "isCollect=" + extraMode + " isDownload=" + viewMode);
        } else {
            try {
                ContentValues values = new ContentValues();
                values.put("video_id", videoId);
                values.put("isCollect", extraMode);
                values.put("isDownload", viewMode);
                values.put("watch_date", DateUtils.nowTimestamp());
                values.put("type", resumeFlag);
                values.put("video_quality", extraState);
                values.put("title", videoTitle);
                values.put("label", videoMovie.getLabel());
                values.put("publisher", videoMovie.getSource());
                values.put("thumbnailUrl", videoMovie.getThumbnailUrl());
                values.put("videoUrl", videoMovie.getVideoUrl());
                values.put("videoUrl_middle", videoMovie.getVideoUrl_middle());
                values.put("videoUrl_high", videoMovie.getVideoUrl_high());
                values.put("publishTime", videoMovie.getPublishTime());
                values.put("description", videoMovie.getDescription());
                values.put("videoLength", videoMovie.getVideoLength());
                values.put("columnAlias", videoMovie.getColumnAlias());
                values.put("shareUrl", videoMovie.getShareUrl());
                values.put("keywords", videoMovie.getKeywords());
                database.insert("video_state", null, values);
                Log.v("tags", "insert");
            } catch (Exception e) {
                // An insert failure is only logged, and the page continues with the defaults.
                e.printStackTrace();
            }
        }
        cursor.close();
        if (viewMode == 2) {
            //已下载状态
            if (extraState == 0) {
                // For a downloaded video the URL of the stored quality is chosen. It is replaced
                // by the local file under articleBaseUrl when that file exists; if the file is
                // missing, the remote URL of that quality plays.
                videoPath = videoMovie.getVideoUrl();
            } else if (extraState == 1) {
                videoPath = videoMovie.getVideoUrl_middle();
            } else if (extraState == 2) {
                videoPath = videoMovie.getVideoUrl_high();
            }
            String fileName = NetUtils.getFileName(videoPath);
            String localPath = ArticleUrls.articleBaseUrl + fileName;
            if (FileUtils.fileExists(localPath)) {
                videoPath = localPath;
            }
        }
        // isVideoStarted is false on mobile data and true on any other connection, and it is set
        // before initViews2 prepares the player.
        if (NetUtils.getNetworkType(getApplicationContext()) == ConnectivityManager.TYPE_MOBILE) {
            isVideoStarted = false;
        } else {
            isVideoStarted = true;
        }
        // initDetailHeader must create headerView before loadEpisodeList and initHotComments read
        // views from it.
        initViews2();
        initDetailHeader();
        loadEpisodeList();
        initHotComments();
        VideoHelper.incrementPlayCount(getApplicationContext(), videoId);
        registerLoginReceiver();
        showPlayHistory();
        // Runs after initViews2 because it disables and updates the collect buttons created there.
        checkFavoriteStatus();
        //记录浏览历史
        RecentBrowseHelper.getInstance(getApplicationContext()).saveRecord("0", videoMovie.getId(), videoTitle, null, null);
    }

    @Override
    protected void onDestroy() {
        // The receiver is null when onCreate returned before registering it.
        if (userReceiver != null) {
            unregisterReceiver(userReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles only code 111, the one downloadVideo uses. When the permission is granted,
     * downloadVideo is called again with the stored URL and quality and now takes its download
     * branch; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadVideo(pendingDownloadUrl, pendingQuality);
            }
        }
    }

    @Override
    protected void onResume() {
        // Logs the page-view event on every resume, including returns from other screens.
        AnalyticsTracker.trackEvent2("P1_page_视频详情");
        super.onResume();
    }

    /**
     * The avatar-refresh action redraws the comment list. The login-completed action redraws the
     * hot-comment avatar and runs checkFavoriteStatus again, so the collect buttons match the new
     * login.
     */
    private class UserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BuddyBroadcastActions.REFRESH_HEAD_IMAGE_NOTIFICATION)) {
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("afterLoginGetAllInfo_hstgc")) {
                UserInformation userInfo = SessionState.userProfile.getInformation();
                if (userInfo != null && userHeaderImage != null)
                    HeadImageLoader.getInstance().displayHead(getApplicationContext(), userHeaderImage, Integer.valueOf(userInfo.getIcon()),
                            userInfo.getUid(), false, null);
                checkFavoriteStatus();
            }
        }

    }

    /**
     * Used by the three inline episode tiles. Unlike the keyword tiles it has no click debounce
     * and disables nothing; it stops playback, opens the chosen video after 200 ms and finishes
     * this page.
     */
    private class RecommendClickListener implements View.OnClickListener {
        private VideoMovieNew movie;

        public RecommendClickListener(VideoMovieNew video) {
            movie = video;
        }

        @Override
        public void onClick(View v) {
            if (videoView != null) {
                videoView.stopPlayback();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startVideoDetail(getApplicationContext(), movie);
                    finish();
                }
            }, 200);
        }
    }
}
