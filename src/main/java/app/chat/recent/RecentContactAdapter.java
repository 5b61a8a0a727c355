package app.chat.recent;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.resourcelib.Constant;
import com.netease.resourcelib.Constant.AppTagEume;

import app.buddy.BuddyBroadcastActions;
import app.customer.db.CustomerDao;
import app.unread.UnreadCounter;
import com.netease.hearthstoneapp.R;
import app.util.NumberUtils;
import app.util2.TextHelper;
import app.util2.ViewUtils;

import java.util.List;

import ne.sh.chat.customMsg.attachment.FairyMsgAttachment;
import app.chat.emoji.EmojiManager;
import app.util2.TimeFormatter;

/**
 * Binds RecentContact rows to a list view. The constructor registers a broadcast receiver, so
 * release must be called to unregister it.
 */
public class RecentContactAdapter extends BaseAdapter {
    /**
     * May be null, and getCount then reports 0. Rows index straight into this list.
     */
    public List<RecentContact> recentContacts;
    /**
     * Holder of the row being bound right now. getView sets it just before bindViews, and every
     * bind helper writes through it.
     */
    private RecentViewHolder viewHolder;
    /**
     * Used only for HEARTHSTONE rows. It must be set before getView inflates a row for that tag.
     */
    private int layoutId;
    private RecentReceiver receiver;
    private RecentPositionListener listener;
    private Context context;
    private LayoutInflater inflater;
    private TextHelper textFormatter = new TextHelper();
    private RecentContactAdapter.RecentItemRenderer itemRenderer;
    
    public RecentContactAdapter(Context context, RecentPositionListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        registerReceiver();
    }
    
