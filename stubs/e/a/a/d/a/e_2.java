// Stand-in for the danmaku library's timer (DanmakuTimer): a = the danmaku clock in ms.
package e.a.a.d.a;

public class e_2 {
	public long a;
}
