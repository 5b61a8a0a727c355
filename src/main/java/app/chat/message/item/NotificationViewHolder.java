/*
 * Displays a notification row. bindData formats the message through TeamNotifyFormatter with its
 * session id and shows it with emoji support and tappable links, plus an optional time label. The
 * class extends ItemViewHolder directly, so it repeats the time logic instead of inheriting it,
 * and it ignores item action and image listeners.
 */
package app.chat.message.item;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.chat.adapter.ItemViewHolder;
import app.team.TeamNotifyFormatter;
import com.netease.hearthstoneapp.R;
import app.chat.emoji.EmojiTextUtil;
import ne.sh.chat.model.MsgListItem;
import app.util2.TimeFormatter;

public class NotificationViewHolder extends ItemViewHolder {
    private TextView notificationView;
    protected TextView timeView;
    @Override
    public int getLayoutId() {
        return R.layout.message_notification_view_item;
    }

    @Override
    public void initView() {
        timeView = (TextView) itemView.findViewById(R.id.textViewTime);
        notificationView = (TextView) itemView.findViewById(R.id.textViewNotification);
    }

    @Override
    public void bindData(Object pos) {
        // The bound object must be a MsgListItem, or the cast throws.
        MsgListItem msgItem = (MsgListItem) pos;
        updateTime(msgItem);
        showNotificationText(TeamNotifyFormatter.formatMessage(msgItem.getMessage(), msgItem.getMessage().getSessionId(),context));
    }

    /**
     * Notification rows take no item action or image listeners, so both setters do nothing.
     */
    @Override
    public void setClickListener(ItemActionListener itemActionListener) {

    }

    @Override
    public void setTouchListener(MessageImageBinder imageBinder) {

    }

    private void showNotificationText(String content) {
        EmojiTextUtil.setText(context, notificationView, content, 0);
        // LinkMovementMethod makes link spans in the text respond to taps.
        notificationView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void updateTime(final MsgListItem item) {
        // Same rule as the base holder: the time is shown only when needShowTime is set.
        if (item.needShowTime) {
            timeView.setVisibility(View.VISIBLE);
            String time = TimeFormatter.formatTime(item.getMessage().getTime(), false);
            timeView.setText(time);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }


}
