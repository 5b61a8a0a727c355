// Stand-in for the danmaku library's loader factory: a (field) = the "bili" XML format tag;
// a(tag) = a loader for that format (null for other tags) that reads the stream as UTF-8 text.
package master.flame.danmaku.danmaku.loader.b;

import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class c_2 {
	public static String a = "bili";

	public static master.flame.danmaku.danmaku.loader.a_2 a(String tag) {
		if (!a.equalsIgnoreCase(tag)) return null;
		return new master.flame.danmaku.danmaku.loader.a_2() {
			private DataSource source;

			public void a(InputStream in) throws IllegalDataException {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
					source = new DataSource(out.toString("UTF-8"));
				} catch (IOException | NullPointerException e) {
					throw new IllegalDataException("cannot read danmaku data", e);
				}
			}

			public DataSource b() { return source; }
		};
	}
}
