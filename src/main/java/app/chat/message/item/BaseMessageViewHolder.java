/*
 * Base view holder for one chat message row. initView looks up the shared views by resource id.
 * bindData stores the MsgListItem and then refreshes the avatar, time, send status, sender name,
 * error-icon click, long click and read state from it. Subclasses choose the row kind through
 * getMessageType and getContentType, which decide which optional views initView finds, and they
 * add their own views after calling super. Listeners are injected through setters and most are
 * read at click time, so they may be set before or after binding. Static helpers derive image and
 * bubble sizes from the screen size through ViewUtils.
 */
package app.chat.message.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.resourcelib.Constant;

import app.chat.adapter.ItemViewHolder;
import app.customer.db.CustomerDao;
import app.chat.user.UserInfoUtils;
import com.netease.hearthstoneapp.R;
import ne.sh.chat.customMsg.attachment.FairyMsgAttachment;
import ne.sh.chat.model.MsgListItem;
import app.util2.ViewUtils;
import app.util2.TimeFormatter;

public abstract class BaseMessageViewHolder extends ItemViewHolder{
    /**
     * Row direction codes returned by getMessageType. TYPE_SYSTEM skips avatar binding, TYPE_RIGHT
     * makes initView look up the progress bar and error icon, and TYPE_LEFT routes error-icon taps
     * to onLeftMessageClick.
     */
    public static int TYPE_LEFT = 0;
    public static int TYPE_RIGHT = 1;
    public static int TYPE_SYSTEM = 2;
    public static final int DEFAULT_MAX_WIDTH = 500;
    public static int DEFAULT_THUMB_SIZE = 120;
    /**
     * Width and height both return getMaxImageWidth, giving a square default frame of half the
     * screen width, e.g. 540 by 540 on a 1080-pixel-wide screen.
     */
    public static int getImageWidth(){
        return getMaxImageWidth();
    }

    public static int getImageHeight(){
        return getMaxImageWidth();
    }

    public static int getMaxImageWidth() {
        return (int) (ViewUtils.getScreenWidth() * 0.5);

    }


    /**
     * 23.75% of the screen width, truncated; on a 1080-pixel screen 1080 * 0.2375 = 256.5, so 256.
     */
    public static int getMinImageWidth() {
        return (int) (ViewUtils.getScreenWidth() * 0.2375);
    }

    /**
     * Based on the screen width, not the height, so it equals getMaxImageWidth.
     */
    public static int getMaxImageHeight() {
        return (int) (ViewUtils.getScreenWidth() *0.5);
    }

    /**
     * Maps a length to a width between the bubble bounds along an arctangent curve, so the width
     * grows fast for short lengths and flattens toward the maximum. The bounds come from
     * getMaxBubbleHeight and getMinBubbleHeight, that is 60% and 18.75% of the screen height.
     * Example on a 1920-pixel-high screen: max 1152, min 360; length 10 gives atan(1) = π/4, so
     * 792 * (2/π) * (π/4) + 360 = 396 + 360 = 756. Zero or negative lengths give the minimum, and
     * lengths above maxAudioLength give the maximum.
     */
    public static int calcBubbleWidth(long length, int maxAudioLength) {
        int maxWidth = BaseMessageViewHolder.getMaxBubbleHeight();
        int minWidth = BaseMessageViewHolder.getMinBubbleHeight();
        int audioWidth;
        if (length <= 0) {
            audioWidth = minWidth;
        } else if (length > 0 && length <= maxAudioLength) {
            // Dividing by 10 sets the scale: at length 10 the width lies exactly halfway between
            // min and max.
            double ratio = Math.atan((double) length / 10);
            audioWidth = (int) ((maxWidth - minWidth) * (2 / Math.PI) * ratio + minWidth);
        } else {
            audioWidth = maxWidth;
        }
        // Final clamp keeps the result inside [min, max] whichever branch ran.
        if (audioWidth < minWidth) {
            audioWidth = minWidth;
        } else if (audioWidth > maxWidth) {
            audioWidth = maxWidth;
        }
        return audioWidth;
    }


