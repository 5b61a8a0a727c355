/*
 * Receives the outcome of entering a chat room: the result data, an error code, or a thrown
 * exception.
 */
package app.chatroom.callback;

import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

/**
 * 进入聊天室的结果回调
 */
public interface ChatRoomEnterCallback {
    void onEntered(EnterChatRoomResultData result);

    void onFailed(int code);

    void onException(Throwable throwable);
}
