// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** A conversation as listed among the recent contacts: its last message and unread count. */
public interface RecentContact {
    /**
     * The SDK interface also has other members, such as setTag and getRecentMessageId.
     */
    String getContactId();

    SessionTypeEnum getSessionType();

    MsgTypeEnum getMsgType();

    MsgStatusEnum getMsgStatus();

    String getContent();

    int getUnreadCount();

    long getTime();

    long getTag();

    MsgAttachment getAttachment();
}
