/*
 * Shows the recent-contact list, one recycled row per contact bean from the base adapter's data
 * list. createView inflates or reuses a row, stores its views in the shared holder field, then
 * calls bindItem, which fills time, name, send status, avatar and unread badge for that position.
 * Three fixed contact ids get a built-in title and icon. Every other contact's avatar comes from
 * the optional AvatarLoader set through setListener. Images go through the global Universal Image
 * Loader instance, so that loader must be initialised before rows are shown.
 */
package app.chat.recent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.chat.recent.callback.AvatarLoader;
import com.netease.hearthstoneapp.R;
import app.util2.ViewUtils;

import java.util.List;

import ne.sh.chat.ugdRcentcontact.recentBean.RecentContactBean_ugd;
import ne.sh.utils.commom.base.NeBaseAdapter;
import app.util2.TimeFormatter;

public class RecentContactAdapter extends NeBaseAdapter<RecentContactBean_ugd> {

    /**
     * Holds the row currently being bound. createView assigns it just before bindItem, and
     * bindItem and setUnreadBadge read only this field, so those helpers are correct only right
     * after that assignment.
     */
    private ViewHolder holder;
    /**
     * May be null; then ordinary contacts get no avatar call, and a reused row keeps the image it
     * last showed.
     */
    private AvatarLoader listener;
    private DisplayImageOptions imageOptions;

    public RecentContactAdapter(List<RecentContactBean_ugd> data, Context context) {
        super(data, context);
        // Circle-cropped avatars cached in memory and on disk, decoded as RGB_565, which takes 16
        // bits per pixel instead of ARGB_8888's 32.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {

        // A new row is inflated only when there is no view to reuse; the holder kept in the tag
        // saves repeating the findViewById lookups on later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menu_chat_news_listview_second_item, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_chat_msg);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_btltag);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.notificationView = (TextView) convertView.findViewById(R.id.tv_notification);
            holder.sendFailedView = (ImageView) convertView.findViewById(R.id.iv_send_failed);
            holder.sendingView = (ImageView) convertView.findViewById(R.id.iv_sending);
            holder.borderView = (ImageView) convertView.findViewById(R.id.iv_pic_border);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindItem(position);
        return convertView;
    }

    private void bindItem(int position) {

        String time = TimeFormatter.formatTime(data.get(position).getTime(), true);
        holder.timeView.setText(time);
        holder.titleView.setText(data.get(position).getName());

        // Both status icons are set in every branch, so a reused row never keeps the previous
        // contact's icon: fail shows only the failed icon, sending only the spinner, and any other
        // status hides both.
        switch (data.get(position).getMsgStatusEnum()) {
            case fail:
                holder.sendFailedView.setVisibility(View.VISIBLE);
                holder.sendingView.setVisibility(View.GONE);
                break;
            case sending:
                holder.sendFailedView.setVisibility(View.GONE);
                holder.sendingView.setVisibility(View.VISIBLE);
                break;
            default:
                holder.sendFailedView.setVisibility(View.GONE);
                holder.sendingView.setVisibility(View.GONE);
                break;
        }

        switch (data.get(position).getContactId()) {
            case "hoself1":
                holder.titleView.setText("留言板通知");
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.me_chat_ico_notice_message, holder.avatarView, imageOptions);
                break;
            case "hoself2":
                holder.titleView.setText("验证消息");
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.me_chat_ico_notice_system, holder.avatarView, imageOptions);
                break;
            case "hoself3":
                holder.titleView.setText("随身炉石精灵");
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.me_chat_ico_notice_genius, holder.avatarView, imageOptions);
                break;
            default:
                if (listener != null) {
                    listener.loadAvatar(holder.avatarView, data.get(position));
                }
                break;
        }

        // Runs last, so content text and badge are always reset for a reused row.
        setUnreadBadge(data.get(position).getContent(), data.get(position).getUnreadCount());
    }

    /**
     * 聊天信息内容
     *
     * @param content 消息内容
     * @param number  未读数
     */
    void setUnreadBadge(String content, int number) {

        // Badge rules: a count of 0 or below hides it; 1 to 99 shows the number in an 18 dp
        // square; above 99 shows "99+" with wrap-content size. For example, 7 shows "7" at 18x18
        // dp, and 150 shows "99+".
        holder.contentView.setText(content);
        //通知信息
        if (number > 0) {

            holder.notificationView.setVisibility(View.VISIBLE);

            if (number > 99) {
                holder.notificationView.setText("99+");
                holder.notificationView.setBackgroundResource(R.drawable.chat_prompt2_pic);
                // The cast requires the badge's parent to be a RelativeLayout. Width and height
                // are set in both branches because a reused row may still carry the other branch's
                // size.
                RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams) holder.notificationView.getLayoutParams();
                mp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                holder.notificationView.setLayoutParams(mp);
            } else {
                holder.notificationView.setText(number + "");
                holder.notificationView.setBackgroundResource(R.drawable.chat_prompt_pic);
                RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams) holder.notificationView.getLayoutParams();
                mp.width = ViewUtils.dpToPx(18f);
                mp.height = ViewUtils.dpToPx(18f);
                holder.notificationView.setLayoutParams(mp);
            }

        } else {
            holder.notificationView.setVisibility(View.GONE);
        }

    }

    public AvatarLoader getListener() {
        return listener;
    }

    public void setListener(AvatarLoader listener) {
        this.listener = listener;
    }

    class ViewHolder {
        RelativeLayout layout;
        ImageView avatarView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView notificationView;
        ImageView sendFailedView;
        ImageView sendingView;
        ImageView borderView;
    }
}
