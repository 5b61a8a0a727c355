// Stand-in for the Yixin share SDK's image payload.
package im.yixin.sdk.api;

public class YXImageMessageData implements YXMessage.YXMessageData {
	public byte[] imageData;
}
