/*
 * Lazily created singleton over the NIM SDK's chat room service. enterChatRoom sends an enter
 * request for a room id and relays the asynchronous success result, failure code or exception to
 * an optional ChatRoomEnterCallback. observeReceivedMessages adds or removes an observer of
 * incoming message batches. It holds no state besides the instance, so callers must unregister
 * every observer they register.
 */
package lib.app.im.chatroom.manager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.List;

import app.chatroom.callback.ChatRoomEnterCallback;

/**
 * 聊天室（视频弹幕）封装：进入聊天室、监听收到的消息
 */
public class ChatRoomClient {
    private static ChatRoomClient instance;

    /**
     * synchronized makes concurrent first calls create only one instance.
     */
    public static synchronized ChatRoomClient getInstance() {
        if (instance == null) {
            instance = new ChatRoomClient();
        }
        return instance;
    }

    public void enterChatRoom(String roomId, final ChatRoomEnterCallback callback) {
        // Returns at once; the SDK calls back later. With a null callback, the result is dropped
        // in every branch.
        NIMClient.getService(ChatRoomService.class).enterChatRoom(new EnterChatRoomData(roomId))
                .setCallback(new RequestCallback<EnterChatRoomResultData>() {
                    @Override
                    public void onSuccess(EnterChatRoomResultData result) {
                        if (callback != null) callback.onEntered(result);
                    }

                    @Override
                    public void onFailed(int code) {
                        if (callback != null) callback.onFailed(code);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        if (callback != null) callback.onException(throwable);
                    }
                });
    }

    /**
     * register true adds the observer and false removes it, passed straight through to the SDK
     * observer service.
     */
    public void observeReceivedMessages(boolean register, Observer<List<ChatRoomMessage>> observer) {
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(observer, register);
    }
}
