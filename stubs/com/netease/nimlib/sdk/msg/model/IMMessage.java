// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

/** One chat message. Copies (e.g. through Intents) are recognised by uuid with isTheSame. */
public interface IMMessage extends Serializable {
    /**
     * The SDK's IMMessage declares many more methods than these, for example setContent and
     * getFromNick.
     */
    String getUuid();

    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    void setFromAccount(String account);

    MsgTypeEnum getMsgType();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    AttachStatusEnum getAttachStatus();

    void setAttachStatus(AttachStatusEnum status);

    MsgDirectionEnum getDirect();

    void setDirect(MsgDirectionEnum direct);

    String getContent();

    long getTime();

    MsgAttachment getAttachment();

    /** Sent along with the message; null unless set. */
    Map<String, Object> getRemoteExtension();

    void setRemoteExtension(Map<String, Object> extension);

    /** Kept on this device only; null unless set. */
    Map<String, Object> getLocalExtension();

    void setLocalExtension(Map<String, Object> extension);

    String getPushContent();

    void setPushContent(String pushContent);

    CustomMessageConfig getConfig();

    void setConfig(CustomMessageConfig config);

    boolean isTheSame(IMMessage other);
}
