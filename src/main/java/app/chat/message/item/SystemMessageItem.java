/*
 * Binds a system message from its FairyMsgAttachment: an optional title and the content text. A
 * tap on either one forwards the attachment to the event listener.
 */
package app.chat.message.item;

import android.view.View;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import ne.sh.chat.customMsg.attachment.FairyMsgAttachment;

/**
 * 系统消息项
 */
public class SystemMessageItem extends BaseMessageViewHolder{
	private TextView contentText;
	private TextView titleView;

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
		contentText = (TextView) itemView.findViewById(R.id.tv_chat_content);
		titleView = (TextView) itemView.findViewById(R.id.chat_sysmsg_title);
	}

	@Override
	public void bindData(Object item) {
		super.bindData(item);
		// The attachment must be a FairyMsgAttachment; any other type throws ClassCastException.
		FairyMsgAttachment attachment = (FairyMsgAttachment) this.item
				.getMessage().getAttachment();
		String title = attachment.getTitle();
		// A null or empty title hides the title view; the content view is always made visible.
		if (title == null || title.equals("")) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		contentText.setVisibility(View.VISIBLE);
		contentText.setText(attachment.getContent_());
		// New listeners are set on every bind, so each one captures this item's attachment; when
		// eventListener is null, taps do nothing.
		contentText.setOnClickListener(new View.OnClickListener() {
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
