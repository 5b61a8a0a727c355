// Stand-in for the danmaku library's parser base (BaseDanmakuParser): e = load a data source,
// f = parse it into items, b = the displayer (set when a view prepares with it).
package e.a.a.d.b;

import master.flame.danmaku.danmaku.model.Displayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.d_2;
import master.flame.danmaku.danmaku.parser.DataSource;

public abstract class a_2 {
	protected DataSource dataSource;
	protected DanmakuContext context;
	private Displayer displayer;
	private d_2 danmakus;

	public a_2 e(DataSource source) {
		dataSource = source;
		return this;
	}

	public Displayer b() { return displayer; }

	public a_2 setDisplayer(Displayer displayer, DanmakuContext context) {
		this.displayer = displayer;
		this.context = context;
		return this;
	}

	/** The parsed items (parsed once). */
	public d_2 getDanmakus() {
		if (danmakus == null) danmakus = f();
		return danmakus;
	}

	protected abstract d_2 f();
}
