// Stand-in for the danmaku library's displayer: a = the screen density the items are sized for.
package master.flame.danmaku.danmaku.model;

public class Displayer {
	private final float density;

	public Displayer(float density) { this.density = density; }

	public float a() { return density; }
}
