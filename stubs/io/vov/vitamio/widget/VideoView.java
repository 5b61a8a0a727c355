// Stand-in for the Vitamio VideoView (as customised by the app): a SurfaceView that draws nothing
// and drives the stand-in MediaPlayer. setVideoPath prepares and then plays by itself; prepare()
// plays the same path again from the start. A tap (performClick) calls
// OnMyMediaControllerShowListener; viewDelayedHide(ms) calls OnMyMediaControllerHideListener after
// ms unless called again; the view's window turning invisible calls OnVideoHideListener.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
	public interface OnVideoHideListener { void onVideoHide(); }
	public interface OnMyMediaControllerShowListener { void onMyMediaControllerShow(); }
	public interface OnMyMediaControllerHideListener { void onMyMediaControllerHide(); }

	private final MediaPlayer player = new MediaPlayer();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnVideoHideListener videoHideListener;
	private OnMyMediaControllerShowListener controllerShowListener;
	private OnMyMediaControllerHideListener controllerHideListener;
	private View mediaController;
	private int bufferSize, videoLayout;
	private float aspectRatio;
	private boolean fullScreen;

	private final Runnable hideTask = new Runnable() {
		public void run() { if (controllerHideListener != null) controllerHideListener.onMyMediaControllerHide(); }
	};

	public VideoView(Context context) { super(context); }

	public VideoView(Context context, AttributeSet attrs) { super(context, attrs); }

	public VideoView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	public void setVideoPath(String path) {
		player.setDataSource(path);
		player.prepareAsync();
	}

	public void prepare() {
		player.prepareAsync();
	}

	public void start() { player.start(); }
	public void pause() { player.pause(); }
	public void stopPlayback() { player.release(); }
	public void seekTo(long ms) { player.seekTo(ms); }
	public long getCurrentPosition() { return player.getCurrentPosition(); }
	public long getDuration() { return player.getDuration(); }
	public int getBufferPercentage() { return player.getBufferPercentage(); }
	public boolean isPlaying() { return player.isPlaying(); }

	/**
	 * The size is only kept and never used in this stub; Vitamio's VideoView hands it to the
	 * player when it opens the video.
	 */
	public void setBufferSize(int bytes) { bufferSize = bytes; }

	/**
	 * The layout mode and aspect ratio are only stored before a relayout is requested, so the
	 * view's size never changes; Vitamio's VideoView computes the surface's width and height from
	 * them and sets new layout parameters.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		this.videoLayout = layout;
		this.aspectRatio = aspectRatio;
		requestLayout();
	}

	public void setIsFullScreen(boolean fullScreen) { this.fullScreen = fullScreen; }

	public void setMyMediaController(View controller) { this.mediaController = controller; }

	public void viewDelayedHide(int ms) {
		handler.removeCallbacks(hideTask);
		handler.postDelayed(hideTask, ms);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) { player.setOnPreparedListener(l); }
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) { player.setOnCompletionListener(l); }
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) { player.setOnErrorListener(l); }
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) { player.setOnSeekCompleteListener(l); }
	public void setOnVideoHideListener(OnVideoHideListener l) { videoHideListener = l; }
	public void setOnMyMediaControllerShowListener(OnMyMediaControllerShowListener l) { controllerShowListener = l; }
	public void setOnMyMediaControllerHideListener(OnMyMediaControllerHideListener l) { controllerHideListener = l; }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) performClick();
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (controllerShowListener != null) controllerShowListener.onMyMediaControllerShow();
		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != VISIBLE && videoHideListener != null) videoHideListener.onVideoHide();
	}
}
