// Stand-in for the danmaku library's clock helper: a = sleep for ms.
package e.a.a.d.d;

public class d_2 {
	public static void a(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
