/*
 * Receives a tapped message; image rows call it instead of the viewer.
 */
package app.chat.message.item;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageClickListener {
    void onMessageClick(IMMessage message);
}
