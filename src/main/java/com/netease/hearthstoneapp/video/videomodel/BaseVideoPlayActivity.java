/*
 * Plays video in a Vitamio VideoView with custom controls and lays danmaku built from chat room
 * messages over it. A handler message that reschedules itself refreshes the seek bar and the time
 * text once a second. Seek bar drags, scroll gestures and pausing stop that loop and later restart
 * it. Full screen is entered by requesting landscape orientation, and onConfigurationChanged then
 * switches window flags and controls; an orientation listener, enabled once the player is
 * prepared, does the same from device tilt. Touch gestures seek horizontally and, in full screen,
 * change volume on the right and brightness on the left; a seek is applied when the finger lifts.
 * The watch position is saved to preferences on pause and offered back by showPlayHistory, chat
 * batches are parsed on an AsyncTask into danmaku, and initPlayer must run before the first
 * onPause, which uses the video view unguarded.
 */
package com.netease.hearthstoneapp.video.videomodel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.account.SessionState;
import app.chatroom.callback.ChatRoomEnterCallback;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.util2.FileUtils;
import app.util2.NetUtils;
import app.util2.PrefStore;
import app.util2.ResourceUtils;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.ViewUtils;
import app.config.ArticleUrls;

import com.google.gson.Gson;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.tempimsys.IMSessionHolder;
import com.netease.hearthstoneapp.video.tempimsys.account.ChatRoomManager;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import e.a.a.c.f_2;
import e.a.a.d.a.c_2;
import e.a.a.d.b.a_2;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.VideoView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.b_2;
import master.flame.danmaku.danmaku.model.android.d_2;
import master.flame.danmaku.danmaku.model.android.i;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.view.VerticalSeekBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base activity for video playback: player controls, gestures, play history and danmaku.
 */
public class BaseVideoPlayActivity extends NeActivity implements View.OnClickListener{

	/**
	 * Buffer size for paths starting with "http", 512 × 1024; setVideoSource gives any other path
	 * a buffer size of 0.
	 */
	public final int bufferSizeLarge = 524288;
	/**
	 * loadDanmakuData sends this once a signed-in user or a held guest account is ready;
	 * progressHandler then enters the chat room.
	 */
	protected final int msgStateLodingFinish = 1;
	protected final int msgProgress = 2;

	/**
	 * Chat room id, set by setSessionId; onPause and releaseResources exit the room with it.
	 */
	private String sessionId = "";
	private a_2 danmakuParser;
	private DanmakuContext danmakuContext;
	/**
	 * Passed to danmakuContext.x together with a new i in initDanmaku; both callbacks are empty.
	 */
	private b_2.a_2 danmakuListener = new b_2.a_2() {
		@Override
		public void a(c_2 danmaku, boolean flag) {
		}

		@Override
		public void b(c_2 danmaku) {
		}
	};
	/**
	 * Assigned only in initDanmaku, before danmakuView is looked up, so code that runs only while
	 * danmakuView is non-null can use it.
	 */
	private ChatRoomManager imsysManager;
	protected String videoId;
	private ChatRoomEnterCallback danmakuRecorder;
	/**
	 * True once playback has been started by the play button or the mobile-data dialog;
	 * setVideoSource loads a path only when this is true or viewMode is 2.
	 */
	protected boolean isVideoStarted;
	protected LinearLayout controlLayout,controlTimeLayout;
	protected RelativeLayout topLayout;

	protected LinearLayout titleLayoutRight;
	/**
	 * Null until initDanmaku finds the view, and set back to null by releaseResources, so that
	 * method's body runs at most once per view.
	 */
	protected f_2 danmakuView;
	protected String videoPath;
	protected VideoView videoView;
	/**
	 * Set by the full-screen button, exitFullScreen and onConfigurationChanged; it picks the seek
	 * rate in calcSeekStep, allows the volume and brightness gestures, and removes the loading
	 * background.
	 */
	protected boolean isFullScreen;
	protected boolean isPlaying;
	/**
	 * While true, onTouchEvent ignores gestures, the full-screen button does nothing and
	 * toggleControls only flips the lock button.
	 */
	private boolean isLocked;
	private boolean isAutoRotateOn;
	protected ImageButton playPauseButton,screenButton;
	protected TextView lockScreenButton,backFullscreenButton,danmakuToggleButton;
	private TextView startTimeText, endTimeText;
	protected SeekBar seekBar;
	/**
	 * Seek bar range, set to 1000 in initViews; positions map as position * 1000 / videoDuration.
	 */
	private int progressMax;
	/**
	 * Milliseconds, read in onPrepared; while it is 0 the seek gesture cannot start and
	 * updateProgress leaves the seek bar alone.
	 */
	private long videoDuration = 0;

	protected TextView qualityButton;
	protected RadioGroup qualityRadioGroup;
	protected LinearLayout loadingLayout;
	protected ImageView loadingImage;
	protected RelativeLayout loadFailedLayout;
	protected RadioButton highQualityRadio, middleQualityRadio, lowQualityRadio;
	protected TextView loadFailedText, loadFailedTextBelow;
	protected ImageButton volumeButton;
	private SeekBar volumeSeekBar;
	private AudioManager audioManager;
	/**
	 * Stays -1 until the stream volume is first read (onDown or the volume button); the volume
	 * seek bar ignores changes until then.
	 */
	private int currentVolume = -1;
	private int maxVolume;
	protected PopupWindow volumePopup, qualityPopup;
	/**
	 * In dp; onClick also uses it to place the quality popup above its button.
	 */
	private int qualityPopupHeight;
	private int popupAnimStyle;
	/**
	 * The popups are toggled by these flags, so hidePopups must clear them whenever it dismisses
	 * the popups.
	 */
	protected boolean isVolumePopupShowing;
	protected boolean isQualityPopupShowing;
	private Activity activity;
	private OrientationEventListener orientationListener;
	private PlaybackCallback playbackCallback;
	/**
	 * When false, the orientation listener is never enabled, neither in onPrepared nor on unlock.
	 */
	protected boolean isOrientationEnabled = true;
	/**
	 * Checked by the seek gesture and by onResume, which then starts playback instead of seeking
	 * to savedSeekTime.
	 */
	private boolean seekDisabled;
	/**
	 * The preference key is this prefix plus videoId; a stored "-1" means there is no position to
	 * offer.
	 */
	private final String historyKeyPrefix = "video_current_position_flag";
	private LinearLayout historyLayout;
	private TextView historyCloseButton, historyText, historyPlayButton;
	/**
	 * Holds only the newest task, so releaseResources can cancel only that one.
	 */
	private MessageParseTask messageParseTask;
	private ChatMessageListener chatMessageListener;
	/**
	 * Gets each raw chat batch right after its MessageParseTask has been started.
	 */
	protected interface ChatMessageListener {

		void onChatMessages(List<ChatRoomMessage> messages);
	}

	private RelativeLayout volumeGestureLayout, brightGestureLayout, progressGestureLayout;
	private TextView progressTimeText, volumePercentText, brightPercentText;
	private ImageView progressIcon, volumeIcon, brightIcon;
	private GestureDetector gestureDetector;
	/**
	 * Measured after layout in initPlayer and after each configuration change; the width divides
	 * the seek step and splits the screen into gesture regions.
	 */
	private int videoWidth, videoHeight;

