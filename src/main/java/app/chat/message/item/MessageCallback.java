package app.chat.message.item;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 消息回调用户操作
 *
 */
public interface MessageCallback {
	
	 /**
     * 消息点击事件
     */
    void onMessage(IMMessage item);
}
