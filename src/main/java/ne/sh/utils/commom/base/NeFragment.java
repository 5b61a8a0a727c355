/*
 * Base fragment with a destroyed flag, a shared handler for posting work that is skipped once the
 * fragment is detached, and a keyboard helper that works through the host activity.
 */
package ne.sh.utils.commom.base;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

public class NeFragment extends Fragment {
	/**
	 * Static, so every NeFragment posts to the same handler, bound to the looper of the thread
	 * that first loads this class.
	 */
	private static final Handler handler = new Handler();
	protected boolean destroyed;
	public SQLiteDatabase db;
	
	private int fragmentId;
	
	public int getFragmentId() {
		return fragmentId;
	}
	
	protected final Handler getHandler() {
		return handler;
	}
	
	protected final boolean isDestroyed() {
		return destroyed;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		destroyed = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/*
	 * 延迟执行线程
	 */
	protected final void postDelayed(final Runnable runnable, long delayMillis) {
		// The wrapper checks isAdded when it runs, not when posted, so work queued before
		// detaching is dropped; callbacks are not removed and still run if the fragment is added
		// again in time.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) return;
				runnable.run();
			}
		}, delayMillis);
	}
	
	protected final void postRunnable(final Runnable runnable) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) return;
				runnable.run();
			}
		});
	}
	
	public void setFragmentId(int fragmentId) {
		this.fragmentId = fragmentId;
	}
	
	public void setSQLiteDatabase(SQLiteDatabase db) {
		this.db = db;
	}
	
	public void showKeyboard(boolean visible) {
		
		final Activity activity = getActivity();
		// Returns quietly when detached or when no input service is available.
		if (activity == null) {
			return;
		}
		final InputMethodManager ims = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (ims == null) {
			return;
		}
		
		if (visible) {
			if (activity.getCurrentFocus() == null) {
				ims.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} else ims.showSoftInput(activity.getCurrentFocus(), 0);// 显示软键盘
		} else {
			// Hiding uses HIDE_NOT_ALWAYS, so a keyboard opened with SHOW_FORCED, as the show
			// branch does with no focus, is not hidden.
			if (activity.getCurrentFocus() != null) ims.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
