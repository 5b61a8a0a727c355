package ne.sh.chat.customMsg.attachment;

import org.json.JSONObject;

public class FairyMsgAttachment extends CustomAttachment {


    /**
     * This is a separate field from CustomAttachment.unreadMsg. The constructor sets the inherited
     * one, which toJson reads, while these accessors and parseData use this one.
     */
    String unreadMsg;

        public String getUnreadMsg() {
            return unreadMsg;
        }

        public void setUnreadMsg(String unreadMsg) {
            this.unreadMsg = unreadMsg;
        }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent_() {
            return content;
        }

        public void setContent_(String content) {
            this.content = content;
        }



    public FairyMsgAttachment(String type,String title, String content, String unreadMsg) {
        super(type,title, content, unreadMsg);

    }


    @Override
    protected void parseData(JSONObject data) {
        try {

            // Each getString throws on a missing key, so fields after the first missing one keep
            // their earlier values.
            setTitle(data.getString("title"));
            setContent_(data.getString("content"));
            setUnreadMsg(data.getString("unreadMsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData(String title, String content,String unreadMsg) {
        try {
            JSONObject data = new JSONObject();
            data.put("title", title);
            data.put("content", content);
            data.put("unreadMsg", unreadMsg);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
