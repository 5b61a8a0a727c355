/*
 * Type tags for the three custom message kinds, matched by CustomAttachParser.parse.
 */
package ne.sh.chat.customMsg.attachment;

/**
 * 自定义消息类型
 */
public class AttachType {
	
	public static final String TYPE_HOSELF1 = "hoself1";
	public static final String TYPE_HOSELF2 = "hoself2";
	public static final String TYPE_HOSELF3 = "hoself3";
}
