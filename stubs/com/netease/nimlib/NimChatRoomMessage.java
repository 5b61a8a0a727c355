// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** A message of a chat room. */
final class NimChatRoomMessage extends NimMessage implements ChatRoomMessage {
    private static final long serialVersionUID = 1L;

    NimChatRoomMessage(String uuid, String roomId, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        super(uuid, roomId, SessionTypeEnum.ChatRoom, msgType, content, attachment);
    }
}
