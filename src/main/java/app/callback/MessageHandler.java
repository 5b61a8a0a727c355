/*
 * Callback contract that receives a single IMMessage to act on and returns nothing.
 */
package app.callback;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageHandler {

    void handle(IMMessage message);
}
