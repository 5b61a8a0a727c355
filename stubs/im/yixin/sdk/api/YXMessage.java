// Stand-in for the Yixin share SDK's message (title, description, thumbnail, payload).
package im.yixin.sdk.api;

public class YXMessage {
	/** The payload of a message: a web page or an image. */
	public interface YXMessageData {}

	public YXMessageData messageData;
	public byte[] thumbData;
	public String title;
	public String description;

	public YXMessage(YXMessageData data) { this.messageData = data; }
}
