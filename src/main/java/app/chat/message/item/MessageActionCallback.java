/*
 * Callback that receives the IM message of an acted-on item.
 */
package app.chat.message.item;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 信息操作回调
 */
public interface MessageActionCallback {
    void onMessage(IMMessage item);
}
