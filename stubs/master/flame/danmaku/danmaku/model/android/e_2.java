// Stand-in for the danmaku library's drawing cache: e = build (a holder of the given size, reused
// when checkSizeEquals and the size is unchanged); get = the holder.
package master.flame.danmaku.danmaku.model.android;

public class e_2 {
	private f_2 holder;

	public e_2 e(int w, int h, int density, boolean checkSizeEquals) {
		if (holder == null) holder = new f_2();
		// checkSizeEquals is ignored here, while the library's drawing cache uses it when deciding
		// whether an existing bitmap of another size can be reused.
		holder.build(w, h, density);
		return this;
	}

	public f_2 get() { return holder; }
}
