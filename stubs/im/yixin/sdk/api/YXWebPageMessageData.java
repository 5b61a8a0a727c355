// Stand-in for the Yixin share SDK's web page payload.
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
	public String webPageUrl;
}
