// Stand-in for the danmaku library's loader (ILoader): a = load a stream, b = its data source.
package master.flame.danmaku.danmaku.loader;

import master.flame.danmaku.danmaku.parser.DataSource;

import java.io.InputStream;

public interface a_2 {
	void a(InputStream in) throws IllegalDataException;

	DataSource b();
}
