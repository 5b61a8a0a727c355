// Stand-in for the danmaku library's view interface (IDanmakuView): m = isPrepared, c = isPaused,
// j = resume, s = hide, p = prepare, r = enable drawing cache, a = add an item.
package e.a.a.c;

public interface f_2 {
	boolean m();
	boolean c();
	void j();
	void s();
	void show();
	void pause();
	void start();
	void release();
	long getCurrentTime();
	void a(e.a.a.d.a.c_2 danmaku);
	void p(e.a.a.d.b.a_2 parser, master.flame.danmaku.danmaku.model.android.DanmakuContext context);
	void r(boolean enable);
	void setCallback(c_2.d_2 callback);
	boolean isShown();
	void setVisibility(int visibility);
}
