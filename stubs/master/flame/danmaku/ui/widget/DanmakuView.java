// Stand-in for the danmaku library's view (DanmakuView): a View that draws nothing; its draw
// handler (e.a.a.c.c_2) keeps the items, the clock, shown/hidden and paused state, and the callback.
// getItems()/getShownItems() read back what was added and what the clock has passed while shown.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import e.a.a.c.c_2;
import e.a.a.c.f_2;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

import java.util.List;

public class DanmakuView extends View implements f_2 {
	private final c_2 handler = new c_2();
	private boolean drawingCache;

	public DanmakuView(Context context) { super(context); }

	public DanmakuView(Context context, AttributeSet attrs) { super(context, attrs); }

	public DanmakuView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	public boolean m() { return handler.isPrepared(); }
	public boolean c() { return handler.isPaused(); }
	public void j() { handler.resume(); }
	public void s() { handler.setVisible(false); }
	public void show() { handler.setVisible(true); }
	public void pause() { handler.pause(); }
	public void start() { handler.start(); }
	public void release() { handler.release(); }
	public long getCurrentTime() { return handler.time(); }
	public void a(e.a.a.d.a.c_2 danmaku) { handler.add(danmaku); }
	public void r(boolean enable) { drawingCache = enable; }
	public void setCallback(c_2.d_2 callback) { handler.setCallback(callback); }

	public void p(e.a.a.d.b.a_2 parser, DanmakuContext context) {
		handler.prepare(parser, context, getResources().getDisplayMetrics().density);
	}

	public boolean isDanmakuShown() { return handler.isVisible(); }
	public List<e.a.a.d.a.c_2> getItems() { return handler.getItems(); }
	public List<e.a.a.d.a.c_2> getShownItems() { return handler.getShownItems(); }
}
