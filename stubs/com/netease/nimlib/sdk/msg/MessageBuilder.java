// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.NimCore;
import com.netease.nimlib.NimMessage;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/** Builds outgoing messages from the logged-in account. */
public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return NimMessage.outgoing(sessionId, sessionType, MsgTypeEnum.text, text, null, NimCore.get().getAccount());
    }

    /** The attachment's path is the local file; the display name gives file name and extension. */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        String name = displayName != null ? displayName : file.getName();
        int dot = name.lastIndexOf('.');
        ImageAttachment image = new ImageAttachment(file.getAbsolutePath(), dot > 0 ? name.substring(0, dot) : name,
                dot > 0 ? name.substring(dot + 1).toLowerCase() : "", file.length());
        image.setThumbPath(file.getAbsolutePath());
        return NimMessage.outgoing(sessionId, sessionType, MsgTypeEnum.image, "", image, NimCore.get().getAccount());
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content, MsgAttachment attachment) {
        return NimMessage.outgoing(sessionId, sessionType, MsgTypeEnum.custom, content, attachment, NimCore.get().getAccount());
    }
}
