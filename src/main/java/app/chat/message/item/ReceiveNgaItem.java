/*
 * Binds an incoming shared-post message outside the chatroom layout, with no avatar or name. It
 * shows the plain message text and a source label and icon picked from the "nga" remote extension
 * entry. A tap on the text or its layout forwards the message to the message filter when one is
 * set.
 */
package app.chat.message.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import com.netease.hearthstoneapp.R;

public class ReceiveNgaItem extends BaseMessageViewHolder{
	private TextView contentText;
	private RelativeLayout contentLayout;
	private ImageView bubbleView;
	private TextView sourceText;
	private ImageView sourceIcon;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(messageFilter != null){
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
		return 16;
	}

	@Override
	public int getLayoutId() {
		return R.layout.menu_chat_chatpage_receive_msg_nga;
	}

	@Override
	public void initView() {
		super.initView();
		contentText = (TextView) itemView.findViewById(R.id.tv_chat_content);
		bubbleView = (ImageView) itemView.findViewById(R.id.iv_bubble);
		contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_chat_content);
		sourceText = (TextView) itemView.findViewById(R.id.tv_from_nga);
		sourceIcon = (ImageView) itemView.findViewById(R.id.iv_from_nga);
		this.contentView = contentText;
		
		
		
		contentLayout.setOnClickListener(clickListener);
		contentText.setOnClickListener(clickListener);
	}

	@Override
	public void bindData(Object item) {
		super.bindData(item);

		// Plain setText: no link or emoji processing is applied to this content.
		contentText.setText(this.item.getMessage().getContent());
		try {
			Map<String, Object> content = this.item.getMessage().getRemoteExtension();
			// indexOf(...) == 0 is a prefix test: a value that holds the host prefix only after
			// its first character takes the else branch.
			if(content.get("nga").toString().indexOf("https://www.battlenet.com.cn") == 0){
				sourceText.setText("来自官方论坛");
				sourceIcon.setBackgroundResource(R.drawable.icon_wow);
			}else {
				sourceText.setText("来自NGA玩家社区");
				sourceIcon.setBackgroundResource(R.drawable.icon_chat_share_logo_nga);
			}
		} catch (Exception e) {
			// Failures, such as a null map or a missing key, are only logged.
			e.printStackTrace();
		}
		
	}

}
