// Stand-in for the NOS upload SDK's logger (writes to android.util.Log).
package com.netease.cloud.nos.android.utils;

import android.util.Log;

public class LogUtil {
	public static void e(String tag, String msg) { Log.e(tag, msg); }
	public static void d(String tag, String msg) { Log.d(tag, msg); }
}
