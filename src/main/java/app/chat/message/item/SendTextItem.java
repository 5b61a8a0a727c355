/*
 * Binds an outgoing plain text message in a right-aligned bubble, without avatar or name. The
 * content goes straight to the HTML link styler with no at-tag rewrite. The result and the bubble
 * view then go to the emoji renderer. A link tap is logged for analytics and opens a popup, but
 * only when the network is connected.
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
public class SendTextItem extends BaseMessageViewHolder{
    private TextView contentText;
    private ImageView bubbleView;
    
    private TextHelper linkTextHelper = new TextHelper();
    private EquipmentPopup linkOpener= new EquipmentPopup();

	@Override
	protected int getMessageType() {
		return TYPE_RIGHT;
	}
	@Override
	protected int getContentType() {
		return 3;
	}

	@Override
	public int getLayoutId() {
		return R.layout.menu_chat_chatpage_sendout_msg;
	}

	@Override 
	public void initView() {
		super.initView();
		contentText = (TextView) itemView.findViewById(R.id.tv_chat_content);
		bubbleView = (ImageView) itemView.findViewById(R.id.iv_bubble);
		// contentView points the base-class field at the message text.
		this.contentView = contentText;
	}

	@Override
	public void bindData(Object item) {
		super.bindData(item);
		// Content is passed to the styler without a null check.
		SpannableStringBuilder styled = linkTextHelper.setHtmlWithLinks(contentText, this.item.getMessage().getContent(), new TextHelper.OnLinkClickListener() {
			@Override
			public void onLinkClick(View view, URLSpan url) {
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
