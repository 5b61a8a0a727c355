/*
 * Chat message list adapter that takes its view-type count from a static table of message holder
 * classes keyed by integer, instead of from the provider. After the base class binds a row, it
 * passes the item event listener to rows held by a BaseMessageViewHolder. getViewClass exposes the
 * table lookup by key.
 */
package app.chat.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import app.chat.message.item.BaseMessageViewHolder;
import app.chat.message.item.LeftImageItem;
import app.chat.message.item.LeftTextItem;
import app.chat.message.item.NotificationViewHolder;
import app.chat.message.item.ImageMessageViewHolder;
import app.chat.message.item.RightThumbItem;
import app.chat.message.item.RightChatRoomImageItem;
import app.chat.message.item.ReceiveChatTextItem;
import app.chat.message.item.ReceiveChatroomNgaItem;
import app.chat.message.item.ReceiveNgaItem;
import app.chat.message.item.SendTextItem;
import app.chat.message.item.SendChatroomTextItem;
import app.chat.message.item.SendChatroomNgaItem;
import app.chat.message.item.SendNgaItem;
import app.chat.message.item.WowOrderNoticeItem;
import app.chat.message.item.ChatroomNoticeItem;
import app.chat.message.item.SystemMessageItem;
import app.chat.message.item.ViewTypeProvider;

import java.util.List;

public class TypedListAdapter extends ItemAdapter {

    /**
     * Keys 0, 2 to 6 and 10 to 19 are filled. Key 15 is put twice, and a SparseArray replaces the
     * value on a repeated key, so the table holds 16 entries.
     */
    private static SparseArray<Class> viewTypes = new SparseArray<>();

    static {
        viewTypes.put(0, NotificationViewHolder.class);
        viewTypes.put(3, SendTextItem.class);
        viewTypes.put(2, LeftTextItem.class);

        viewTypes.put(10, ReceiveChatTextItem.class);
        viewTypes.put(11, SendChatroomTextItem.class);

        viewTypes.put(12, LeftImageItem.class);
        viewTypes.put(13, RightChatRoomImageItem.class);
        viewTypes.put(4, SystemMessageItem.class);
        viewTypes.put(5, ImageMessageViewHolder.class);
        viewTypes.put(6, RightThumbItem.class);
        viewTypes.put(15, WowOrderNoticeItem.class);
        viewTypes.put(14, ChatroomNoticeItem.class);
        viewTypes.put(15, WowOrderNoticeItem.class);
        viewTypes.put(17, SendNgaItem.class);
        viewTypes.put(16, ReceiveNgaItem.class);
        viewTypes.put(18, ReceiveChatroomNgaItem.class);
        viewTypes.put(19, SendChatroomNgaItem.class);
    }

    public TypedListAdapter(Activity activity, List<?> items, ViewTypeProvider typeResolver) {
        super(activity, items, typeResolver);
    }

    private BaseMessageViewHolder.ItemEventListener callback;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The event listener is set after binding, so this pass's bindData runs before the holder
        // has it; a null callback leaves a recycled holder's previous listener in place.
        View item = super.getView(position, convertView, parent);
        Object tag = item.getTag();
        if (tag instanceof BaseMessageViewHolder && callback != null) {
            BaseMessageViewHolder holder = (BaseMessageViewHolder) tag;
            holder.setEventListener(callback);
        }
        return item;
    }

    @Override
    public int getViewTypeCount() {
        // This size also caps how many holder classes the base getItemViewType numbers separately.
        return viewTypes.size();
    }

    public Class getViewClass(int viewType) {
        // Unfilled keys such as 1 or 7 give null.
        return viewTypes.get(viewType);
    }

    public void setCallback(BaseMessageViewHolder.ItemEventListener callback) {
        this.callback = callback;
    }
}
