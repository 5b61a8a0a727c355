// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONObject;

/** Attachment of a team notification message: what happened to the team. */
public class NotificationAttachment implements MsgAttachment {
    private static final long serialVersionUID = 1L;
    private final NotificationType type;

    public NotificationAttachment(NotificationType type) {
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.name());
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
