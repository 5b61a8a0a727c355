/*
 * Callback given the chat list item that a menu action targets.
 */
package app.chat.listener;

import ne.sh.chat.model.MsgListItem;

public interface MessageActionListener {
    void onMessageAction(MsgListItem item);
}
