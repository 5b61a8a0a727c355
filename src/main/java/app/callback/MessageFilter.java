/*
 * Contract for deciding whether one IMMessage passes; an implementation returns true to accept it.
 */
package app.callback;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageFilter {

    boolean accept(IMMessage message);
}
