// Stand-in for the Vitamio media player (a renderer): no decoding, only the play state. The media a
// run or test offers are registered with MediaPlayer.addMedia(path, durationMs) (0 = a live stream,
// which never completes); preparing any other path fails with onError(MEDIA_ERROR_UNKNOWN, 0).
// Preparing is asynchronous (main thread), then playback starts by itself; the position follows the
// main looper's clock (android.os.SystemClock) times the playback speed, and completion fires when
// it reaches the duration.
package io.vov.vitamio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaPlayer {
	public interface OnPreparedListener { void onPrepared(MediaPlayer mp); }
	public interface OnCompletionListener { void onCompletion(MediaPlayer mp); }
	public interface OnErrorListener { boolean onError(MediaPlayer mp, int what, int extra); }
	public interface OnSeekCompleteListener { void onSeekComplete(MediaPlayer mp); }

	public static final int MEDIA_ERROR_UNKNOWN = 1;
	private static final int IDLE = 0, PREPARING = 1, PAUSED = 2, PLAYING = 3, COMPLETED = 4, ERROR = -1;
	private static final Map<String, Long> MEDIA = new ConcurrentHashMap<String, Long>();

	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnSeekCompleteListener onSeekComplete;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String path;
	private int state = IDLE;
	private long duration = -1, basePos, startedAt, pendingSeek = -1;
	private float speed = 1f;

	private final Runnable prepareTask = new Runnable() {
		public void run() {
			Long d = path == null ? null : MEDIA.get(path);
			if (d == null) {
				error(MEDIA_ERROR_UNKNOWN, 0);
				return;
			}
			duration = d;
			basePos = 0;
			state = PAUSED;
			if (onPrepared != null) onPrepared.onPrepared(MediaPlayer.this);
			if (state != PAUSED) return;
			if (pendingSeek >= 0) seekTo(pendingSeek);
			// Playback starts by itself once preparing ends, so callers never need to call start()
			// here; Vitamio's MediaPlayer, like Android's, stays prepared and silent until start()
			// is called.
			start();
		}
	};

	private final Runnable completeTask = new Runnable() {
		public void run() {
			basePos = duration;
			state = COMPLETED;
			if (onCompletion != null) onCompletion.onCompletion(MediaPlayer.this);
		}
	};

	public static void addMedia(String path, long durationMs) { MEDIA.put(path, durationMs); }

	public static void removeMedia(String path) { MEDIA.remove(path); }

	public void setDataSource(String path) {
		release();
		this.path = path;
	}

	public void prepareAsync() {
		handler.removeCallbacks(prepareTask);
		handler.removeCallbacks(completeTask);
		state = PREPARING;
		pendingSeek = -1;
		handler.post(prepareTask);
	}

	public void start() {
		if (state != PAUSED && state != COMPLETED) return;
		if (state == COMPLETED) basePos = 0;
		state = PLAYING;
		startedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
	}

	public void pause() {
		if (state != PLAYING) return;
		basePos = getCurrentPosition();
		state = PAUSED;
		handler.removeCallbacks(completeTask);
	}

	public void seekTo(long ms) {
		if (state == PREPARING) {
			pendingSeek = ms;
			return;
		}
		if (state < PAUSED) return;
		basePos = Math.max(0, duration > 0 ? Math.min(ms, duration) : ms);
		if (state == COMPLETED) state = PAUSED;
		startedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
		handler.post(new Runnable() {
			public void run() { if (onSeekComplete != null) onSeekComplete.onSeekComplete(MediaPlayer.this); }
		});
	}

	public void setPlaybackSpeed(float s) {
		if (state == PLAYING) {
			basePos = getCurrentPosition();
			startedAt = SystemClock.uptimeMillis();
		}
		speed = s;
		scheduleCompletion();
	}

	public long getCurrentPosition() {
		if (state != PLAYING) return state >= PAUSED ? basePos : 0;
		long pos = basePos + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
		return duration > 0 ? Math.min(pos, duration) : pos;
	}

	public long getDuration() { return state >= PAUSED ? duration : -1; }

	public int getBufferPercentage() { return state >= PAUSED ? 100 : 0; }

	public boolean isPlaying() { return state == PLAYING; }

	public void release() {
		handler.removeCallbacks(prepareTask);
		handler.removeCallbacks(completeTask);
		state = IDLE;
		duration = -1;
		basePos = 0;
		pendingSeek = -1;
	}

	public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
	public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
	public void setOnErrorListener(OnErrorListener l) { onError = l; }
	public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }

	private void scheduleCompletion() {
		handler.removeCallbacks(completeTask);
		if (state == PLAYING && duration > 0) {
			handler.postDelayed(completeTask, Math.max(0, (long) ((duration - basePos) / speed)));
		}
	}

	private void error(int what, int extra) {
		state = ERROR;
		if ((onError == null || !onError.onError(this, what, extra)) && onCompletion != null) onCompletion.onCompletion(this);
	}
}
