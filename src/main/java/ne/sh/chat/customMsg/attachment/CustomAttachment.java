/*
 * Base for custom message attachments holding type, title, content and unreadMsg. Subclasses
 * supply parseData to read the data object and packData to build it. toJson wraps that data in the
 * type envelope from CustomAttachParser.packData, and fromJson calls parseData only for non-null
 * data.
 */
package ne.sh.chat.customMsg.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * 自定义消息附件
 * 
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected String type;
    protected String title;
    protected String content;
    protected String unreadMsg;

    protected abstract void parseData(JSONObject data);
    protected abstract JSONObject packData(String title, String content,String unreadMsg);

	public CustomAttachment(String type,String title, String content, String unreadMsg) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.unreadMsg = unreadMsg;
    }

    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, packData(title,content, unreadMsg));
    }
}
