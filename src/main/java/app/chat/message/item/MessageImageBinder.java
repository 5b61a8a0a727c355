/*
 * Callback that puts a message's image into an image view.
 */
package app.chat.message.item;

import android.widget.ImageView;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageImageBinder {
    void bindImage(IMMessage msg, ImageView ivMessage);
}
