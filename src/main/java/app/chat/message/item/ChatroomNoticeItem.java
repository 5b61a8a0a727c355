/*
 * Renders a chatroom notice row. bindData shows or hides the timestamp, turns the notice text into
 * HTML with clickable links, adds emoji and enables link taps. A tapped link checks connectivity,
 * logs an analytics event and opens the link in a popup over the current activity. initView must
 * run before bindData, because bindData uses the two text views it looks up without a null check.
 */
package app.chat.message.item;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import app.chat.adapter.ItemViewHolder;
import app.collection.EquipmentPopup;
import com.netease.hearthstoneapp.R;
import app.util2.AnalyticsTracker;
import app.util2.TextHelper;

import app.chat.emoji.EmojiTextUtil;
import ne.sh.chat.model.MsgListItem;
import app.util2.NetUtils;
import app.util2.TimeFormatter;

public class ChatroomNoticeItem extends ItemViewHolder{
	protected TextView timeView;
	private TextView notificationView;
	
	 protected TextHelper emojiHelper = new TextHelper();
     protected EquipmentPopup linkOpener= new EquipmentPopup();
     
	/**
	 * LinkMovementMethod lets the URLSpans in the styled text receive taps; without it the links
	 * show but do nothing.
	 */
	private void setNotificationText(SpannableStringBuilder spannableString) {
        EmojiTextUtil.setText(context, notificationView, spannableString, 0);
        notificationView.setMovementMethod(LinkMovementMethod.getInstance());
    }

	@Override
	public int getLayoutId() {
		return R.layout.message_notification_chatroomnotice_item;
	}

	@Override
	public void initView() {
		timeView = (TextView) itemView.findViewById(R.id.textViewTime);
		notificationView = (TextView) itemView.findViewById(R.id.textViewNotification);
	}

	@Override
	public void bindData(Object item) {
		MsgListItem notification = (MsgListItem) item;
		showTime(notification);
		
		// The shown text is the "cnt" extension entry, not the message body. A missing map or key
		// shows an empty notice.
		final Map<?, ?> extension = notification.getMessage().getRemoteExtension();
		final Object cnt = extension == null ? null : extension.get("cnt");
		final String content = cnt == null ? "" : cnt.toString();
    	setNotificationText(emojiHelper.setHtmlWithLinks(notificationView, content, new TextHelper.OnLinkClickListener() {
			
			@Override
			public void onLinkClick(View view, URLSpan url) {
				// An offline tap shows a toast and stops here, so nothing is logged or opened.
				if (!NetUtils.isNetworkConnected(context)) {
					Toast.makeText(context, "数据获取失败，请检查网络状态后重试", Toast.LENGTH_SHORT).show();
					return;
				}
				AnalyticsTracker.trackEvent2("点击查看动态（装备/成就/光辉事迹）详情网页");
				linkOpener.show(getActivity(), view, url.getURL());
			}
		}));
	}
	
	protected void showTime(MsgListItem item){
		// Each branch sets visibility explicitly, so the result never depends on the view's
		// earlier state; GONE also removes the space the time would take.
		if(item.needShowTime){
			timeView.setVisibility(View.VISIBLE);
			String time = TimeFormatter.formatTime(item.getMessage().getTime(), false);
			timeView.setText(time);
		}else {
			timeView.setVisibility(View.GONE);
		}
	}

	/**
	 * No item action or touch listener is kept, so taps outside links do nothing.
	 */
	@Override
	public void setClickListener(ItemActionListener listener) {
		
	}

	@Override
	public void setTouchListener(MessageImageBinder listener) {
		
	}

}
