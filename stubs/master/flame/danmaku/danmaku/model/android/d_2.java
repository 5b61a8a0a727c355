// Stand-in for the danmaku library's item collection (Danmakus), ordered by time.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;

public class d_2 extends ArrayList<e.a.a.d.a.c_2> {}
