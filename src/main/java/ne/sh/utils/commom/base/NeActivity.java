/*
 * Base activity that tracks its own destruction, detects returns from the background, keeps a
 * current fragment and offers keyboard and fragment-switching helpers. onStop clears isActive when
 * AppUtils reports the app is not in the foreground. The next onResume then sends a package-scoped
 * broadcast and calls the registered NeActivityInterface before setting isActive back.
 * switchContent and onDestroy share currentFragment and destroyed, so switching stops once the
 * activity is destroyed.
 */
package ne.sh.utils.commom.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import app.thread.HandlerThreadManager;
import app.util2.AppUtils;
import app.util2.ReflectUtils;

/*
 * Activity基类
 */
public class NeActivity extends AppCompatActivity {
	protected NeFragment currentFragment;
	/**
	 * Set in onDestroy; read by switchContent and, below API 17, by isDestroyedCompatible.
	 */
	private boolean destroyed = false;
	private Activity activity;
	public SQLiteDatabase db;
	
	public boolean isActive = true;
	
	private NeActivityInterface neActivityInterface;
	
	/**
	 * Broadcast action built in onCreate as the package name plus a fixed suffix; it is empty
	 * until then.
	 */
	public String BoastCastFilter_BackgroundToFront = "";
	
	@TargetApi(11)
	private void invokeFragmentManagerNoteStateNotSaved() {
		// Calls noteStateNotSaved by name through ReflectUtils on the framework fragment manager,
		// before the default back handling; skipped below API 11.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
		ReflectUtils.invokeMethod(getFragmentManager(), "noteStateNotSaved", null);
	}
	
	@TargetApi(17)
	private boolean isDestroyedCompatible17() {
		return super.isDestroyed();
	}
	
	protected Activity getActivity() {
		return activity;
	}
	
	protected NeFragment getCurrentFragment() {
		return currentFragment;
	}
	
	/*
	 * 获得handler
	 */
	protected final Handler getHandler() {
		return HandlerThreadManager.getMainHandler(this);
	}
	
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		// Forces fontScale back to 1 in the shared configuration whenever it differs, so the
		// system font size setting does not scale text here.
		if (null != resources && resources.getConfiguration().fontScale != 1) {
			Configuration configuration = resources.getConfiguration();
			configuration.fontScale = 1;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
		return resources;
	}
	
	protected boolean isCompatible(int apiLevel) {
		return android.os.Build.VERSION.SDK_INT >= apiLevel;
	}
	
	public boolean isDestroyedCompatible() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return isDestroyedCompatible17();
		} else {
			// Below API 17 the platform isDestroyed is not available, so the onDestroy flag or
			// finishing counts as destroyed.
			return destroyed || super.isFinishing();
		}
	}
	
	protected boolean isForeground(Context context) {
		if (context != null) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appProList = activityManager.getRunningAppProcesses();
			// True only if a running process named after the package has foreground importance; a
			// null context gives false.
			for (RunningAppProcessInfo info : appProList) {
				if (info.processName.equals(context.getPackageName()) && info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		invokeFragmentManagerNoteStateNotSaved();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BoastCastFilter_BackgroundToFront = getPackageName() + "_BackgroundToFront_BoastCastFilter";
		
		activity = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		currentFragment = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Runs only after onStop saw the app leave the foreground; isActive is set true even when
		// no broadcast was sent.
		if (!isActive) {
			
			if (getApplicationContext() != null) {
				Intent intentInternalAction = new Intent(BoastCastFilter_BackgroundToFront);
				sendBroadcast(intentInternalAction); // send
				
				if (neActivityInterface != null) {
					neActivityInterface.neActivityDoSomethingFromBackgroundToFront(); // 通知activity执行方法。
				}
			}
			isActive = true;
		}
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		Context appContext = getApplicationContext();
		// isActive stays true while AppUtils reports the app in the foreground, so the next
		// onResume sends nothing in that case.
		boolean isForeground = AppUtils.isAppForeground(appContext);
		if (!isForeground) {
			isActive = false;
		}
		super.onStop();
	}
	
	public void setNeActivityInterface(NeActivityInterface neActivityInterface) {
		this.neActivityInterface = neActivityInterface;
	}
	
	public void setSQLiteDatabase(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * 隐藏，显示键盘
	 * @param visible
	 */
	protected void showKeyboard(boolean visible) {
		InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			// With no focused view the input is toggled forcibly; hiding needs a focused view for
			// its window token and otherwise does nothing.
			if (getCurrentFocus() == null) {
				ims.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} else ims.showSoftInput(getCurrentFocus(), 0);// 显示软键盘
		} else {
			if (getCurrentFocus() != null) ims.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	protected void showKeyboardDelayed(final View viewToFocus) {
		if (viewToFocus != null) {
			viewToFocus.requestFocus();
		}
		
		// Waits 200 ms on the main handler, then shows the keyboard only if the view still has
		// focus or no view was given.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (viewToFocus == null || viewToFocus.isFocused()) {
					showKeyboard(true);
				}
			}
		}, 200);
	}
	
	/*
	 * 替换掉当前Fragment
	 */
	protected void switchContent(int viewId, NeFragment to) {
		// Does nothing after onDestroy, or when to is already current. Otherwise the current
		// fragment is hidden and to is added or shown. With no current fragment, an already-added
		// to is removed and re-added in one transaction. All commits allow state loss.
		if (destroyed) return;
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			if (currentFragment != to) {
				if (!to.isAdded()) {
					ft.hide(currentFragment).add(viewId, to).commitAllowingStateLoss();
				} else {
					ft.hide(currentFragment).show(to).commitAllowingStateLoss();
				}
				currentFragment = to;
			}
		} else {
			if (!to.isAdded()) {
				ft.add(viewId, to).commitAllowingStateLoss();
			} else {
				ft.remove(to).add(viewId, to).commitAllowingStateLoss();
			}
			currentFragment = to;
		}
	}
}