    @Override
    public int getCount() {
        return recentContacts == null ? 0 : recentContacts.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Always null. Rows are read from recentContacts by position instead.
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Looks up the child views on every bind, not only on inflate, then fills the row.
     */
    private void bindViews(View view, final int position) {
        viewHolder.chatMsgLayout = (RelativeLayout) view.findViewById(R.id.layout_chat_msg);
        viewHolder.picView = (ImageView) view.findViewById(R.id.iv_pic);
        viewHolder.tagView = (TextView) view.findViewById(R.id.tv_btltag);
        viewHolder.contentView = (TextView) view.findViewById(R.id.tv_msg);
        viewHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.notificationView = (TextView) view.findViewById(R.id.tv_notification);
        viewHolder.sendFailedView = (ImageView) view.findViewById(R.id.iv_send_failed);
        viewHolder.sendingView = (ImageView) view.findViewById(R.id.iv_sending);
        viewHolder.picBorderView = (ImageView) view.findViewById(R.id.iv_pic_border);
        bindItem(position);
    }
    
    private void setupLongClick(final int position) {
        viewHolder.chatMsgLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View paramView) {
                showDeleteDialog(recentContacts.get(position), context);
                return true;
            }
        });
    }
    
    /**
     * Fills the current viewHolder from recentContacts at this position.
     */
    private void bindItem(int position) {
        String timeString = TimeFormatter.formatTime(recentContacts.get(position).getTime(), true);
        String fid;
        int headResource;
        int headSourceTag = 0;
        // Both status icons are set in every branch, so a recycled row never keeps a stale icon.
        switch (recentContacts.get(position).getMsgStatus()) {
            case fail:
                viewHolder.sendFailedView.setVisibility(View.VISIBLE);
                viewHolder.sendingView.setVisibility(View.GONE);
                break;
            case sending:
                viewHolder.sendFailedView.setVisibility(View.GONE);
                viewHolder.sendingView.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.sendFailedView.setVisibility(View.GONE);
                viewHolder.sendingView.setVisibility(View.GONE);
                break;
        }
        viewHolder.timeView.setText(timeString);
        
        // The three hoself ids are notice threads. Their attachment must be a FairyMsgAttachment
        // or the cast throws.
        if ("hoself2".equals(recentContacts.get(position).getContactId()) || "hoself3".equals(recentContacts.get(position).getContactId()) || "hoself1".equals(recentContacts.get(position).getContactId())) {
            FairyMsgAttachment attachment = (FairyMsgAttachment) recentContacts.get(position).getAttachment();
            // Without an attachment, the recycled row keeps its old name, icon, content and badge.
            // Only the time and status icons were updated.
            if (attachment == null) {
                return;
            }
            String contactId = recentContacts.get(position).getContactId();
            // Maps hoself1, hoself2 and hoself3 to 0, 1 and 2. The -1 default cannot occur after
            // the check above.
            switch (contactId) {
                case "hoself1":
                    headSourceTag = 0;
                    break;
                case "hoself2":
                    headSourceTag = 1;
                    break;
                case "hoself3":
                    headSourceTag = 2;
                    break;
                default:
                    headSourceTag = -1;
                    break;
            }
            switch (headSourceTag) {
                case 0:
                    viewHolder.picView.setImageResource(R.drawable.me_chat_ico_notice_message);
                    viewHolder.tagView.setText("留言板通知");
                    // The unread badge for notice rows comes from UnreadCounter, not from the
                    // contact's own unread count.
                    bindContent(attachment.getContent_(), UnreadCounter.getInstance().loadDraroDexCount());
                    // The renderer may override the default icon and name set just above.
                    if (itemRenderer != null) {
                        contactId = recentContacts.get(position).getContactId();
                        itemRenderer.updateItem(position, viewHolder.tagView, viewHolder.picView, R.drawable.me_chat_ico_notice_message, contactId);
                    }
                    
                    // HEARTHSTONE notice icons are 52dp with no border. The ordinary-row branch
                    // restores the border and the size on recycled rows.
                    if (Constant.getAppTag() != null && (Constant.getAppTag().equals(AppTagEume.HEARTHSTONE))) {
                        viewHolder.picBorderView.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(
                                ViewUtils.dpToPx(52), ViewUtils.dpToPx(52));
                        viewHolder.picView.setLayoutParams(rParam);
                    }
                    
                    break;
                case 1:
                    viewHolder.picView.setImageResource(R.drawable.me_chat_ico_notice_system);
                    viewHolder.tagView.setText("验证消息");
                    bindContent(attachment.getContent_(), UnreadCounter.getInstance().loadVerificationCount());
                    if (itemRenderer != null) {
                        contactId = recentContacts.get(position).getContactId();
                        itemRenderer.updateItem(position, viewHolder.tagView, viewHolder.picView, R.drawable.me_chat_ico_notice_system, contactId);
                    }
                    
                    if (Constant.getAppTag() != null && (Constant.getAppTag().equals(AppTagEume.HEARTHSTONE))) {
                        viewHolder.picBorderView.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(
                                ViewUtils.dpToPx(52), ViewUtils.dpToPx(52));
                        viewHolder.picView.setLayoutParams(rParam);
                    }
                    break;
                case 2:
                    viewHolder.picView.setImageResource(R.drawable.me_chat_ico_notice_genius);
                    viewHolder.tagView.setText("随身炉石精灵");
                    bindContent(attachment.getContent_(), UnreadCounter.getInstance().loadSysLetterCount());
                    if (itemRenderer != null) {
                        contactId = recentContacts.get(position).getContactId();
                        itemRenderer.updateItem(position, viewHolder.tagView, viewHolder.picView, R.drawable.me_chat_ico_notice_genius, contactId);
                    }
                    
                    if (Constant.getAppTag() != null && (Constant.getAppTag().equals(AppTagEume.HEARTHSTONE))) {
                        viewHolder.picBorderView.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(
                                ViewUtils.dpToPx(52), ViewUtils.dpToPx(52));
                        viewHolder.picView.setLayoutParams(rParam);
                    }
                    break;
                default:
                    break;
            }
            
        } else {
            // Restores the border and a centered 50dp icon, undoing the 52dp notice layout a
            // recycled row may carry.
            if (Constant.getAppTag() != null && (Constant.getAppTag().equals(AppTagEume.HEARTHSTONE))) {
                viewHolder.picBorderView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(
                        ViewUtils.dpToPx(50), ViewUtils.dpToPx(50));
                rParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewHolder.picView.setLayoutParams(rParam);
            }
            //其他应用的消息同其他消息一样的处理
            bindContent(recentContacts.get(position).getContent(), recentContacts.get(position).getUnreadCount());
            if (itemRenderer != null) {
                String contactId = recentContacts.get(position).getContactId();
                fid = CustomerDao.getInstance(context).getFidByImId(contactId, "hos");
                
                String headSource = CustomerDao.getInstance(context).getHeadImg(contactId, "hos");

                // A non-numeric head image value falls back to 500.
                headResource = 500;
                if (NumberUtils.isNumeric(headSource)) {
                    headResource = Integer.parseInt(headSource);
                } else {
                    headResource = 500;
                }
              
                // Ordinary rows pass the fid, not the IM contact id, to the renderer.
                itemRenderer.updateItem(position, viewHolder.tagView, viewHolder.picView, headResource, fid);
            }
        }
        
        
    }
    
    /**
     * Confirm deletes the contact through RecentContactManager, and cancel only closes the dialog.
     */
    private void showDeleteDialog(final RecentContact recentContact, Context context) {
        //1弹出dialog
        final AlertDialog deleteDialog = new AlertDialog.Builder(context).create();
        deleteDialog.setCanceledOnTouchOutside(true);
        // show() must come before setContentView, or the AlertDialog's own layout replaces the
        // custom one when it is created.
        deleteDialog.show();
        Window window = deleteDialog.getWindow();
        window.setContentView(R.layout.base_prompt_dialog);
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView titleTextView = (TextView) window.findViewById(R.id.mytalent_delete_dialog_title);
        titleTextView.setText("删除对话");
        TextView contentTextView = (TextView) window.findViewById(R.id.mytalent_delete_dialog_content);
        contentTextView.setText("是否删除当前对话？");
        //2布置确定按钮
        TextView confirmTextView = (TextView) window.findViewById(R.id.mytalent_delete_dialog_confirm);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // recentContacts is not edited here. The list must be refreshed through
                // setRecentContacts.
                RecentContactManager.getInstance().deleteRecentContact2(recentContact);
                deleteDialog.dismiss();
            }
        });
        //3布置取消按钮
        TextView cancelTextView = (TextView) window.findViewById(R.id.mytalent_delete_dialog_cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // WOW and HEARTHSTONE each have their own layout, and HEARTHSTONE uses the value from
        // setLayoutId. Rows are inflated without a parent, so the root's layout_ attributes are
        // ignored.
        if (convertView == null) {
            if (Constant.getAppTag() != null && (Constant.getAppTag().equals(AppTagEume.WOW))) {
                convertView = inflater.inflate(R.layout.menu_chat_news_listview_second_item_wow, null);
            } else if (Constant.getAppTag() != null && (Constant.getAppTag().equals(AppTagEume.HEARTHSTONE))) {
                convertView = inflater.inflate(getLayoutId(), null);
            } else {
                convertView = inflater.inflate(R.layout.menu_chat_news_listview_second_item, null);
            }
            viewHolder = new RecentViewHolder();
            // The holder is kept as the tag so recycled views reuse it.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecentViewHolder) convertView.getTag();
        }
        bindViews(convertView, position);
        return convertView;
    }
    
    public int getLayoutId() {
        return layoutId;
    }
    
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }
    
    /**
     * Called from the constructor. The registration lasts until release.
     */
    void registerReceiver() {
        receiver = new RecentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BuddyBroadcastActions.DELETE_RECENT_CHAT_ITEM);
        filter.addAction(BuddyBroadcastActions.REFRESH_HEAD_IMAGE_NOTIFICATION);
        context.registerReceiver(receiver, filter);
    }
    
    /**
     * Must get the same Context the constructor registered with. A second call throws
     * IllegalArgumentException because the receiver is no longer registered.
     */
    public void release(Context context) {
        context.unregisterReceiver(receiver);
    }
    
    public void setItemRenderer(RecentContactAdapter.RecentItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }
    
    public void setRecentContacts(List<RecentContact> recentContacts) {
        this.recentContacts = recentContacts;
    }
    
    /**
     * Writes the text with emoji spans and the unread badge into the current viewHolder.
     */
    void bindContent(String content, int unreadNum) {
        SpannableStringBuilder spannable = textFormatter.setHtmlText(viewHolder.contentView, content);
        SpannableString emotionSpan = EmojiManager.getInstance().toEmojiSpannable(context, spannable);
        viewHolder.contentView.setText(emotionSpan);
        
        // 这里对于未读消息的显示做一下处理，最大显示99,大于则用+号补齐
        if (unreadNum > 0) {
            viewHolder.notificationView.setVisibility(View.VISIBLE);
            // For example, 150 shows "99+" and 7 shows "7".
            if (unreadNum > 99) {
                viewHolder.notificationView.setText("99+");
                
                // WOW badges wrap content when showing "99+" and are a fixed 18dp otherwise. Both
                // branches set the size, so recycled badges switch back.
                if (Constant.getAppTag() != null && (Constant.getAppTag().equals(AppTagEume.WOW))) {
                    viewHolder.notificationView.setBackgroundResource(R.drawable.chat_prompt2_pic);
                    RelativeLayout.LayoutParams rParam = (RelativeLayout.LayoutParams) viewHolder.notificationView.getLayoutParams();
                    rParam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    rParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    viewHolder.notificationView.setLayoutParams(rParam);
                }
            } else {
                viewHolder.notificationView.setText(unreadNum + "");
                
                if (Constant.getAppTag() != null && (Constant.getAppTag().equals(AppTagEume.WOW))) {
                    viewHolder.notificationView.setBackgroundResource(R.drawable.chat_prompt_pic);
                    RelativeLayout.LayoutParams rParam = (RelativeLayout.LayoutParams) viewHolder.notificationView.getLayoutParams();
                    rParam.width = ViewUtils.dpToPx(18);
                    rParam.height = ViewUtils.dpToPx(18);
                    viewHolder.notificationView.setLayoutParams(rParam);
                }
            }
        } else {
            // Zero or negative counts hide the badge.
            viewHolder.notificationView.setVisibility(View.GONE);
        }
    }
    
    //定义每个Item 对应的布局
    class RecentViewHolder {
        RelativeLayout chatMsgLayout;//整个布局
        ImageView picView;//头像
        ImageView picBorderView;//头像边框(炉石)
        TextView tagView;//名称
        TextView contentView;//消息内容
        TextView timeView;//最近消息时间
        TextView notificationView;// 未读消息显示布局
        
        ImageView sendFailedView;//消息发送失败
        ImageView sendingView;//消息发送中
        
    }
    
    /**
     * Lets the host replace the icon and name. For notice rows headSource is a drawable id and
     * contactId is the IM id. Otherwise headSource is a numeric head value (default 500) and
     * contactId is the fid.
     */
    public interface RecentItemRenderer {
        public void updateItem(int position, TextView tagView, ImageView headView, int headSource, String contactId);
    }
    
    public class RecentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            // Expects an int extra "position". A missing extra or -1 does nothing. Any exception,
            // such as an out-of-range position or a null list, is swallowed.
            if (s.equals(BuddyBroadcastActions.DELETE_RECENT_CHAT_ITEM)) {
                try {
                    
                    if (recentContacts.size() <= 0) {
                        return;
                    }
                    int position = intent.getIntExtra("position", -1);
                    if (position != -1) {
                        showDeleteDialog(recentContacts.get(position), RecentContactAdapter.this.context);
                    }
                    
                } catch (Exception e) {
                }
            } else if (s.equals(BuddyBroadcastActions.REFRESH_HEAD_IMAGE_NOTIFICATION)) {
                // Rebinds every row, which reloads head images through the renderer.
                notifyDataSetChanged();
            }
        }
    }
}
