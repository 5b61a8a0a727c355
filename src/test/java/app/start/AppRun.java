/*
 * Test-side helpers that drive the app under Robolectric. settle alternates main-looper idling
 * with real sleeps, so work on other threads can post back and be run. next turns the most
 * recently started activity intent into a created and resumed activity. texts walks a view tree
 * and joins the visible, non-blank TextView texts. pullDown sends a synthetic drag. There is no
 * state; every method works on Robolectric's shared application and main looper.
 */
package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app under Robolectric as a user and Android would: lets real time pass for the app's
 * background requests and timers while the main looper runs, follows started activities and reads
 * the visible texts of a screen. Used by the start and by the tests.
 */
public final class AppRun {
	private AppRun() {
	}

	/** Runs the main looper for about ms milliseconds of real time (loopj and Timer threads go on meanwhile). */
	public static void settle(long ms) {
		// Even with ms of 0 the loop body runs once, so pending main-looper work always runs.
		long end = System.currentTimeMillis() + ms;
		do {
			// idle() runs what is due on the paused main looper; the 20 ms sleep lets background
			// threads finish requests and post their results.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of swallowing it, so a caller can still see
				// the interruption.
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		// A last idle runs what other threads posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the app started last, created and resumed; null when none was started. */
	public static Activity next() {
		// Robolectric hands back the most recently started activity first; the older ones are dropped.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Drains the older started intents, so the next call does not return a stale screen.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The activity is built with the started intent, so its getIntent() sees the extras
			// the app put there.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the visible TextViews (buttons included) of a screen, top to bottom, joined by " | ". */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the visible TextViews in a view (a list row, say), top to bottom, joined by " | ". */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	/** Drags a finger down over a view from its top, as a user pulls a list to refresh it. */
	public static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 0, moves to 100 and then 1200, and lifts at 1200, at x 10 and
		// 20 ms apart. The large jump is far enough to pass a pull-to-refresh threshold.
		float[] ys = {0, 100, 1200, 1200};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 10, ys[i], 0);
			view.dispatchTouchEvent(e);
			// Each event is recycled after dispatch, since MotionEvent.obtain takes it from a
			// shared pool.
			e.recycle();
		}
	}

	private static void collect(View view, StringBuilder out) {
		// Returning here skips the whole subtree, so the children of a GONE or INVISIBLE parent
		// are never read.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are skipped so they add no empty " | " segments.
			if (text != null && text.toString().trim().length() > 0) {
				// The first text gets no separator, and newlines become spaces so each text stays
				// on one line of output.
				out.append(out.length() == 0 ? "" : " | ").append(text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// The walk is depth-first in child order; that order is what "top to bottom" means
			// here.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
