package app.friend.notify;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;

import ne.sh.chat.customMsg.attachment.FairyMsgAttachment;

public class FairyMessageSender {

    public void sendFairyMessage(String fromAccount, String customType, String content, String unread) {
        FairyMsgAttachment attachment = new FairyMsgAttachment(fromAccount, customType, content, unread);
        saveCustomMessage(fromAccount, "", attachment);
    }

    public void saveWowWelcomeMessage() {
        IMMessage msgSent = MessageBuilder.createTextMessage("951", SessionTypeEnum.P2P,
                "someone follow u ");
        msgSent.setStatus(MsgStatusEnum.read);

        msgSent.setFromAccount(FriendNotifyConstants.pkHelperAccount);

        CustomMessageConfig config = new CustomMessageConfig();
        HashMap<String, Object> remoteExtension = new HashMap<>();
        remoteExtension.put("fromId", FriendNotifyConstants.pkHelperAccount);
        remoteExtension.put("toId", "951");
        remoteExtension.put("fromApp", "wow");
        msgSent.setRemoteExtension(remoteExtension);

        config.enableUnreadCount = true;
        msgSent.setConfig(config);

        NIMClient.getService(MsgService.class).saveMessageToLocal(msgSent, true);
        System.out.println("saveATextMsgForWow");
    }

    public void saveTextMessage(String friendId, String custString, boolean history,
                                               String pushContent, boolean unreadCount) {

        IMMessage msgSent = MessageBuilder.createTextMessage(friendId, SessionTypeEnum.P2P, custString);
        msgSent.setStatus(MsgStatusEnum.read);

        if (history) {
            msgSent.setPushContent(pushContent);
        } else {
            msgSent.setDirect(MsgDirectionEnum.In);
            msgSent.setFromAccount(friendId);
        }

        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = unreadCount;
        msgSent.setConfig(config);

        NIMClient.getService(MsgService.class).saveMessageToLocal(msgSent, false);
    }

    public void saveCustomMessage(String chatId, String customBody, MsgAttachment attachment) {
        IMMessage msgSent = MessageBuilder.createCustomMessage(chatId,
                SessionTypeEnum.None, customBody, attachment);
        msgSent.setStatus(MsgStatusEnum.success);

        NIMClient.getService(MsgService.class).saveMessageToLocal(msgSent, true);
    }

}
