/*
 * Binds an outgoing shared-post message in a chatroom, right-aligned, with avatar and name. The
 * text is set as is. The source label and icon depend on whether the "nga" remote extension value
 * starts with a fixed host prefix. A tap on the text or its layout passes the message to the
 * message filter.
 */
package app.chat.message.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import com.netease.hearthstoneapp.R;

public class SendChatroomNgaItem extends BaseMessageViewHolder {
	private ImageView avatarView5;
	private TextView contentText;
	private ImageView bubbleView;
	private RelativeLayout contentLayout;
	private TextView sourceText;
	private ImageView sourceIcon;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The check goes through getMessageFilter() before forwarding, so a tap with no filter
			// set is ignored.
			if (getMessageFilter() != null) {
				getMessageFilter().onMessage(item.getMessage());
			}
		}
	};

	@Override
	protected int getMessageType() {
		return TYPE_RIGHT;
	}

	@Override
	protected int getContentType() {
		// Returns 11, the same content type that SendChatroomTextItem returns.
		return 11;
	}

	@Override
	public int getLayoutId() {
		return R.layout.menu_chat_chatpage_sendout_msg_chatroomonly_nga;
	}

	@Override
	public void initView() {
		super.initView();
		
		avatarView5 = (ImageView) itemView.findViewById(R.id.iv_icon);
		nameView = (TextView) itemView.findViewById(R.id.tv_name);
		
		contentText = (TextView) itemView.findViewById(R.id.tv_chat_content);
		bubbleView = (ImageView) itemView.findViewById(R.id.iv_bubble);
		sourceText = (TextView) itemView.findViewById(R.id.tv_from_nga);
		sourceIcon = (ImageView) itemView.findViewById(R.id.iv_from_nga);
		contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_chat_content);

		
		
		this.contentView = contentText;
		contentView.setOnClickListener(clickListener);
		contentLayout.setOnClickListener(clickListener);
	}

	@Override
	public void bindData(Object item) {
		super.bindData(item);
		if (imageBinder != null) {
			imageBinder.bindImage(this.item.getMessage(), avatarView5);
		}
		contentText.setText(this.item.getMessage().getContent());
		// A null extension map or a missing "nga" key throws here; the catch only logs it, so the
		// views keep whatever label and icon they already show.
		try {
			Map<String, Object> content = this.item.getMessage()
					.getRemoteExtension();
			if (content.get("nga").toString()
					.indexOf("https://www.battlenet.com.cn") == 0) {
				sourceText.setText("来自官方论坛");
				sourceIcon.setBackgroundResource(R.drawable.icon_wow);
			} else {
				sourceText.setText("来自NGA玩家社区");
				sourceIcon.setBackgroundResource(R.drawable.icon_chat_share_logo_nga);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