	// minimum horizontal scroll, in dp, that moves the progress gesture
	private final float gestureThresholdDp = 0.5f;
	// minimum vertical scroll, in dp, that changes the volume
	private final float scrollStepDp = 1.0f;
	// minimum vertical scroll, in dp, that changes the brightness
	private final float scrollStepDpFine = 1.0f;
	/**
	 * Set by onDown and cleared at the end of every onScroll, so only the first scroll event of a
	 * touch picks the gesture mode.
	 */
	private boolean isGestureActive = false;

	private int gestureMode = 0; // 1: progress, 2: volume, 3: brightness
	/**
	 * endGesture compares with gestureProgressType; onScroll uses the literal values 1 to 3.
	 */
	private final int gestureProgressType = 1;
	private final int gestureVolumeType = 2;
	private final int gestureBrightType = 3;
	/**
	 * Starts at the current position in onDown, is moved by each horizontal scroll, is clamped to
	 * 0..videoDuration, and endGesture seeks to it.
	 */
	private long seekTarget = 0;
	/**
	 * Bound to the main looper, so the message sent from loadDanmakuData's worker thread is
	 * handled on the UI thread.
	 */
	protected Handler progressHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each handled msgProgress schedules the next one a second later. A second msgProgress
			// sent while one is queued would therefore run two chains, so callers remove pending
			// ones before sending. msgStateLodingFinish enters the chat room.
			if(msg.what == msgProgress) {
				updateProgress();
				msg = obtainMessage(msgProgress);
				sendMessageDelayed(msg, 1000);
			} else if (msg.what == msgStateLodingFinish && imsysManager != null) {
				// the account is ready: a signed-in user enters the room with its own IM login,
				// a guest logs in with the held guest account (relogin keeps it from being released)
				if (SessionState.loginInfo.isLoggedIn()) {
					imsysManager.enterRoomChecked(sessionId, danmakuRecorder);
				} else {
					imsysManager.relogin(IMSessionHolder.currentBean, sessionId, danmakuRecorder);
				}
			}
		}
	};

	/**
	 * onResume shows the mobile-data dialog only while this is true and the video has not started;
	 * both dialog buttons clear it.
	 */
	protected boolean isFirstPlay = true;
	/**
	 * The orientation the listener last requested, so setRequestedOrientation is only called when
	 * the tilt range changes.
	 */
	private boolean isLandscape = false;
	/**
	 * 0 and 1 take the mobile-data dialog path in onResume; 2 lets setVideoSource load without
	 * isVideoStarted, prefers a cached local file in startPlayback, and makes play/pause toggle
	 * directly.
	 */
	protected int viewMode = 0;
	protected int extraMode = 0;
	protected int extraState = 0;
	/**
	 * startPlayback seeks to the given position only when this equals "0"; with null or any other
	 * value it does not seek.
	 */
	protected String resumeFlag;
	private long timestamp = 0;
	/**
	 * Position taken in onPause; onResume seeks back to it when it is non-zero and seeking is
	 * allowed.
	 */
	private long savedSeekTime = 0;
	/**
	 * Window brightness from 0.01 to 1 while a gesture runs; onDown reloads it, starting from -1.
	 */
	private float screenBrightness = -1;

	/*
	 * Parses incoming chat room messages into danmaku
	 */
	private Observer<List<ChatRoomMessage>> chatMessageObserver = new Observer<List<ChatRoomMessage>>(){

		@Override
		public void onEvent(List<ChatRoomMessage> messages) {

			if (messages != null) {
				messageParseTask = new MessageParseTask(messages);
				messageParseTask.execute("");
				if(chatMessageListener != null) {
					chatMessageListener.onChatMessages(messages);
				}
			}
		}
	};

	/**
	 * Empty hooks run by toggleControls, hideOverlay and the lock button after the controls are
	 * shown or hidden; subclasses may override them.
	 */
	protected void onControlsShown() {
	}
	protected void onControlsHidden() {
	}
	/**
	 * Live player position in milliseconds; saveWatchPosition reads it.
	 */
	protected long getPlayPosition() {
		return videoView.getCurrentPosition();
	}
	/**
	 * Value cached in onPrepared, 0 before the first prepare.
	 */
	protected long getVideoDuration() {
		return videoDuration;
	}
	/**
	 * Restarts playback from path. setVideoSource only loads the path when the video was started
	 * or viewMode is 2; otherwise this call just sets the buffer size and shows the loading
	 * spinner. The retry tap on the failure layout calls this with the current position.
	 */
	protected void startPlayback(String path, long position) {
		String videoFileName = NetUtils.getFileName(path);
		// Cache path is articleDirectory plus the file name taken from the URL.
		String videoFilePath = ArticleUrls.articleDirectory + videoFileName;
		// prefer the locally cached file when it exists
		if(viewMode == 2 && FileUtils.fileExists(videoFilePath)) {
			path = videoFilePath;
		}
		// Stops the current stream before the new source is set, so both are never loaded at once.
		videoView.stopPlayback();
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.VISIBLE);
		loadingImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
    			R.anim.loading_animation));  
		// In full screen the spinner sits over the video with no background; in portrait it gets
		// the detail background.
		if(isFullScreen) {
			loadingLayout.setBackgroundDrawable(null);
		} else {
			loadingLayout.setBackgroundResource(R.drawable.bg_video_detail_videobg);
		}
		 
		setVideoSource(path);
		// Recorded after the local-file swap, so a later retry reuses the path that was really
		// loaded.
		videoPath = path;
		if(resumeFlag != null) {
			if(resumeFlag.equals("0")) {
				videoView.seekTo(position);
			}
		}
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public void setDanmakuRecorder(ChatRoomEnterCallback danmakuRecorder) {
		this.danmakuRecorder = danmakuRecorder;
	}
	/**
	 * Affects the scroll gesture and onResume.
	 */
	public void setSeekDisabled(boolean seekDisabled) {
		this.seekDisabled = seekDisabled;
	}
	public void setPlaybackCallback(PlaybackCallback callback) {
		playbackCallback = callback;
	}
	/**
	 * Takes dp; qualityPopup only exists after initViews, so this must be called after initPlayer.
	 */
	protected void setQualityPopupHeight(int height) {
		qualityPopup.setHeight(ViewUtils.dpToPx(height));
		qualityPopupHeight = height;
	}
	/**
	 * onPlayPrompted fires in onResume right after the mobile-data dialog is shown.
	 */
	public interface PlaybackCallback {

		public void onPlayPrompted();
	}
	/**
	 * Fed by onTouchEvent and built in initGestureViews once a video is prepared. onDown takes a
	 * snapshot of position, volume and brightness, onScroll picks the mode and applies changes,
	 * and endGesture on ACTION_UP applies a pending seek.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Returning false keeps the detector from reporting the up event as handled, so
			// onTouchEvent goes on to endGesture.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// The detector can pass a null start event, for example when the down event was not
			// delivered to it.
			if(e1 == null || e2 == null)return false;
			Float currX		= e1.getX();
			
			if(currX == null){
				return false;
			}
			
			if(isGestureActive) {
				// the first scroll of a gesture decides its mode
				if(Math.abs(distanceX) >= Math.abs(distanceY) && videoDuration != 0) {
					if(!seekDisabled) {
						progressGestureLayout.setVisibility(View.VISIBLE);
						// Stops the once-a-second update so it does not move the seek bar away
						// from the dragged target; endGesture restarts it.
						progressHandler.removeMessages(msgProgress);
						volumeGestureLayout.setVisibility(View.GONE);
						brightGestureLayout.setVisibility(View.GONE);
						gestureMode = 1;
					}
				} else {
					// Vertical modes exist only in full screen. With videoWidth 1920, a touch
					// starting right of 1152 changes volume, left of 768 changes brightness, and
					// the middle fifth does nothing.
					if(isFullScreen) {
						if(currX > (double)videoWidth*30/50) {// right part of the view: volume
							volumeGestureLayout.setVisibility(View.VISIBLE);
							brightGestureLayout.setVisibility(View.GONE);
							progressGestureLayout.setVisibility(View.GONE);
							gestureMode = 2;
						} else if(currX < (double)videoWidth*20/50 ){// left part of the view: brightness
							brightGestureLayout.setVisibility(View.VISIBLE);
							volumeGestureLayout.setVisibility(View.GONE);
							progressGestureLayout.setVisibility(View.GONE);
							gestureMode = 3;
						}
					}
				}
			}
			// Each scroll in progress mode keeps the controls visible and moves seekTarget; the
			// seek itself waits for endGesture.
			if(gestureMode == 1) {
				if(!seekDisabled && Math.abs(distanceX) > Math.abs(distanceY) && 0 != videoDuration) {
					if(controlLayout.getVisibility() != View.VISIBLE) {
						controlLayout.setVisibility(View.VISIBLE);
					}
					if(isFullScreen) {
						if(topLayout.getVisibility() != View.VISIBLE) {
							topLayout.setVisibility(View.VISIBLE);
						}
					}
					// GestureDetector gives distance as previous minus current, so a positive
					// distanceX means the finger moved left, which rewinds.
					if(distanceX >= ViewUtils.dpToPx(gestureThresholdDp)) {
						progressIcon.setImageResource(R.drawable.movie_btn_rew);
						// With 900000 ms in full screen, a 16 px scroll on a 1920 px view gives 16
						// * 240000 / 1920 = 2000 ms.
						seekTarget -= calcSeekStep(videoDuration, distanceX, videoWidth);
						
					} else if(distanceX <= -ViewUtils.dpToPx(gestureThresholdDp)) {
						progressIcon.setImageResource(R.drawable.movie_btn_ff);
						seekTarget += calcSeekStep(videoDuration, distanceX, videoWidth);
					}
					if(seekTarget < 0) {
						seekTarget = 0;
					} else if(seekTarget > videoDuration) {
						seekTarget = videoDuration;
					}
					// Scales to the 0..1000 seek bar; 150000 of 600000 ms gives 250.
					int progress = (int)(seekTarget*progressMax/videoDuration);
					seekBar.setProgress(progress);
					// The seek target is coloured, followed by a slash and the total duration.
					progressTimeText.setText(Html.fromHtml(new StringBuilder()
							.append("<font color=\"#ef5ce3\">").append(StringUtils.generateTime(seekTarget)).append("</font>")
							.append("/").append(StringUtils.generateTime(videoDuration))
							.toString()));
					startTimeText.setText(StringUtils.generateTime(seekTarget));
				}
			} else if(gestureMode == 2) {
				if(Math.abs(distanceY) > Math.abs(distanceX)) {// scrolling up raises the volume, down lowers it
					// A positive distanceY means the finger moved up. Each scroll event moves the
					// volume by exactly one step, whatever its length, and stops at maxVolume.
					if(distanceY >= ViewUtils.dpToPx(scrollStepDp)) {
						if(currentVolume < maxVolume) {
							currentVolume++;
						}
						volumeIcon.setImageResource(R.drawable.souhu_player_volume);
						volumeButton.setBackgroundResource(R.drawable.movie_btn_vol_on_selector);
					} else if(distanceY <= -ViewUtils.dpToPx(scrollStepDp)) {
						if(currentVolume > 0) {
							currentVolume--;
							if(currentVolume == 0) {
								volumeIcon.setImageResource(R.drawable.souhu_player_silence);
								volumeButton.setBackgroundResource(R.drawable.movie_btn_vol_off_selector);
							}
						}
					}
					int percent = 0;
					// Integer percent; volume 7 of a maximum of 15 shows 46%.
					percent = (currentVolume * 100) / maxVolume;
					volumePercentText.setText(percent + "%");
					// Flag 0 sets the level without showing the system volume UI.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
				}
			} else if(gestureMode == 3) {
				// Each scroll event past the threshold moves brightness by 0.01; the clamp keeps
				// it within 0.01..1, so 0.5 becomes 0.51 after one upward event.
				if(Math.abs(distanceY) > Math.abs(distanceX)) {
					brightIcon.setImageResource(R.drawable.souhu_player_bright);
					if(distanceY >= ViewUtils.dpToPx(scrollStepDpFine)) {
						screenBrightness = screenBrightness + 0.01f;
					} else if(distanceY <= -ViewUtils.dpToPx(scrollStepDpFine)) {
						screenBrightness = screenBrightness - 0.01f;
					}
					if(screenBrightness > 1){
						screenBrightness = 1;
					}else if(screenBrightness < 0.01f){
						screenBrightness = 0.01f;
					}
					// Only this window's brightness changes; the system setting is left alone.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.screenBrightness = screenBrightness;
					getWindow().setAttributes(lp);
					brightPercentText.setText((int)(screenBrightness*100)+"%");
				}
			}
			// Later scroll events of the same touch keep the mode chosen above.
			isGestureActive = false;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Resets the mode and takes a snapshot of position, volume and brightness, so each
			// gesture starts from the current values.
			gestureMode = 0;
			isGestureActive = true;
			seekTarget = videoView.getCurrentPosition();
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(currentVolume < 0) currentVolume = 0;
			screenBrightness = getWindow().getAttributes().screenBrightness;
			// A negative window brightness means the window follows the system value; 0.003921569
			// is 1/255, so a system level of 128 becomes about 0.502.
			if(screenBrightness < 0){
				// system brightness is 0..255
				screenBrightness = Float.valueOf(AppUtils.getScreenBrightness(getApplicationContext())) * 0.003921569f;
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

	}

	/**
	 * Computes how far a horizontal scroll seeks.
	 * @param duration	duration of the current video
	 * @param distanceX	scroll distance
	 * @param pixel		width of the player view
	 * @return	seek step in milliseconds
	 */
	private long calcSeekStep(long duration, float distanceX, int pixel) {
		// Seek in ms is |distanceX| * rate / view width, so a swipe across the whole width seeks
		// by the rate itself. Rates are 60000 and 120000 (portrait, full screen) up to 10 minutes,
		// 300000 and 600000 above 20 minutes, and 120000 and 240000 between, exactly 20 minutes
		// included. A duration of 0 or less gives 0.
		float absDistance = Math.abs(distanceX);
		long seekStep = 0;
		if(duration > 0) {
			float step;
			if(duration <= 600000) {// up to 10 minutes
				if(!isFullScreen) {
					step = absDistance * 60000f;
				} else {
					step = absDistance * 120000f;
				}
			} else if(duration > 1200000) {// longer than 20 minutes
				step = absDistance * (!isFullScreen ? 300000f : 600000f);
			} else {
				if(isFullScreen) {
					step = absDistance * 240000f;
				} else {
					step = absDistance * 120000f;
				}
			}
			// Truncated toward zero, so a very short scroll can seek by 0 ms.
			seekStep = (long)(step / pixel);
		}
		return seekStep;
	}

	@SuppressLint("InflateParams")
	private void initViews() {
			
		lockScreenButton = (TextView) findViewById(R.id.video_view_lock_screen_layout);
		lockScreenButton.setOnClickListener(this);
		controlLayout = (LinearLayout) findViewById(R.id.video_view_control_layout);
		topLayout = (RelativeLayout)findViewById(R.id.video_view_top_layout);
		titleLayoutRight = (LinearLayout) findViewById(R.id.video_title_layout_right2);
		backFullscreenButton = (TextView)findViewById(R.id.back_btn_video_detail_fullscreen);
		backFullscreenButton.setOnClickListener(this);
		
		playPauseButton = (ImageButton) findViewById(R.id.hero_play_pause);
		playPauseButton.setOnClickListener(this);
		screenButton = (ImageButton) findViewById(R.id.hero_play_screeen);
		screenButton.setOnClickListener(this);
		seekBar = (SeekBar) findViewById(R.id.hero_play_seekbar);
        // Set before setupProgressListener and before any position is scaled, so the divisions by
        // progressMax see 1000.
        progressMax = 1000;
		seekBar.setMax(progressMax);
		controlTimeLayout = (LinearLayout) findViewById(R.id.video_view_control_layout_time);
		startTimeText = (TextView) findViewById(R.id.hero_start_time);
		endTimeText = (TextView) findViewById(R.id.hero_end_time);
		setupProgressListener(seekBar);
		
		volumeButton = (ImageButton) findViewById(R.id.hero_play_vol);
		volumeButton.setOnClickListener(this);
		// volume popup
		popupAnimStyle = android.R.style.Animation;
		LayoutInflater mLayoutInflater = (LayoutInflater)getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View volumeLayout = mLayoutInflater.inflate(R.layout.video_vol_base, null, false); 
        // Fixed 144 dp tall and not focusable (last argument false).
        volumePopup = new PopupWindow(volumeLayout, LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(144), false);
        volumePopup.setBackgroundDrawable(null);
        volumePopup.setOutsideTouchable(true);
		volumeSeekBar = (VerticalSeekBar) volumeLayout.findViewById(R.id.hero_vol_seekbar);
		setupVolumeListener(volumeSeekBar);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Range 0..maxVolume, so the seek bar's progress equals the stream volume index.
		volumeSeekBar.setMax(maxVolume);
		// quality popup
		qualityButton = (TextView) findViewById(R.id.hero_play_quality);
		qualityButton.setOnClickListener(this);
		// Default 144 dp, which setQualityPopupHeight can change.
		qualityPopupHeight = 144;
		View qualityLayout = mLayoutInflater.inflate(R.layout.video_quality_base, null, false);
		qualityPopup = new PopupWindow(qualityLayout, LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(qualityPopupHeight), false);
		qualityPopup.setBackgroundDrawable(null);
		qualityPopup.setOutsideTouchable(true);
		qualityRadioGroup = (RadioGroup) qualityLayout.findViewById(R.id.menu_video_quality_radiogroup);
		highQualityRadio = (RadioButton) qualityLayout.findViewById(R.id.videoView_quality_high);
		middleQualityRadio = (RadioButton) qualityLayout.findViewById(R.id.videoView_quality_middle);
		lowQualityRadio = (RadioButton) qualityLayout.findViewById(R.id.videoView_quality_low);
		// loading layout
		loadingLayout = (LinearLayout) findViewById(R.id.video_detail_ll_loading);
		loadingImage = (ImageView) findViewById(R.id.video_detail_loading);
		// The spinner shows only when playback has already been started; otherwise it stays hidden
		// until playback begins.
		if(!isVideoStarted) {
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
		}else{
			Animation mAnimation = AnimationUtils.loadAnimation(this,  R.anim.loading_animation);
			loadingImage.startAnimation(mAnimation);
			
		}
		// loading failed layout, tap to retry
		loadFailedLayout = (RelativeLayout) findViewById(R.id.add_loadingfailed);
		// Retry restarts the current path from the current position through startPlayback.
		loadFailedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView != null) {
					long position = videoView.getCurrentPosition();
					startPlayback(videoPath, position);
				}
			}
		});
	    loadFailedLayout.setVisibility(View.GONE);
		loadFailedText = (TextView) findViewById(R.id.add_loading_failed_text1);
		loadFailedTextBelow = (TextView) findViewById(R.id.add_loading_failed_text_below);
	}
	
	/**
	 * Runs on every onPrepared and creates a new detector each time; layouts without
	 * gesture_root_layout leave gestureDetector null, so onTouchEvent handles no gestures.
	 */
	private void initGestureViews() {
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.gesture_root_layout);
		if(rootLayout != null) {
			volumeGestureLayout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
			brightGestureLayout = (RelativeLayout) findViewById(R.id.gesture_bright_layout);
			progressGestureLayout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);
			progressTimeText = (TextView) findViewById(R.id.geture_tv_progress_time);
			volumePercentText = (TextView) findViewById(R.id.geture_tv_volume_percentage);
			brightPercentText = (TextView) findViewById(R.id.geture_tv_bright_percentage);
			progressIcon = (ImageView) findViewById(R.id.gesture_iv_progress);
			volumeIcon = (ImageView) findViewById(R.id.gesture_iv_player_volume);
			brightIcon = (ImageView) findViewById(R.id.gesture_iv_player_bright);
			gestureDetector = new GestureDetector(this,new GestureListener());
			gestureDetector.setIsLongpressEnabled(true);
		}
	}

	private void initHistoryViews() {
		historyLayout = (LinearLayout) findViewById(R.id.video_play_previous_position_layout);
		historyCloseButton = (TextView) findViewById(R.id.video_play_previous_position_close);
		historyText = (TextView) findViewById(R.id.video_play_previous_position_history);
		historyPlayButton = (TextView) findViewById(R.id.video_play_previous_position_tv);
	}
	/**
	 * Runs when the video view reports a controller show and on configuration change. Locked:
	 * keeps the controls hidden and flips the lock button. Unlocked: shows the lock button in full
	 * screen and shows the controls.
	 */
	private void toggleControls() {
		if(activity != null && !activity.isFinishing()) {
			if(isLocked) {
				hideControlLayout();
				onControlsHidden();
				if(lockScreenButton.getVisibility() == View.VISIBLE){
					lockScreenButton.setVisibility(View.GONE);
				}else {
					lockScreenButton.setVisibility(View.VISIBLE);
				}
			} else {
				if(isFullScreen) {
					lockScreenButton.setVisibility(View.VISIBLE);
				}
				showControlLayout();
				onControlsShown();
			}
		}
	}
	/**
	 * Dismisses both popups and clears their flags, so the next button press shows them again.
	 */
	private void hidePopups() {
		if(activity != null && !activity.isFinishing()) {
			qualityPopup.dismiss();
			isQualityPopupShowing = false;
			volumePopup.dismiss();
			isVolumePopupShowing = false;
		}
	}
	/**
	 * Wires the player callbacks that move the UI between loading, playing, completed and failed.
	 */
	private void setupPlayerListeners(final VideoView videoView) {
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.v("tags", "onPrepared");
				// Marks playing, enables the orientation listener, hides the loading and failure
				// views, and caches the duration that all seek math divides by.
				isPlaying = true;

				mp.setPlaybackSpeed(1.0f);
				if(isOrientationEnabled) {
					orientationListener.enable();
				}
				loadingLayout.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				loadingImage.setVisibility(View.GONE);
				loadFailedLayout.setVisibility(View.GONE);
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
				videoDuration = videoView.getDuration();
				endTimeText.setText(StringUtils.generateTime(videoDuration));
				// Gestures are set up only here, so no gesture works before a video has been
				// prepared.
				initGestureViews();
			}
			
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlaying = false;
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_play_selector);
				// Playback ending in full screen returns to portrait.
				if (isFullScreen) {
					exitFullScreen();
				}
			}
		});
		
		videoView.setOnVideoHideListener(new VideoView.OnVideoHideListener() {
			@Override
			public void onVideoHide() {
				hidePopups();
				hideOverlay();
			}
		});
		
		videoView.setOnMyMediaControllerShowListener(new VideoView.OnMyMediaControllerShowListener() {
			@Override
			public void onMyMediaControllerShow() {
				toggleControls();
			}
		});
		
		videoView.setOnMyMediaControllerHideListener(new VideoView.OnMyMediaControllerHideListener() {
			@Override
			public void onMyMediaControllerHide() {
				hideOverlay();
			}
			
		});
		
		// Shows the tap-to-retry layout; returning true reports the error as handled.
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
		
		videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
			}
		});

	}

	/**
	 * Creates the danmaku parser; without a stream it yields an empty parser.
	 * 
	 * @param stream
	 * @return
	 */
	private a_2 createDanmakuParser(InputStream stream) {
		// initDanmaku calls this with null, which returns an anonymous a_2 whose f() builds a new
		// d_2.
		if (stream == null) {
			return new a_2() {
				
				@Override
				protected d_2 f() {
					return new d_2();
				}
			};
		}
		master.flame.danmaku.danmaku.loader.a_2 loader = master.flame.danmaku.danmaku.loader.b.c_2.a(master.flame.danmaku.danmaku.loader.b.c_2.a);
		// If the stream holds bad data, the exception is only printed and a parser is still built
		// from loader.b().
		try {
			loader.a(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		a_2 parser = new e.a.a.d.b.c.a_2();
		parser.e(loader.b());
		return parser;
	}
	/**
	 * Returns early unless danmakuView exists, m() is true and c() is false; otherwise it fills
	 * one new item from text, isMine, getCurrentTime() and the parser, and hands it to the view.
	 * MessageParseTask calls this from its background thread.
	 */
	protected void sendDanmaku(boolean isMine, String text){

		if (danmakuView == null || !danmakuView.m() || danmakuView.c()) {
			return;
		}
		c_2 danmaku = danmakuContext.B.b(1);
		if (danmaku == null) {
			return;
		}
		if (danmakuView != null) {
			danmaku.b = text;
			danmaku.l = 5;
			danmaku.m = 0;
			danmaku.v = isMine;
			danmaku.a = danmakuView.getCurrentTime() + 1000;
			danmaku.j = 25* (danmakuParser.b().a() - 0.6f);
			danmaku.e_4 = -1;
			danmakuView.a(danmaku);
		}
	}
	/**
	 * Finds the video view and controls, loads the path if it is set, attaches the controller
	 * layout and player listeners, then measures the view after layout.
	 */
	protected void initPlayer() {
		videoView = (VideoView) findViewById(R.id.surface_view);
		initViews();
		// With no path this returns before any listener or the layout measurement is set up, so
		// onPrepared never runs and videoWidth stays 0.
		if (videoPath == null || videoPath.isEmpty()) {
			Toaster.showText(getApplicationContext(),"\u89c6\u9891\u5730\u5740\u4e3a\u7a7a");
			return;
		}
		try {
			if(!TextHelper.isBlank(videoPath)){
				setVideoSource(videoPath);
			}
			videoView.setMyMediaController(controlLayout);
			setupPlayerListeners(videoView);
		} catch (Exception e) {
			loadFailedLayout.setVisibility(View.VISIBLE);
			Toaster.showText(getApplicationContext(),ResourceUtils.getString(getApplicationContext(), R.string.play_fail));
			e.printStackTrace();
		}

		videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removed on first call, so the size is read once per registration;
				// onConfigurationChanged registers another listener to re-measure.
				videoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				videoWidth = videoView.getWidth();
				videoHeight = videoView.getHeight();
			}
		});
	}

	/**
	 * Does nothing until initDanmaku has found a danmaku view. A guest without a held account
	 * fetches one on a new thread first; everyone else goes straight to entering the room through
	 * progressHandler.
	 */
	protected void loadDanmakuData(final Context context) {
		
		if (danmakuView != null) {
			if (danmakuView.m() && danmakuView.c()) {
				danmakuView.j();
			}
			if (!SessionState.loginInfo.isLoggedIn() && IMSessionHolder.currentBean == null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Written from the worker thread into shared static state that the handler
						// then reads on the UI thread.
						IMSessionHolder.currentBean = imsysManager.requestRandomAccount(context);
						progressHandler.sendEmptyMessage(msgStateLodingFinish);

					}
				}).start();
			} else {
				progressHandler.sendEmptyMessage(msgStateLodingFinish);
			}

		}
	}

	/**
	 * Hides the lock button and the controls together, unless the activity is finishing.
	 */
	protected void hideOverlay(){
		if(activity != null && !activity.isFinishing()){
			lockScreenButton.setVisibility(View.GONE);
			hideControlLayout();
			onControlsHidden();
		}
	}
	
	/**
	 * Called from onPause, and only acts once showPlayHistory has set historyLayout. Five minutes
	 * into a 30-minute video stores "300000"; 30 seconds in, or any video under ten minutes
	 * (including an unprepared one, whose duration is 0), stores "-1".
	 */
	private void saveWatchPosition() {
		if (historyLayout == null || videoView == null || videoId == null) {
			return;
		}
		
		String watchPositionKey = historyKeyPrefix + videoId;
		long currentPos = getPlayPosition();
		long durationSec = getVideoDuration();
		String keepValue;
		
		// only keep the position after the first minute of videos of at least ten minutes
		if (currentPos < 60000 || durationSec < 600000) {
			keepValue = "-1";
		}else{
			keepValue = String.valueOf(videoView.getCurrentPosition());
		}
		PrefStore.putString(watchPositionKey,keepValue);
	}
	
    /**
     * Reads the saved position for videoId and, unless it is "-1", shows a banner for five seconds
     * offering to jump there.
     */
    protected void showPlayHistory() {
    	initHistoryViews();
		if (historyLayout == null || videoView == null || videoId == null) {
			return;
		}

		String prefKey = historyKeyPrefix + videoId;
		
		String prefValue = PrefStore.getString(prefKey);
		if (prefValue.equals("-1")) {
			return;
		}
		
		AnalyticsTracker.trackOnce(getActivity(), "P1_view_\u8df3\u8f6c\u64ad\u653e");
		// Stored positions are at least 60000 ms, so the seek five seconds earlier stays positive:
		// 300000 becomes 295000.
		final long position = Long.valueOf(prefValue);

		historyLayout.setVisibility(View.VISIBLE);
		// Posted on progressHandler, so removing msgProgress messages does not cancel it.
		progressHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (historyLayout != null) {
					historyLayout.setVisibility(View.GONE);
				}
			}
		}, 5000);
		
		historyText.setText(ResourceUtils.getString(getApplicationContext(),R.string.menu_video_have_play_history, StringUtils.generateTime(position)));
		historyCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				historyLayout.setVisibility(View.GONE);
			}
		});
		historyPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				// When not yet playing, the path is loaded first so there is something to seek in.
				if(!isPlaying) {
					videoView.setVideoPath(videoPath);
				}
				// resume five seconds before the saved position
				videoView.seekTo(position - 5000);
				progressHandler.sendEmptyMessage(msgProgress);
				historyLayout.setVisibility(View.GONE);
				AnalyticsTracker.trackEvent2("P1_click_\u8df3\u8f6c\u64ad\u653e");
			}
			
		});
		
	}

	/**
	 * Remote paths get the large buffer and local ones 0; the path is only loaded when playback
	 * was started or viewMode is 2, otherwise togglePlayPause or the mobile-data dialog loads it
	 * later.
	 */
	protected void setVideoSource(String path) {
		if (path.startsWith("http")) {
			videoView.setBufferSize(bufferSizeLarge);
		} else {
			videoView.setBufferSize(0);
		}
		if(isVideoStarted) {
			videoView.setVideoPath(path);
		}else if(viewMode == 2) {
			videoView.setVideoPath(path);
		}
	}
	
	@Override
	public void onBackPressed() {
		// In full screen, back only returns to portrait; otherwise it releases danmaku and chat
		// resources and closes the activity.
		if (isFullScreen) {
			exitFullScreen();
		} else {
			releaseResources();
			finish();
			super.onBackPressed();
		}
	}
	/**
	 * Nulls danmakuView first so that a second call, from onDestroy after back, skips everything;
	 * it unregisters the observer, exits the room, schedules release of the held guest account and
	 * cancels the newest parse task.
	 */
	protected void releaseResources() {
		if (danmakuView != null) {
			danmakuView.release();
			danmakuView = null;
			imsysManager.observeMessages(false, chatMessageObserver);
    		ChatRoomManager.getInstance().exitRoom(sessionId);
			imsysManager.scheduleRelease(getApplicationContext(), IMSessionHolder.currentBean);
		 	if(messageParseTask != null) {
				messageParseTask.cancel(true);
			}

		}
		
	}
	@Override
	public void onClick(View v) {
		// One handler for all control buttons, chosen by view id.
		if (v.getId() == R.id.hero_play_pause) {
			togglePlayPause();
		} else if(v.getId() == R.id.back_btn_video_detail_fullscreen) {
			exitFullScreen();
		} else if(v.getId() == R.id.hero_play_screeen) {
			// The full-screen button does nothing while locked; entering full screen only requests
			// landscape, and onConfigurationChanged does the rest.
			if(!isLocked) {
				if(!isFullScreen) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					screenButton.setBackgroundResource(R.drawable.movie_btn_smallscreen_selector);
					isFullScreen = true;
				} else {
					exitFullScreen();
				}
			}
		} else if(v.getId() == R.id.hero_play_vol) {
			if(!isVolumePopupShowing) {
				// Reads the current stream volume each time the popup opens, so the seek bar
				// matches changes made elsewhere.
				volumePopup.setAnimationStyle(popupAnimStyle);
				volumePopup.showAsDropDown(volumeButton, ViewUtils.dpToPx(ViewUtils.dpToPx(0)), ViewUtils.dpToPx(-192.5f));
				currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				volumeSeekBar.setProgress(currentVolume);
				isVolumePopupShowing = true;
			} else {
				volumePopup.dismiss();
				isVolumePopupShowing = false;
			}
		} else if(v.getId() == R.id.hero_play_quality) {
			if(!isQualityPopupShowing) {
				qualityPopup.setAnimationStyle(popupAnimStyle);
				// Places the quality popup above its button; with the default 144 dp height the
				// offset is -192.5 dp, the same as the volume popup's.
				qualityPopup.showAsDropDown(qualityButton, ViewUtils.dpToPx(0), ViewUtils.dpToPx(-qualityPopupHeight - 48 - 0.5f));
				isQualityPopupShowing = true;
			} else {
				qualityPopup.dismiss();
				isQualityPopupShowing = false;
			}
		}else if( v.getId() == R.id.video_view_lock_screen_layout ) {
			// Unlocking re-enables the orientation listener (if allowed) and shows the controls;
			// locking disables it and hides them, so the screen neither rotates nor reacts to
			// touches.
			if(isLocked) {
				if(isOrientationEnabled) {
					orientationListener.enable();
				}
				if(!isFullScreen) {
					lockScreenButton.setVisibility(View.GONE);
					onControlsShown();
				}
				showControlLayout();
				lockScreenButton.setSelected(false);
			}else {
				if(isOrientationEnabled) {
					orientationListener.disable();
				}
				hideControlLayout();
				lockScreenButton.setSelected(true);
			}
			isLocked = !isLocked;
		}
	}

	/**
	 * Requests portrait; the portrait layout work is done in onConfigurationChanged.
	 */
	private void exitFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		screenButton.setBackgroundResource(R.drawable.movie_btn_fullscreen_selector);
		isFullScreen = false;
	}
	
	private void hideControlLayout() {
		if(activity != null && !activity.isFinishing()) {
			controlLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unless the activity is finishing, shows the controls, plus the top bar in full screen, then
	 * calls viewDelayedHide(3000) on the video view.
	 */
	private void showControlLayout() {
		if(activity != null && !activity.isFinishing()) {
			controlLayout.setVisibility(View.VISIBLE);
			if(isFullScreen) {
				topLayout.setVisibility(View.VISIBLE);
			}
			videoView.viewDelayedHide(3000);
		}
	}
	
	/**
	 * Three cases: started video, unstarted video in viewMode 2, and first start in other modes.
	 * Equal start and end time texts, such as both "05:00", mean playback ran to the end, so the
	 * seek bar resets and prepare() replays instead of start().
	 */
	private void togglePlayPause() {
		if(isVideoStarted) {
			if(isPlaying) {
				isPlaying = false;
				videoView.pause();
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_play_selector);
			} else {
				isPlaying = true;
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
				// restart from the beginning when playback had reached the end
				if(startTimeText.getText().toString().trim().equals(endTimeText.getText().toString().trim())) {
					seekBar.setProgress(0);
					videoView.prepare();
				} else {
					videoView.start();
				}
			}
		} else {
			if(viewMode == 2) {
				if(isPlaying) {
					isPlaying = false;
					videoView.pause();
					playPauseButton.setBackgroundResource(R.drawable.movie_btn_play_selector);
				} else {
					isPlaying = true;
					playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
					if(startTimeText.getText().toString().trim().equals(endTimeText.getText().toString().trim())) {
						seekBar.setProgress(0);
						videoView.prepare();
					}else {
						videoView.start();
					}
				}
			}else {
				// First start loads the path, starts the progress loop and hides the controls; if
				// isPlaying is already true nothing happens here.
				if(!isPlaying) {
					isVideoStarted = true;
					loadingLayout.setVisibility(View.VISIBLE);
					loadingImage.setVisibility(View.VISIBLE);
					loadingImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
			    			R.anim.loading_animation));  
					videoView.setVideoPath(videoPath);
					progressHandler.sendEmptyMessage(msgProgress);
					controlLayout.setVisibility(View.GONE);
					isPlaying = true;
					playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
				}
			}
		}
		videoView.viewDelayedHide(3000);
	}
	
	private void setupVolumeListener(SeekBar volSeekBar) {
		volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				// Skips changes while currentVolume is still -1.
				if(currentVolume != -1) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0 );
					// Reads the volume back after setting it and moves the seek bar to the value
					// read, so bar, field and icon all agree.
					currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					volumeSeekBar.setProgress(currentVolume);
					if(currentVolume == 0) {
						volumeButton.setBackgroundResource(R.drawable.movie_btn_vol_off_selector);
					}else {
						volumeButton.setBackgroundResource(R.drawable.movie_btn_vol_on_selector);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			}
		);
	}
	
	/**
	 * Dragging stops the progress loop; releasing seeks to videoDuration * progress / 1000, for
	 * example 250 of 600000 ms is 150000, and restarts the loop after a second.
	 */
	private void setupProgressListener(SeekBar seekBar) {
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				progressHandler.removeMessages(msgProgress);
				videoView.viewDelayedHide(3000);
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(progressMax != 0) {
					videoView.seekTo((videoDuration * seekBar.getProgress()) / progressMax);
					videoView.viewDelayedHide(3000);
					// Pending updates are removed first, so only one loop runs after the drag.
					progressHandler.removeMessages(msgProgress);
					progressHandler.sendEmptyMessageDelayed(msgProgress, 1000);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Changes made in code, such as updateProgress, are ignored so they don't rewrite
				// the time text.
				if(!fromUser) {
					return;
				}
				if(progressMax != 0) {
					String currentTime = StringUtils.generateTime(videoDuration * progress / progressMax);
					startTimeText.setText(currentTime);
				}
			}
		});
	}

	/**
	 * Runs once a second from progressHandler; it moves the seek bar only when the duration is
	 * known, and always updates the time text.
	 */
	private long updateProgress() {
		if (videoView == null) return 0;

		long position = videoView.getCurrentPosition();
		long duration = videoDuration;
		if (seekBar != null) {
            if (duration > 0) {
                long pos = progressMax * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = videoView.getBufferPercentage();
            // Buffer percent 0..100 times 10 fills the 0..1000 range, so 45% becomes 450.
            seekBar.setSecondaryProgress(percent * 10);
        }
		String currentTime = StringUtils.generateTime(position);
		startTimeText.setText(currentTime);
		return position;
	}
	
	/**
	 * On every tilt callback it re-reads the system auto-rotate setting and does nothing when it
	 * is off. 0..30 or 330 and above request portrait; 230..310 and 171..189 request landscape.
	 * Other angles, and -1 when the device lies flat, keep the current orientation.
	 */
	private void setupOrientationListener() {
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				isAutoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
				if (isAutoRotateOn) {
					if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
						if (isLandscape) {
							Log.v("tags", "\u7ad6\u5c4f");
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						isLandscape = false;
					} else if (((rotation >= 230) && (rotation <= 310))
							|| ((rotation > 170) && (rotation < 190))) {
						if (!isLandscape) {
							Log.v("tags", "\u6a2a\u5c4f");
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						isLandscape = true;
					}
				}
			}
		};
	}
	

	/*
	 * Asks whether to keep playing over a non-WIFI network
	 */
	private void showMobileDataDialog() {
		final AlertDialog mobileDataDialog = new AlertDialog.Builder(this).create();
		mobileDataDialog.setCanceledOnTouchOutside(false);
		mobileDataDialog.setCancelable(false);
		mobileDataDialog.show();
		Window window = mobileDataDialog.getWindow();
		window.setContentView(R.layout.base_prompt_dialog);
		window.setBackgroundDrawableResource(R.color.transparent);
		
		TextView title = (TextView) window.findViewById(R.id.mytalent_delete_dialog_title);
		title.setText("\u6e29\u99a8\u63d0\u793a");
		TextView content = (TextView) window.findViewById(R.id.mytalent_delete_dialog_content);
		content.setText("\u5f53\u524d\u7f51\u7edc\u4e3a\u975eWIFI\u73af\u5883\uff0c\u662f\u5426\u7ee7\u7eed\u89c2\u770b\uff1f");
		TextView confirmButton = (TextView) window.findViewById(R.id.mytalent_delete_dialog_confirm);
		confirmButton.setText("\u7ee7\u7eed");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue runs the same start steps as the first press of play and clears
				// isFirstPlay, so later resumes do not prompt again.
				isVideoStarted = true;
				loadingLayout.setVisibility(View.VISIBLE);
				loadingImage.setVisibility(View.VISIBLE);
				loadingImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
		    			R.anim.loading_animation));  
				videoView.setVideoPath(videoPath);
				isPlaying = true;
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_play_selector);
				progressHandler.sendEmptyMessage(msgProgress);
				isFirstPlay = false;
				mobileDataDialog.dismiss();
			}
		});
		
		TextView cancelButton = (TextView) window.findViewById(R.id.mytalent_delete_dialog_cancel);
		cancelButton.setText("\u505c\u6b62");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop leaves playback unstarted and shows the controls, so the play button can
				// start it later.
				isVideoStarted = false;
				isPlaying = false;
				controlLayout.setVisibility(View.VISIBLE);
				isFirstPlay = false;
				mobileDataDialog.dismiss();
			}
		});
	}

	public void setChatMessageListener(ChatMessageListener chatMessageListener) {
		this.chatMessageListener = chatMessageListener;
	}

	/**
	 * Gestures are ignored while locked or before initGestureViews has run; an up event the
	 * detector did not consume ends the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(gestureDetector != null && !isLocked) {
			if(gestureDetector.onTouchEvent(event)) {
				return true;
			}
			if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				endGesture();
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Seeks only when the touch was a progress gesture. It runs on every unconsumed up event, taps
	 * included, hiding the gesture overlays and restarting the progress loop, with any pending
	 * update removed first so only one loop runs.
	 */
	private void endGesture() {

		if(gestureMode == gestureProgressType) {
			videoView.seekTo(seekTarget);
		}

		gestureMode = 0;
		brightGestureLayout.setVisibility(View.GONE);
		volumeGestureLayout.setVisibility(View.GONE);
		progressGestureLayout.setVisibility(View.GONE);
		videoView.viewDelayedHide(3000);
		progressHandler.removeMessages(msgProgress);
		progressHandler.sendEmptyMessage(msgProgress);
		AppUtils.logDebug("endGesture");
	}

    /**
     * Sets imsysManager, configures danmakuContext through its chained setters, and sets up the
     * danmaku view if the layout has one. The callback's b() starts the view. The observer is
     * registered even when no danmaku view was found.
     */
    protected void initDanmaku() {
		imsysManager = ChatRoomManager.getInstance();
	    HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
	    // Both maps are keyed by 1 and passed to J and t on the context.
	    maxLinesPair.put(1, null);
	    HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
		overlappingEnablePair.put(1, true);
		
		danmakuView = (f_2) findViewById(R.id.sv_danmaku);
		
	    danmakuContext = DanmakuContext.e();
		danmakuContext.A(2,3.0f)
				.D(false)
					.O(1.2f)
						.N(1.2f)
				.x(new i(),danmakuListener)
				.J(maxLinesPair)
				.t(overlappingEnablePair);

		if(danmakuView != null) {
			danmakuView.s();
			danmakuParser = createDanmakuParser(null);
			danmakuView.setCallback(new e.a.a.c.c_2.d_2() {
				@Override
				public void b() {
					danmakuView.start();
				}

				@Override
				public void a() {
				}

				@Override
				public void c(c_2 itemBase) {
				}

				@Override
				public void d(e.a.a.d.a.e_2 state) {
				}
			});

			danmakuView.p(danmakuParser,danmakuContext);
			danmakuView.r(true);

		}
		danmakuToggleButton = (TextView) findViewById(R.id.btn_movie_danmaku);
		danmakuToggleButton.setVisibility(View.VISIBLE);
		danmakuToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle button's selected state records that danmaku were turned off;
				// onConfigurationChanged reads it so landscape does not show them again.
				if(danmakuView.isShown()) {
					danmakuView.s();
					danmakuView.setVisibility(View.GONE);
					danmakuToggleButton.setSelected(true);
				} else {
					danmakuView.show();
					danmakuView.setVisibility(View.VISIBLE);
					danmakuToggleButton.setSelected(false);
				}
			}
		});
		imsysManager.observeMessages(true, chatMessageObserver);

	}


	/**
	 * isFullScreen follows the real orientation here, whichever of the button or the tilt listener
	 * changed it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v("tags", "onConfigurationChanged");
		controlLayout.setVisibility(View.VISIBLE);
		toggleControls();
		videoView.viewDelayedHide(3000);
		// Landscape sets full-screen window flags, shows the top bar and the volume and quality
		// buttons, and shows danmaku unless the toggle turned them off.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			AnalyticsTracker.trackEvent2("\u5168\u5c4f\u64ad\u653e\u6b21\u6570");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			topLayout.setVisibility(View.VISIBLE);
			screenButton.setBackgroundResource(R.drawable.movie_btn_smallscreen_selector);
			isFullScreen = true;
			videoView.setIsFullScreen(true);
			videoView.setVideoLayout(1, 0);
			volumeButton.setVisibility(View.VISIBLE);
			qualityButton.setVisibility(View.VISIBLE);
			hidePopups();
			if (danmakuView != null && !danmakuToggleButton.isSelected()) {
				danmakuView.setVisibility(View.VISIBLE);
				danmakuView.show();
			}
		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait restores the window flags, hides the extra buttons and always hides
			// danmaku; the lock button stays visible only while locked.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			topLayout.setVisibility(View.GONE);
			screenButton.setBackgroundResource(R.drawable.movie_btn_fullscreen_selector);
			isFullScreen = false;
			videoView.setIsFullScreen(false);
			videoView.setVideoLayout(1, 0);
			volumeButton.setVisibility(View.GONE);
			qualityButton.setVisibility(View.GONE);
			hidePopups();
			if (danmakuView != null) {
				danmakuView.setVisibility(View.GONE);
				danmakuView.s();
			}
			if(isLocked){
				lockScreenButton.setVisibility(View.VISIBLE);
			}else {
				lockScreenButton.setVisibility(View.GONE);
			}
		}
		// Re-measures the view after the new layout, because the gesture regions and seek step
		// depend on the width.
		videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				videoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				videoWidth = videoView.getWidth();
				videoHeight = videoView.getHeight();
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also sets activity, which the control and popup methods check before touching views, and
		// creates the orientation listener, which stays disabled until onPrepared or unlock.
		Vitamio.isInitialized(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity = this;
		setupOrientationListener();
	}

	@Override
	protected void onDestroy() {
		// Errors while stopping are swallowed so the rest of the teardown still runs.
		try {
			if (videoView !=null ) {
				videoView.stopPlayback();
			}
		} catch (Exception e) {
		}
		progressHandler.removeMessages(msgProgress);
		if(orientationListener != null) {
			orientationListener.disable();
		}
		releaseResources();
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		// Saves the position before pausing; savedSeekTime is what onResume seeks back to.
		saveWatchPosition();
		videoView.pause();
		savedSeekTime = videoView.getCurrentPosition();
		playPauseButton.setBackgroundResource(R.drawable.movie_btn_play_selector);
		progressHandler.removeMessages(msgProgress);
		if (danmakuView != null) {
			if (danmakuView.m()) {
				danmakuView.pause();
			}
			// The room is exited on every pause; re-entering needs another msgStateLodingFinish
			// through loadDanmakuData.
			ChatRoomManager.getInstance().exitRoom(sessionId);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// In viewModes 0 and 1, a video that was playing resumes and the progress loop restarts,
		// and an unstarted first play shows the mobile-data prompt; other modes resume the same
		// way with no prompt.
		if (viewMode == 0 || viewMode == 1) {
			if (isVideoStarted) {
				if (isPlaying) {
					if(!seekDisabled && savedSeekTime != 0) {
						videoView.seekTo(savedSeekTime);
					}else {
						videoView.start();
					}
					playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
				}
				progressHandler.sendEmptyMessage(msgProgress);
			} else {
				if (isFirstPlay) {
					showMobileDataDialog();
					if(playbackCallback != null) {
						playbackCallback.onPlayPrompted();
					}
				}
			}
		} else {
			if (isPlaying) {
				if(!seekDisabled && savedSeekTime != 0) {
					videoView.seekTo(savedSeekTime);
				}else {
					videoView.start();
				}
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
			}
			progressHandler.sendEmptyMessage(msgProgress);
		}
		super.onResume();
	}
	/**
	 * For each message it turns the remote extension map into JSON through Gson, reads the
	 * "msg_list" string as a JSON array and collects each entry's "cnt", then sends each text as a
	 * danmaku from the background thread.
	 */
	private class MessageParseTask extends AsyncTask<String, Integer, String> {
		
		private Gson gson;
		private List<ChatRoomMessage> chatMessages;
		public MessageParseTask(List<ChatRoomMessage> messages) {
			this.chatMessages = messages;

		}

		@Override
		protected String doInBackground(String... params) {

			List<String> danmakuTextList = new ArrayList<>();
			for (ChatRoomMessage message : chatMessages) {
				if (message == null){
					continue ;
				}
				try {
					Map<String, Object> map = message.getRemoteExtension();
					if (map == null){
						continue;
					}
					gson = new Gson();
					String mapString = gson.toJson(map);
					JSONObject remoteExt = new JSONObject(mapString);
					String msgList = remoteExt.optString("msg_list");
					Log.v("tags","msg_list=" + msgList.toString());
					JSONArray msgLisJSonArray = new JSONArray(msgList);
					for(int i = 0; i < msgLisJSonArray.length(); i++){
						// An element that is not an object throws here; the catch skips the rest
						// of that message, but texts already collected from it are kept.
						JSONObject obj = (JSONObject) msgLisJSonArray.opt(i);
						String item = obj.optString("name");
						String cnt = obj.optString("cnt");
						danmakuTextList.add(cnt);
						Log.v("tags",item + "\uff1a" + cnt);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The division runs only inside the loop, so an empty list never divides by zero; it
			// is integer division, so 4 texts give 75 and more than 300 give 0.
			int size = danmakuTextList.size();
			// spread the batch over about 300 ms
			for (String content : danmakuTextList) {
				sendDanmaku(false, content);

				e.a.a.d.d.d_2.a(300/size);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Drops the batch and the Gson instance once the task is done.
			chatMessages = null;
			gson = null;
		}
	}

}
