// Stand-in for the danmaku library's cache stuffer base (BaseCacheStuffer); a_2 is its proxy, told
// before an item is drawn (a) and when its resources are released (b).
package master.flame.danmaku.danmaku.model.android;

public abstract class b_2 {
	public static abstract class a_2 {
		public abstract void a(e.a.a.d.a.c_2 danmaku, boolean fromWorkerThread);

		public abstract void b(e.a.a.d.a.c_2 danmaku);
	}
}
