/*
 * Registry of named background HandlerThreads: each name gets one started thread on first use, and
 * callers receive Handlers bound to that thread's looper. It also keeps a lazily built Handler for
 * the main looper.
 */
package app.thread;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

final public class HandlerThreadManager {

	private final HashMap<String, HandlerThread> threads = new HashMap<String, HandlerThread>();

	private HandlerThreadManager() {
	}

	private final HandlerThread obtainThread(final String name) {
		// Locking the map makes lookup, start and insertion one step, so concurrent callers for
		// one name share one thread.
		synchronized (this.threads) {
			HandlerThread thread = this.threads.get(name);
			if (thread == null) {
				thread = new HandlerThread(HandlerThreadManager.threadName(name));
				thread.start();
				this.threads.put(name, thread);
			}
			return thread;
		}
	}

	final private static String threadName(final String name) {
		// null, empty and "Default" are separate map keys, yet their threads all show as
		// "HT-Default".
		return "HT-" + (TextUtils.isEmpty(name) ? HandlerThreadManager.defaultName : name);
	}

	public static final String defaultName = "Default";
	private static HandlerThreadManager instance;
	private static Handler mainHandler;

	final public static Handler createMainHandler(final Context context) {
		// A new Handler on every call, unlike getMainHandler, which caches one.
		return new Handler(context.getMainLooper());
	}

	final public static Handler getMainHandler(final Context context) {
		if (HandlerThreadManager.mainHandler == null)
			HandlerThreadManager.mainHandler = new Handler(context.getMainLooper());
		return HandlerThreadManager.mainHandler;
	}

	synchronized public static HandlerThreadManager getInstance() {
		if (HandlerThreadManager.instance == null)
			HandlerThreadManager.instance = new HandlerThreadManager();
		return HandlerThreadManager.instance;
	}

	final public Handler getDefaultHandler() {
		return this.getHandler(HandlerThreadManager.defaultName);
	}

	final public Handler getHandler(final String name) {
		// Each call wraps the shared looper in a fresh Handler, and messages from all of them run
		// on that one thread.
		return new Handler(this.obtainThread(name).getLooper());
	}
}