    /**
     * 60% of the screen height, truncated; used as the upper width bound in calcBubbleWidth.
     */
    public static int getMaxBubbleHeight() {
        return (int) (0.6 * ViewUtils.getScreenHeight());
    }

    public static int getMinBubbleHeight() {
        // 0.25 - 0.0625 = 0.1875 of the screen height, e.g. 360 on a 1920-pixel-high screen; used
        // as the lower width bound in calcBubbleWidth.
        return (int) (ViewUtils.getScreenHeight() * (0.25-0.0625));
    }

    // 消息
    protected MsgListItem item;

    /**
     * Used by bindAvatar without a null check, so every non-system layout must contain it.
     */
    protected ImageView avatarView;

    protected TextView footerView;

    // 用户名
    protected TextView nameView;

    // 时间显示
    protected TextView timeView;

    // 发送消息状态面板
    protected View sendingIndicator;

    // 发送消息状态发送中...
    protected ProgressBar sendingProgress;

    // 发送消息状态失败
    protected ImageView errorView;

    // 气泡view
    protected View contentView;

    /**
     * Never assigned in this class; while it is null, updateReadStatus returns at once.
     */
    protected TextView readStatusView;

    // 事件
    protected ItemEventListener eventListener;

    /**
     * Called by ImageMessageViewHolder when a tapped image carries the raidDetailForIM extension
     * key.
     */
    public MessageCallback raidDetailListener;

    public MessageCallback getRaidDetailListener() {
        return raidDetailListener;
    }


    public MessageActionCallback messageFilter;

    public MessageActionCallback getMessageFilter() {
        return messageFilter;
    }

    /**
     * When set, ImageMessageViewHolder hands tapped images to it instead of opening a picture
     * viewer.
     */
    public MessageClickListener messageClickListener;

    public MessageClickListener getMessageClickListener() {
        return messageClickListener;
    }

    public BaseMessageViewHolder() {

    }

    protected abstract int getMessageType();

    // 消息内容类型，用于决定是否显示用户名
    protected abstract int getContentType();


    /**
     * Passes the bound message and the thumb flag to the MsgService download; bindData must have
     * set item first.
     */
    protected void requestMessageDownload(boolean thumb) {
        downloadMessageAttachment(item.getMessage(), thumb);
    }

    /**
     * Casts the bound message to ChatRoomMessage, so call it only for chat room rows; any other
     * message type throws ClassCastException.
     */
    protected void requestChatRoomDownload(boolean thumb) {
        downloadChatRoomAttachment((ChatRoomMessage) item.getMessage(), thumb);
    }

    /**
     * *****************************消息重新加载***************************************************************
     */

    public void rebind() {
        // Re-runs bindData on the current item to refresh the row; does nothing before the first
        // bind.
        if (item != null) {
            bindData(item);
        }
    }

