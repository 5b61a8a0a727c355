// Stand-in for the danmaku library's settings (DanmakuContext): e = create; A = style, D = merge
// duplicates, O = scroll speed factor, N = text scale, x = cache stuffer, J = maximum lines,
// t = overlap prevention; B = the item factory. The settings are kept; nothing is drawn.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {
	public final DanmakuFactory B = new DanmakuFactory(this);
	private int style;
	private float[] styleValues;
	private boolean duplicateMerging;
	private float scrollSpeedFactor = 1f, textScale = 1f;
	private b_2 cacheStuffer;
	private b_2.a_2 cacheProxy;
	private Map<Integer, Integer> maxLines = new HashMap<Integer, Integer>();
	private Map<Integer, Boolean> preventOverlapping = new HashMap<Integer, Boolean>();

	public static DanmakuContext e() { return new DanmakuContext(); }

	public DanmakuContext A(int style, float... values) { this.style = style; this.styleValues = values; return this; }
	public DanmakuContext D(boolean enabled) { duplicateMerging = enabled; return this; }
	public DanmakuContext O(float factor) { scrollSpeedFactor = factor; return this; }
	public DanmakuContext N(float scale) { textScale = scale; return this; }
	public DanmakuContext x(b_2 stuffer, b_2.a_2 proxy) { cacheStuffer = stuffer; cacheProxy = proxy; return this; }
	public DanmakuContext J(Map<Integer, Integer> lines) { maxLines = lines; return this; }
	public DanmakuContext t(Map<Integer, Boolean> prevent) { preventOverlapping = prevent; return this; }

	public float getScrollSpeedFactor() { return scrollSpeedFactor; }
	public float getTextScale() { return textScale; }
	public b_2.a_2 getCacheProxy() { return cacheProxy; }
}
