/*
 * Binds an outgoing shared-post message outside the chatroom layout, right-aligned, with no avatar
 * or name. The text is shown as is. The source label and icon depend on whether the "nga" remote
 * extension value starts with a fixed host prefix. A tap on the text or its layout forwards the
 * message to the message filter when one is set.
 */
package app.chat.message.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import com.netease.hearthstoneapp.R;

/**
 * NGA消息项
 */
public class SendNgaItem extends BaseMessageViewHolder {
	private TextView contentText;
	private RelativeLayout contentLayout;
	private ImageView bubbleView;
	private TextView sourceText;
	private ImageView sourceIcon;

	/**
	 * Package-private; initView registers this one listener on both click targets.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (messageFilter != null) {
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
		return 17;
	}

	@Override
	public int getLayoutId() {
		return R.layout.menu_chat_chatpage_sendout_msg_nga;
	}

	@Override
	public void initView() {
		super.initView();
		contentText = (TextView) itemView.findViewById(R.id.tv_chat_content);
		bubbleView = (ImageView) itemView.findViewById(R.id.iv_bubble);
		contentLayout = (RelativeLayout) itemView
				.findViewById(R.id.rl_chat_content);
		sourceText = (TextView) itemView.findViewById(R.id.tv_from_nga);
		sourceIcon = (ImageView) itemView.findViewById(R.id.iv_from_nga);
		this.contentView = contentText;
		
		contentLayout.setOnClickListener(clickListener);
		contentText.setOnClickListener(clickListener);
	}

	@Override
	public void bindData(Object item) {
		super.bindData(item);
		contentText.setText(this.item.getMessage().getContent());
		// Any exception, such as a null map or a missing key, is only logged and leaves the label
		// and icon unchanged.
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
