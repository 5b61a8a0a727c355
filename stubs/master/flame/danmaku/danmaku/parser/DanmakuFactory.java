// Stand-in for the danmaku library's item factory: b(type) makes an item of a known type (1 = scroll
// right to left, 4 = bottom, 5 = top, 6 = scroll left to right, 7 = special) or null for others;
// it stays on screen for the context's duration.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuFactory {
	private final DanmakuContext context;

	public DanmakuFactory(DanmakuContext context) { this.context = context; }

	public e.a.a.d.a.c_2 b(int type) {
		if (type != 1 && type != 4 && type != 5 && type != 6 && type != 7) return null;
		return new e.a.a.d.a.c_2(type, type == 1 || type == 6 ? (long) (3800 * context.getScrollSpeedFactor()) : 3800);
	}
}
