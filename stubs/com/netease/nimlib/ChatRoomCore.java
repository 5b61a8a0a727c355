// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.List;

/** The chat-room services, on top of NimCore. */
final class ChatRoomCore implements ChatRoomService, ChatRoomServiceObserver {
    final Observers<List<ChatRoomMessage>> receiveObs = new Observers<List<ChatRoomMessage>>();
    final Observers<ChatRoomMessage> statusObs = new Observers<ChatRoomMessage>();
    private final NimCore core;

    ChatRoomCore(NimCore core) {
        this.core = core;
    }

    @Override
    public AbortableFuture<EnterChatRoomResultData> enterChatRoom(final EnterChatRoomData data) {
        final NimFuture<EnterChatRoomResultData> f = new NimFuture<EnterChatRoomResultData>();
        NimCore.post(new Runnable() {
            @Override
            public void run() {
                int code = core.enterRoom(data.getRoomId());
                if (code == NimFuture.OK) {
                    f.succeed(new EnterChatRoomResultData(data.getRoomId()));
                } else {
                    f.fail(code);
                }
            }
        });
        return f;
    }

    @Override
    public void exitChatRoom(String roomId) {
        core.exitRoom(roomId);
    }

    @Override
    public AbortableFuture<Void> downloadAttachment(ChatRoomMessage message, boolean thumb) {
        return core.download(message, thumb, true);
    }

    @Override
    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        receiveObs.set(observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register) {
        statusObs.set(observer, register);
    }
}
