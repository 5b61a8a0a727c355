/*
 * Wraps one IMMessage, adds two display fields that the list code sets, and maps the message to a
 * view type number. The checks run in a fixed order and the first match wins: notification type
 * first, then a custom message with a FairyMsgAttachment, then remote extension keys, then image.
 * Everything else is shown as text.
 */
package ne.sh.chat.model;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

import ne.sh.chat.customMsg.attachment.FairyMsgAttachment;

/**
 * 聊天列表中的一条消息
 */
public class MsgListItem {
    /** 是否在消息上方显示时间 */
    public boolean needShowTime;
    /** 附件传输进度 0~1 */
    public float progress;

    private IMMessage message;

    public MsgListItem(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }

    /**
     * 条目视图类型（TypedListAdapter 里登记的编号）：
     * 0 通知；4 系统消息（小精灵）；14 聊天室公告（扩展 cnt）；15 订单通知（扩展 fromName/toName）；
     * 分享（扩展 nga）单聊/群 16 收/17 发，聊天室 18 收/19 发；
     * 图片单聊/群 5 收/6 发，聊天室 12 收/13 发；文字单聊/群 2 收/3 发，聊天室 10 收/11 发。
     */
    public int getViewHolderType() {
        MsgTypeEnum msgType = message.getMsgType();
        if (msgType == MsgTypeEnum.notification) {
            return 0;
        }
        if (msgType == MsgTypeEnum.custom && message.getAttachment() instanceof FairyMsgAttachment) {
            return 4;
        }
        Map<String, Object> ext = message.getRemoteExtension();
        // Any direction other than In counts as sent.
        boolean in = message.getDirect() == MsgDirectionEnum.In;
        boolean chatRoom = message.getSessionType() == SessionTypeEnum.ChatRoom;
        // Extension keys are checked before the message type, so an image carrying cnt still shows
        // as an announcement (14).
        if (ext != null && ext.containsKey("cnt")) {
            return 14;
        }
        if (ext != null && ext.containsKey("fromName") && ext.containsKey("toName")) {
            return 15;
        }
        if (ext != null && ext.containsKey("nga")) {
            // For example, an incoming share in a chat room gives 18, and an outgoing share in a
            // single or group chat gives 17.
            return chatRoom ? (in ? 18 : 19) : (in ? 16 : 17);
        }
        if (msgType == MsgTypeEnum.image) {
            return chatRoom ? (in ? 12 : 13) : (in ? 5 : 6);
        }
        // Every remaining type, including custom messages with other attachments, falls through to
        // the text view types.
        return chatRoom ? (in ? 10 : 11) : (in ? 2 : 3);
    }
}
