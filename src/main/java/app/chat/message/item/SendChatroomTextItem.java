/*
 * Binds an outgoing chatroom text message in a right-aligned bubble with avatar and name. bindData
 * rewrites at-tags to @names and styles HTML links. A link tap is logged for analytics and opens a
 * popup, but only when the device is online. The styled text and the bubble view then go to the
 * emoji renderer.
 */
package app.chat.message.item;

import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.collection.EquipmentPopup;
import com.netease.hearthstoneapp.R;
import app.util2.AnalyticsTracker;
import app.util2.TextHelper;

import app.chat.emoji.EmojiTextUtil;
import app.util2.NetUtils;

/**
 * 文本消息项
 */
public class SendChatroomTextItem extends BaseMessageViewHolder{
	private ImageView avatarView4;
	private ImageView bubbleView;
	private TextView contentText;
	
	private TextHelper linkTextHelper = new TextHelper();
    private EquipmentPopup linkOpener= new EquipmentPopup();

	@Override
	protected int getMessageType() {
		return TYPE_RIGHT;
	}

	@Override
	protected int getContentType() {
		return 11;
	}

	@Override
	public int getLayoutId() {
		return R.layout.menu_chat_chatpage_sendout_msg_chatroomonly;
	}

	@Override 
	public void initView() {
		super.initView();
		avatarView4 = (ImageView) itemView.findViewById(R.id.iv_icon);
		nameView = (TextView) itemView.findViewById(R.id.tv_name);
		contentText = (TextView) itemView.findViewById(R.id.tv_chat_content);
		bubbleView = (ImageView) itemView.findViewById(R.id.iv_bubble);
		// contentView points the base-class field at the message text.
		this.contentView = contentText;
	}

	@Override
	public void bindData(Object item) {
		super.bindData(item);
		if (imageBinder != null) {
			imageBinder.bindImage(this.item.getMessage(), avatarView4);
		}
		
		// Content is used without a null check, so a message bound here must carry content; for
		// example, "</atAmy/>ok" becomes "@Amy ok" below.
		String txt = this.item.getMessage().getContent();
		// 第一步处理<at,需要替换为@
		txt = txt.replaceAll("\\<\\/at(.*?)\\/\\>", "@$1 ");
		
		SpannableStringBuilder styled = linkTextHelper.setHtmlWithLinks(contentText, txt, new TextHelper.OnLinkClickListener() {
			
			@Override
			public void onLinkClick(View view, URLSpan url) {
				// When offline, a toast is shown and neither the analytics event nor the popup
				// runs.
				if (!NetUtils.isNetworkConnected(context)) {
					Toast.makeText(context, "数据获取失败，请检查网络状态后重试", Toast.LENGTH_SHORT).show();
					return;
				}
				AnalyticsTracker.trackEvent2("点击查看动态（装备/成就/光辉事迹）详情网页");
				linkOpener.show(getActivity(), view, url.getURL());
			}
		});
		EmojiTextUtil.setText(context, contentText, styled, 0, getMessageType(), bubbleView);
	}
}
