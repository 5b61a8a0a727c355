// Stand-in for the danmaku library's draw handler (DrawHandler), without drawing: it keeps the items
// with their times and runs the danmaku clock on the main looper (android.os.SystemClock). Once
// prepared it calls d_2.b; when started, as the clock passes an item's time it calls d (timer) and,
// if danmaku are shown, c (item shown); a is called when no item is left waiting.
package e.a.a.c;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import master.flame.danmaku.danmaku.model.Displayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
	/** The callback (DrawHandler.Callback): b = prepared, a = drawing finished, c = item shown, d = timer update. */
	public interface d_2 {
		void b();

		void a();

		void c(e.a.a.d.a.c_2 danmaku);

		void d(e.a.a.d.a.e_2 timer);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<e.a.a.d.a.c_2> pending = new ArrayList<e.a.a.d.a.c_2>();
	private final List<e.a.a.d.a.c_2> all = new ArrayList<e.a.a.d.a.c_2>();
	private final List<e.a.a.d.a.c_2> shown = new ArrayList<e.a.a.d.a.c_2>();
	private final e.a.a.d.a.e_2 timer = new e.a.a.d.a.e_2();
	private d_2 callback;
	private volatile boolean prepared, started, paused;
	private boolean visible = true;
	private long base, startedAt;

	private final Runnable tick = new Runnable() {
		public void run() {
			long now = time();
			timer.a = now;
			if (callback != null) callback.d(timer);
			List<e.a.a.d.a.c_2> due = new ArrayList<e.a.a.d.a.c_2>();
			synchronized (c_2.this) {
				while (!pending.isEmpty() && pending.get(0).a <= now) due.add(pending.remove(0));
			}
			for (e.a.a.d.a.c_2 item : due) {
				if (!visible) continue;
				synchronized (c_2.this) { shown.add(item); }
				if (callback != null) callback.c(item);
			}
			boolean empty;
			synchronized (c_2.this) { empty = pending.isEmpty(); }
			if (!due.isEmpty() && empty && callback != null) callback.a();
			schedule();
		}
	};

	public void setCallback(d_2 callback) { this.callback = callback; }

	public void prepare(final e.a.a.d.b.a_2 parser, final DanmakuContext context, float density) {
		parser.setDisplayer(new Displayer(density), context);
		handler.post(new Runnable() {
			public void run() {
				for (e.a.a.d.a.c_2 item : parser.getDanmakus()) add(item);
				prepared = true;
				if (callback != null) callback.b();
			}
		});
	}

	public boolean isPrepared() { return prepared; }

	public boolean isPaused() { return paused; }

	public void start() {
		if (!prepared) return;
		base = started ? time() : 0;
		started = true;
		paused = false;
		startedAt = SystemClock.uptimeMillis();
		schedule();
	}

	public void pause() {
		if (!started || paused) return;
		base = time();
		paused = true;
		handler.removeCallbacks(tick);
	}

	public void resume() {
		if (!paused) return;
		paused = false;
		startedAt = SystemClock.uptimeMillis();
		schedule();
	}

	public void setVisible(boolean visible) { this.visible = visible; }

	public boolean isVisible() { return visible; }

	public long time() { return started && !paused ? base + SystemClock.uptimeMillis() - startedAt : base; }

	/** Adds an item; safe from any thread. */
	public void add(e.a.a.d.a.c_2 item) {
		synchronized (this) {
			all.add(item);
			int i = pending.size();
			while (i > 0 && pending.get(i - 1).a > item.a) i--;
			pending.add(i, item);
		}
		handler.post(new Runnable() { public void run() { schedule(); } });
	}

	public synchronized List<e.a.a.d.a.c_2> getItems() { return new ArrayList<e.a.a.d.a.c_2>(all); }

	public synchronized List<e.a.a.d.a.c_2> getShownItems() { return new ArrayList<e.a.a.d.a.c_2>(shown); }

	public void release() {
		handler.removeCallbacksAndMessages(null);
		synchronized (this) {
			pending.clear();
			all.clear();
			shown.clear();
		}
		prepared = started = paused = false;
		base = 0;
	}

	private void schedule() {
		handler.removeCallbacks(tick);
		long next;
		synchronized (this) {
			if (!started || paused || pending.isEmpty()) return;
			next = pending.get(0).a;
		}
		handler.postDelayed(tick, Math.max(0, next - time()));
	}
}