    /**
     * Wires only the error icon. Left rows report taps to onLeftMessageClick and all other rows to
     * onRightMessageClick. With no event listener it returns without wiring, which is why
     * setEventListener calls it again.
     */
    protected void bindImageClick(final IMMessage message) {
        if (eventListener == null) {
            return;
        }

        if (getMessageType() == TYPE_LEFT) {
            //接收的消息点击事件
            if (errorView != null) {
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eventListener.onLeftMessageClick(message);
                    }
                });
            }

        } else {
            //发送的消息点击事件
            if (errorView != null) {
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eventListener.onRightMessageClick(message);
                    }
                });
            }

        }

    }
    /**
     * *****************************界面布局************************************************************
     */

    // 加载layout
    @Override
    public void initView() {
        // Time and avatar views are looked up for every row type, but the sending progress and
        // error icon only for TYPE_RIGHT rows; on other rows those stay null unless a subclass
        // finds them.
        timeView = (TextView) itemView.findViewById(R.id.textViewTime);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_pic);

        if (getMessageType() == TYPE_RIGHT) {
            sendingProgress = (ProgressBar) itemView.findViewById(R.id.status_progress_bar);
            errorView = (ImageView) itemView.findViewById(R.id.iv_error);
        }
        //显示用户名
        if ((getContentType() == 2)
                || (getContentType() == 13)
                || (getContentType() == 12)
                || (getContentType() == 5)
                || (getContentType() == 6)
                || (getContentType() == 10)
                || (getContentType() == 11)
                ) {
            // Only content types 2, 5, 6, 10, 11, 12 and 13 get a name view; for any other type,
            // such as system rows with type 4, nameView stays null.
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

    }

    // 数据绑定
    @Override
    public void bindData(Object data) {
        // Stores the item first because every update step below, rebind and the click listeners
        // read it from this field. System rows skip bindAvatar.
        item = (MsgListItem) data;
        if (getMessageType() != TYPE_SYSTEM) {
            bindAvatar(item);
        }
        updateTime(item);
        updateSendStatus(item);
        updateSenderName(item);

        // The error-icon and long-click listeners are attached again on each bind, so a recycled
        // view reports the newly bound item.
        bindImageClick(item.getMessage());
        bindLongClick(item);
        updateReadStatus(item.getMessage());
    }

    /**
     * *****************************点击事件处理**********************************************************
     */

    public interface ItemEventListener {
        /**
         * item长按事件回调
         *
         * @param view   视图
         * @param parent 父视图
         * @param item   消息封装
         * @return 是否成功捕获事件
         */
        boolean onItemLongClick(View view, View parent, MsgListItem item);

        /**
         * SystemMessageViewHolder passes the tapped system message's attachment here; the left and
         * right callbacks receive the message whose error icon was tapped.
         */
        void onSysMessageClick(FairyMsgAttachment attachment);
        void onEmptyClick();
        void onLeftMessageClick(IMMessage item);
        void onRightMessageClick(IMMessage item);
        void onReload();
    }

    /**
     * item相关交互监听
     */
    public ItemActionListener itemListener;

    /**
     * Gets a default avatar code from the sender account and passes it to itemListener.loadAvatar,
     * which does the loading. The click handlers read itemListener when tapped, so a listener set
     * after binding still receives them. The long click always returns true, consuming the event
     * even when there is no listener.
     */
    protected void bindAvatar(final MsgListItem item){
        int defaultId = UserInfoUtils.getAvatarCode(item.getMessage().getFromAccount());
        if(itemListener != null){
            itemListener.loadAvatar(defaultId, avatarView, item);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemListener != null){
                    itemListener.onAvatarClick(item.getMessage());
                }
            }
        });
        avatarView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(itemListener != null){
                    itemListener.onAvatarLongClick(item.getMessage());
                }
                return true;
            }
        });
    }

    /**
     * Sets the same width and height on each view; every view must already have layout params,
     * because they are read and changed in place.
     */
    protected void setViewsSize(int width, int height, View... views){
        for(View v: views){
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            v.setLayoutParams(layoutParams);
        }
    }



    /**
     * Long clicks on the bubble go to onItemLongClick with the bubble and the whole row. Without
     * an event listener the handler returns false, so the event is not consumed. Nothing is
     * attached while contentView is null.
     */
    protected void bindLongClick(final MsgListItem item) {
        if (contentView != null) {
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (eventListener != null) {
                        return eventListener.onItemLongClick(contentView, itemView, item);
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * item相关交互监听
     *
     * @param listener 接口
     */
    public void setRaidDetailListener(MessageCallback listener) {
        this.raidDetailListener = listener;
    }

    /**
     * item相关交互监听
     *
     * @param listener 接口
     */
    public void setMessageFilter(MessageActionCallback listener) {
        this.messageFilter = listener;
    }

    /**
     * item相关交互监听
     *
     * @param listener 接口
     */
    public void setMessageClickListener(MessageClickListener listener) {
        this.messageClickListener = listener;
    }


    /**
     * Wires the error icon right away if an item is already bound, because bindImageClick skipped
     * it while the listener was null.
     */
    public void setEventListener(ItemEventListener eventListener) {
        this.eventListener = eventListener;
        if (item != null && item.getMessage() != null) {
            bindImageClick(item.getMessage());
        }
    }


    /**
     * 更新发送失败图标
     *
     * @param item
     */
    protected void updateSendStatus(final MsgListItem item) {

        // The fail status shows only the error icon. The sending status shows the progress bar and
        // indicator and hides the error icon. Every other status hides all three. Each view is
        // null-checked because a row may not have it.
        switch (item.getMessage().getStatus()) {
            case fail:
                if(sendingProgress!=null){

                    sendingProgress.setVisibility(View.GONE);
                }
                if(sendingIndicator!=null){
                    sendingIndicator.setVisibility(View.GONE);
                }
                if(errorView!=null){

                    errorView.setVisibility(View.VISIBLE);
                }
                break;
            case sending:
                if(sendingProgress!=null){

                    sendingProgress.setVisibility(View.VISIBLE);
                }
                if(sendingIndicator!=null){
                    sendingIndicator.setVisibility(View.VISIBLE);

                }
                if(errorView!=null){

                    errorView.setVisibility(View.GONE);
                }

                break;
            default:
                if(sendingProgress!=null){

                    sendingProgress.setVisibility(View.GONE);
                }
                if(sendingIndicator!=null){
                    sendingIndicator.setVisibility(View.GONE);
                }
                if(errorView!=null){

                    errorView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 更新时间气泡
     *
     * @param item
     */
    protected void updateTime(final MsgListItem item) {
        // Shows the formatted message time only when the item's needShowTime flag is set; timeView
        // is used without a null check, so every layout must contain it.
        if (item.needShowTime) {
            timeView.setVisibility(View.VISIBLE);
            String time = TimeFormatter.formatTime(item.getMessage().getTime(), false);
            timeView.setText(time);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示用户名字
     *
     * @param item
     */
    protected void updateSenderName(final MsgListItem item) {
        // P2P rows hide the name. Incoming team messages show the nickname that CustomerDao
        // returns for the sender account; when the lookup returns null, the view keeps its
        // previous text. Chat room rows show the name only when the app tag is WOW, and
        // itemListener sets the text. All other cases leave the view untouched.
        if (item.getMessage().getSessionType().equals(SessionTypeEnum.P2P)) {
            if (nameView != null) {
                nameView.setVisibility(View.GONE);
            }
        } else if (item.getMessage().getSessionType().equals(SessionTypeEnum.Team)
                && item.getMessage().getDirect() == MsgDirectionEnum.In) {
            nameView.setVisibility(View.VISIBLE);
            String imId = item.getMessage().getFromAccount();
            String NickName = CustomerDao.getInstance(context).getNameByImId(imId);
            if (NickName != null) {
                nameView.setText(NickName);
            }
        }else if (item.getMessage().getSessionType().equals(SessionTypeEnum.ChatRoom)

                &&Constant.getAppTag().equals(Constant.AppTagEume.WOW)
                ) {
            nameView.setVisibility(View.VISIBLE);
            itemListener.setNickname(nameView,item.getMessage());
        }

    }

    /**
     * Shown only for messages whose status is read; any other status hides it.
     */
    protected void updateReadStatus(IMMessage msg){
        if (readStatusView == null) {
            return;
        }
        if (msg.getStatus() == MsgStatusEnum.read) {
            readStatusView.setVisibility(View.VISIBLE);
        } else {
            readStatusView.setVisibility(View.GONE);
        }
    }


    /**
     * A null argument is ignored, so this setter cannot clear an existing itemListener.
     */
    @Override
    public void setClickListener(ItemActionListener itemActionListener) {
        if (itemActionListener != null) {
            this.itemListener = itemActionListener;
        }
    }

    /**
     * item触摸监听
     */
    public MessageImageBinder imageBinder;

    /**
     * Same null rule for the image binder: null leaves the current one in place.
     */
    @Override
    public void setTouchListener(MessageImageBinder imageBinder) {
        if (imageBinder != null) {
            this.imageBinder = imageBinder;
        }
    }


    /**
     * ***********************************下载相关*****************************************************************************
     */
    protected void downloadChatRoomAttachment(ChatRoomMessage message, boolean thumb) {
        // Chat room messages download through ChatRoomService and other messages through
        // MsgService below; the thumb flag is passed on unchanged.
        NIMClient.getService(ChatRoomService.class).downloadAttachment(message, thumb);
    }

    protected void downloadMessageAttachment(IMMessage message, boolean thumb) {
        NIMClient.getService(MsgService.class).downloadAttachment(message, thumb);
    }
}
