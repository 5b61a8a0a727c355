/*
 * Converts between the JSON of custom chat messages and attachment objects. packData writes an
 * envelope of type and data. parse reads type, title and the data object, builds a
 * FairyMsgAttachment for each of the three AttachType values from the content and unreadMsg of
 * data, then lets the attachment read data again through fromJson.
 */
package ne.sh.chat.customMsg.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONObject;

public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    /**
     * Any failure, such as bad JSON, a missing data object, or a missing content or unreadMsg, is
     * swallowed and yields null, as does an unknown type.
     */
    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = new JSONObject(json);
            String type = object.optString(KEY_TYPE);
            // optString gives an empty string when title is absent; packData never writes a title
            // key at this level.
            String title = object.optString("title");
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case AttachType.TYPE_HOSELF1:
                    String content1 = data.getString("content");
                    String unreadMsg1 = data.getString("unreadMsg");
                    attachment = new FairyMsgAttachment(AttachType.TYPE_HOSELF1, title, content1, unreadMsg1);
                    break;
                case AttachType.TYPE_HOSELF2:
                    String content = data.getString("content");
                    String unreadMsg = data.getString("unreadMsg");
                    attachment = new FairyMsgAttachment(AttachType.TYPE_HOSELF2, title, content, unreadMsg);
                    break;
                case AttachType.TYPE_HOSELF3:
                    String content___ = data.getString("content");
                    String unreadMsg___ = data.getString("unreadMsg");
                    attachment = new FairyMsgAttachment(AttachType.TYPE_HOSELF3, title, content___, unreadMsg___ );
                    break;
            }
            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception ignored) {}
        return attachment;
    }

    /**
     * Leaves out the data key when data is null; on a JSON error it prints the trace and returns
     * an empty string.
     */
    public static String packData(String type, JSONObject data) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_TYPE, type);
            if (data != null) {
                object.put(KEY_DATA, data);
            }
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
