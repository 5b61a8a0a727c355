/*
 * Callback that receives one NIM SDK IMMessage per call.
 */
package app.chat.listener;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface IMMessageListener {

    void onMessage(IMMessage message);
}
