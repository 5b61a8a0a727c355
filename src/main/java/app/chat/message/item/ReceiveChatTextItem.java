/*
 * Binds an incoming text message in a left-aligned bubble with the sender's avatar. bindData runs
 * the base binding and loads the avatar when an image binder is set. It then rewrites at-tags to
 * plain @names, styles HTML links and hands the result, with the bubble view, to the emoji
 * renderer. A link tap opens a popup only when the network is connected.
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
import ne.sh.chat.model.MsgListItem;
import app.util2.NetUtils;

public class ReceiveChatTextItem extends BaseMessageViewHolder {

	private ImageView avatarView2;
	private ImageView bubbleView;
	private TextView contentText;
	
    private TextHelper linkTextHelper = new TextHelper();
    private EquipmentPopup linkOpener= new EquipmentPopup();

	@Override
	protected int getMessageType() {
		return TYPE_LEFT;
	}

	@Override
	protected int getContentType() {
		return 10;
	}

	@Override
	public int getLayoutId() {
		return R.layout.menu_chat_chatpage_receive_msg_chatroomolny;
	}

	@Override
	public void initView() {
		super.initView();
		avatarView2 = (ImageView) itemView.findViewById(R.id.iv_icon);
		contentText = (TextView) itemView.findViewById(R.id.tv_chat_content);
		bubbleView = (ImageView) itemView.findViewById(R.id.iv_bubble);
		// contentView points the base-class field at the message text.
		this.contentView = contentText;
	}

	@Override
	public void bindData(Object item) {
		super.bindData(item);

		if (imageBinder != null) {
			imageBinder.bindImage(this.item.getMessage(), avatarView2);
		}
		
		MsgListItem messageItem = this.item;
		// When the message or its content is missing, the text view is not updated.
		if (messageItem != null && messageItem.getMessage() != null&&messageItem.getMessage().getContent() != null) {
			// The rewrite turns "hi </atTom/>!" into "hi @Tom !": the lazy group keeps only the
			// text between "</at" and the first "/>", and a space is added after it.
			String txt = messageItem.getMessage().getContent();
			// 第一步处理<at,需要替换为@
			txt = txt.replaceAll("\\<\\/at(.*?)\\/\\>", "@$1 ");
			
			SpannableStringBuilder styled = linkTextHelper.setHtmlWithLinks(contentText, txt, new TextHelper.OnLinkClickListener() {
				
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
			EmojiTextUtil.setText(activity, contentText, styled, 0, getMessageType(), bubbleView);
		}
	}

}
