// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/** A recent contact as taken from its session's last stored message. */
final class NimRecent implements RecentContact {
    private final NimMessage last;
    private final int unread;

    NimRecent(NimMessage last, int unread) {
        this.last = last;
        this.unread = unread;
    }

    @Override
    public String getContactId() {
        return last.getSessionId();
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return last.getSessionType();
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return last.getMsgType();
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return last.getStatus();
    }

    @Override
    public String getContent() {
        return last.getContent();
    }

    @Override
    public int getUnreadCount() {
        return unread;
    }

    @Override
    public long getTime() {
        return last.getTime();
    }

    @Override
    public long getTag() {
        // Always 0 in this stub, unlike the NIM SDK, where a recent contact's tag is the value the
        // app stored on it.
        return 0;
    }

    /** The last message's own attachment object. */
    @Override
    public MsgAttachment getAttachment() {
        return last.getAttachment();
    }
}
