// Stand-in for the QR library's inactivity timer: the scan screen closes itself after five minutes
// without activity while resumed; onActivity restarts the count, onPause stops it.
package com.qrcode.core.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InactivityTimer {
	private static final long DELAY_MS = 5 * 60 * 1000L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finish;
	private boolean resumed;

	public InactivityTimer(final Activity activity) {
		finish = new Runnable() {
			public void run() { activity.finish(); }
		};
	}

	public void onActivity() {
		handler.removeCallbacks(finish);
		if (resumed) handler.postDelayed(finish, DELAY_MS);
	}

	public void onPause() {
		resumed = false;
		handler.removeCallbacks(finish);
	}

	public void onResume() {
		resumed = true;
		onActivity();
	}
}
