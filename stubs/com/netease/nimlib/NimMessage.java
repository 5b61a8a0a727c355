// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The one message class of the service (chat-room messages use the subclass). */
public class NimMessage implements IMMessage {
    private static final long serialVersionUID = 1L;
    private final String uuid;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private final String content;
    private final MsgAttachment attachment;
    private String fromAccount;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private MsgDirectionEnum direct = MsgDirectionEnum.Out;
    private long time = System.currentTimeMillis();
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;
    private String pushContent;
    private CustomMessageConfig config;

    NimMessage(String uuid, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
               MsgAttachment attachment) {
        this.uuid = uuid;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
    }

    /** A new message of this client's account, not yet sent. */
    public static NimMessage outgoing(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                                      MsgAttachment attachment, String fromAccount) {
        NimMessage m = sessionType == SessionTypeEnum.ChatRoom
                ? new NimChatRoomMessage(newUuid(), sessionId, msgType, content, attachment)
                : new NimMessage(newUuid(), sessionId, sessionType, msgType, content, attachment);
        m.fromAccount = fromAccount;
        return m;
    }

    static String newUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The copy a receiver gets: same uuid, the receiver's session id, direction In, file not yet fetched. */
    NimMessage receivedCopy(String receiverSessionId) {
        NimMessage c = sessionType == SessionTypeEnum.ChatRoom
                ? new NimChatRoomMessage(uuid, receiverSessionId, msgType, content, remoteAttachment())
                : new NimMessage(uuid, receiverSessionId, sessionType, msgType, content, remoteAttachment());
        c.fromAccount = fromAccount;
        c.direct = MsgDirectionEnum.In;
        c.status = MsgStatusEnum.success;
        c.time = time;
        c.remoteExtension = remoteExtension == null ? null : new HashMap<String, Object>(remoteExtension);
        c.pushContent = pushContent;
        c.config = config;
        return c;
    }

    private MsgAttachment remoteAttachment() {
        if (!(attachment instanceof FileAttachment)) {
            return attachment;
        }
        FileAttachment a = (FileAttachment) attachment;
        FileAttachment c = a instanceof ImageAttachment
                ? new ImageAttachment(null, a.getFileName(), a.getExtension(), a.getSize())
                : new FileAttachment(null, a.getFileName(), a.getExtension(), a.getSize());
        c.setUrl(a.getUrl());
        return c;
    }

    void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public void setFromAccount(String account) {
        this.fromAccount = account;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum status) {
        this.attachStatus = status;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public void setDirect(MsgDirectionEnum direct) {
        this.direct = direct;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> extension) {
        this.remoteExtension = extension;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    @Override
    public void setLocalExtension(Map<String, Object> extension) {
        this.localExtension = extension;
    }

    @Override
    public String getPushContent() {
        return pushContent;
    }

    @Override
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public boolean isTheSame(IMMessage other) {
        return other != null && uuid.equals(other.getUuid());
    }

    @Override
    public String toString() {
        return sessionType + "/" + sessionId + " " + msgType + " from " + fromAccount + " [" + status + "] " + content;
    }
}
