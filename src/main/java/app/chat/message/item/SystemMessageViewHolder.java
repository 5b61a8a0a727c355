/*
 * Displays system message rows from a FairyMsgAttachment: the title when present, the content
 * always, and taps on either go to the event listener's onSysMessageClick. As a TYPE_SYSTEM row it
 * gets no avatar, and content type 4 gives it no name view.
 */
package app.chat.message.item;

import android.view.View;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import ne.sh.chat.customMsg.attachment.FairyMsgAttachment;

/**
 * 系统消息
 */

public class SystemMessageViewHolder extends BaseMessageViewHolder {

    private TextView titleView;
    /**
     * Kept separate from the base contentView, which stays null here, so the base long-click
     * binding attaches nothing on system rows.
     */
    private TextView contentView2;


    @Override
    protected int getMessageType() {
        return TYPE_SYSTEM;
    }

    @Override
    protected int getContentType() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_sysmsg;
    }

    @Override
    public void initView() {
        super.initView();
        contentView2 = (TextView) itemView.findViewById(R.id.tv_chat_content);
        titleView = (TextView) itemView.findViewById(R.id.chat_sysmsg_title);
    }

    @Override
    public void bindData(final Object o) {
        // Calls super first so item is set before the attachment is read; the attachment must be a
        // FairyMsgAttachment, or the cast throws.
        super.bindData(o);
        final FairyMsgAttachment attachment = (FairyMsgAttachment) item.getMessage().getAttachment();
        String title = attachment.getTitle();
        // A null or empty title hides the title view.
        if (title != null && !title.equals("")) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        contentView2.setVisibility(View.VISIBLE);
        contentView2.setText(attachment.getContent_());
        // Both listeners check eventListener at tap time, so a listener set after binding still
        // gets the click.
        contentView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onSysMessageClick(attachment);
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onSysMessageClick(attachment);
                }
            }
        });

    }


}
