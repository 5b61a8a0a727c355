// Stand-in for the danmaku library's data source: the text a loader read, for a parser.
package master.flame.danmaku.danmaku.parser;

public class DataSource {
	public final String text;

	public DataSource(String text) { this.text = text; }
}
