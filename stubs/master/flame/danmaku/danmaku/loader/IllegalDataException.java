// Stand-in for the danmaku library's loader error (unreadable danmaku data).
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
	public IllegalDataException(String msg, Throwable cause) { super(msg, cause); }
}
