// Stand-in for the Yixin share SDK's SendMessageToYX; a_2 is its request.
package im.yixin.sdk.api;

public class h {
	public static class a_2 {
		/** transaction */
		public String a;
		/** message */
		public YXMessage b;
		/** scene: 0 = friend, 1 = timeline */
		public int c;
	}
}
