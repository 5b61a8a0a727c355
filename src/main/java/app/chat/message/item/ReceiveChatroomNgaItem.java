/*
 * Binds an incoming shared-post message in a chatroom: avatar, sender name, the message text, and
 * a source label and icon chosen from the "nga" remote extension entry. A value that starts with a
 * fixed host prefix gets the official-forum label and icon; any other value gets the community
 * label. A tap on the text or on its surrounding layout passes the message to the message filter.
 */
package app.chat.message.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import com.netease.hearthstoneapp.R;

public class ReceiveChatroomNgaItem extends BaseMessageViewHolder {
	private ImageView avatarView3;
	private ImageView bubbleView;
	private TextView contentText;
	private RelativeLayout contentLayout;
	private TextView sourceText;
	private ImageView sourceIcon;

	/**
	 * Both click targets share this one listener, which does nothing when no message filter is
	 * set.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (messageFilter != null) {
				getMessageFilter().onMessage(item.getMessage());
			}
		}
	};

	@Override
	protected int getMessageType() {
		return TYPE_LEFT;
	}

	@Override
	protected int getContentType() {
		return 18;
	}

	@Override
	public int getLayoutId() {
		return R.layout.menu_chat_chatpage_receive_msg_chatroomolny_nga;
	}

	@Override
	public void initView() {
		super.initView();
		avatarView3 = (ImageView) itemView.findViewById(R.id.iv_icon);
		nameView = (TextView) itemView.findViewById(R.id.tv_name);
		contentText = (TextView) itemView.findViewById(R.id.tv_chat_content);
		bubbleView = (ImageView) itemView.findViewById(R.id.iv_bubble);
		sourceText = (TextView) itemView.findViewById(R.id.tv_from_nga);
		sourceIcon = (ImageView) itemView.findViewById(R.id.iv_from_nga);
		contentLayout = (RelativeLayout) itemView
				.findViewById(R.id.rl_chat_content);
		this.contentView = contentText;
		contentView.setOnClickListener(clickListener);
		contentLayout.setOnClickListener(clickListener);
	}

	@Override
	public void bindData(Object item) {
		super.bindData(item);
		if (imageBinder != null) {
			imageBinder.bindImage(this.item.getMessage(), avatarView3);
		}
		contentText.setText(this.item.getMessage().getContent());

		// A null extension map or a missing "nga" key throws inside this block; the catch only
		// logs, so the source label and icon are left unchanged.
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
