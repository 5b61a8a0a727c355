// Stand-in for the danmaku library's item (BaseDanmaku): a = time (ms on the danmaku clock), b = text,
// j = text size, l = padding, m = priority, v = live, e_4 = text colour.
package e.a.a.d.a;

public class c_2 {
	public long a;
	public CharSequence b;
	public float j;
	public int l;
	public byte m;
	public boolean v;
	public int e_4;
	private final int type;
	private final long duration;

	public c_2(int type, long duration) {
		this.type = type;
		this.duration = duration;
	}

	public int getType() { return type; }
	public long getDuration() { return duration; }

	@Override
	public String toString() { return a + ":" + b; }
}
