/*
 * Callbacks a message row uses for avatar taps and long presses, avatar loading with a default
 * resource id, and sender nickname display.
 */
package app.chat.message.item;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import ne.sh.chat.model.MsgListItem;

public interface ItemActionListener {

    void onAvatarLongClick(IMMessage message);

    void onAvatarClick(IMMessage message);

    void loadAvatar(int defResId, ImageView ivPic, MsgListItem item);

    void setNickname(TextView tvName, IMMessage item);
}
