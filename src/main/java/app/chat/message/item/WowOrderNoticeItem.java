/*
 * Renders an order notice row. The message content and its direction select display text from
 * EmojiOrderTable, and a placeholder in that text is filled with the other party's name. Any
 * exception while binding hides both the notice and the time views.
 */
package app.chat.message.item;

import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;

import app.chat.adapter.ItemViewHolder;
import com.netease.hearthstoneapp.R;
import app.team.EmojiOrderTable;

import ne.sh.chat.model.MsgListItem;
import app.util2.TimeFormatter;

public class WowOrderNoticeItem extends ItemViewHolder{
	protected TextView timeView;
	private TextView notificationView;

	@Override
	public int getLayoutId() {
		return R.layout.message_woworder_view_item;
	}

	@Override
	public void initView() {
		timeView = (TextView) itemView.findViewById(R.id.textViewTime);
		notificationView = (TextView) itemView.findViewById(R.id.textViewNotification);
	}


	@Override
	public void bindData(Object item) {
		try {
			MsgListItem notification =(MsgListItem) item;

			String content = ((MsgListItem)item).getMessage().getContent();
			// MsgDirectionEnum.In marks a received message; any other direction counts as sent.
			boolean incoming = ((MsgListItem)item).getMessage().getDirect().equals(MsgDirectionEnum.In) ? true : false;
			String emojiContent = EmojiOrderTable.findContent(getActivity(),content,incoming);

			// Both names are read before the branch, so a missing fromName or toName key throws
			// even when that name goes unused, and the row is hidden.
			String fromName = ((MsgListItem)item).getMessage().getRemoteExtension().get("fromName").toString();
			String toName = ((MsgListItem)item).getMessage().getRemoteExtension().get("toName").toString();

			if (incoming) {
				// String.replace swaps every occurrence of the placeholder: with the sender's name
				// when incoming, with the recipient's name otherwise.
				emojiContent = emojiContent.replace("（对方角色名）", fromName);
			}else{
				emojiContent = emojiContent.replace("（对方角色名）", toName);
			}
			// The time is set only after every lookup has succeeded; an earlier failure reaches
			// the catch, which hides it.
			showTime(notification);
			notificationView.setText(emojiContent);
			notificationView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			notificationView.setVisibility(View.GONE);
			timeView.setVisibility(View.GONE);
		}


	}

	protected void showTime(MsgListItem item){
		if(item.needShowTime){
			timeView.setVisibility(View.VISIBLE);
			String time = TimeFormatter.formatTime(item.getMessage().getTime(), false);
			timeView.setText(time);
		}else {
			timeView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setClickListener(ItemActionListener listener) {

	}

	@Override
	public void setTouchListener(MessageImageBinder listener) {

	}

}
