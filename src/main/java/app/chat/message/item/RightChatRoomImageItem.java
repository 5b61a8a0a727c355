/*
 * Binds an outgoing image message into a right-side bubble for chat room layouts. bindData tries
 * thumbnail sources in a fixed order: the attachment's thumb, then a local thumb path stored under
 * localTumbPath in the local extension, then a placeholder. It starts a chat room attachment
 * download where the image still has to be fetched. loadThumb sizes the view and draws either a
 * Glide-loaded GIF or a scaled bitmap. bindData also shows a progress percentage over the
 * thumbnail and, under the WOW app tag, binds an avatar and a nickname.
 */
package app.chat.message.item;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.resourcelib.Constant;

import app.chat.common.im.kit.ui.media.BitmapLoader;
import app.text.util.StringUtils2;
import app.util2.MimeUtil;
import com.netease.hearthstoneapp.R;
import ne.sh.chat.activity.WatchChatRoomMessagePictureActivity;
import ne.sh.chat.activity.WatchMessagePictureActivity;
import ne.sh.chat.model.MsgListItem;
import ne.sh.chat.ui.MsgThumbImageView;

public class RightChatRoomImageItem extends BaseMessageViewHolder {
    /**
     * API level from which initView draws the thumbnail in a software layer.
     */
    public static final int HARDWARE_LAYER_SDK = 14;

    protected MsgThumbImageView thumbView;
    private LinearLayout progressCover;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * iconView and both containers are looked up only under the WOW app tag and stay null
     * otherwise; bindData uses them only under the same tag.
     */
    private ImageView iconView;
    private RelativeLayout nameContainer;
    private LinearLayout picContainer;

    @Override
    protected int getMessageType() {
        return TYPE_RIGHT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.nim_message_view_right_item_chatroomonly;
    }

    @Override
    public void initView() {
        super.initView();

        thumbView = (MsgThumbImageView) itemView.findViewById(R.id.message_item_thumb_thumbnail);
        if (Build.VERSION.SDK_INT >= HARDWARE_LAYER_SDK) {
            thumbView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        contentView = thumbView;
        sendingIndicator = itemView.findViewById(R.id.status_progress_bar);
        progressCover = (LinearLayout) itemView.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = (ProgressBar) itemView.findViewById(R.id.message_item_thumb_progress_bar);
        progressText = (TextView) itemView.findViewById(R.id.message_item_thumb_progress_text);

        if (Constant.getAppTag() != null && Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameContainer = (RelativeLayout) itemView.findViewById(R.id.nameicon);
            picContainer = (LinearLayout) itemView.findViewById(R.id.pic_w);
        }
    }

    @Override
    protected int getContentType() {
        return 13;
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        // The bound object is cast and kept in item, so this.item and the local item refer to the
        // same MsgListItem.
        MsgListItem item = (MsgListItem) o;
        this.item = item;

        sendingIndicator.setVisibility(View.GONE);
        setViewsSize(getImageWidth(), getImageHeight(), thumbView);

        ImageAttachment attachment = (ImageAttachment) this.item.getMessage().getAttachment();
        // Starts empty, so a message without a local extension fails the later isEmpty check.
        String localPath = "";
        if (this.item.getMessage().getLocalExtension() != null) {
            localPath = this.item.getMessage().getLocalExtension().get("localTumbPath").toString();
        }
        final String thumbPath = attachment.getThumbPath();// thumb图 可能不存在, 如果什么也不存在就用默认图
        final String filePath = attachment.getPath();
        final boolean isGif = GifUtil.isGifMessage(this.item.getMessage());

        // 本地或网络缩略图
        if (thumbPath != null && !TextUtils.isEmpty(thumbPath) && !isGif) {
            // Only the first matching branch runs. A non-GIF with a thumb path, or a GIF with both
            // thumb and full path, is drawn straight from the attachment.
            loadThumb(thumbPath, filePath);
        } else if (thumbPath != null && !TextUtils.isEmpty(thumbPath) && filePath != null && !TextUtils.isEmpty(filePath) && isGif) {
            loadThumb(thumbPath, filePath);
        } else if (thumbPath != null && !TextUtils.isEmpty(thumbPath) && filePath != null && TextUtils.isEmpty(filePath) && isGif
                && this.item.getMessage().getAttachStatus() != AttachStatusEnum.transferred) {
            // A GIF with a thumb and an empty, non-null full path that is not yet transferred just
            // shows the placeholder, with no download request.
            thumbView.setImageResource(R.drawable.default_img);
        } else if (localPath != null && !TextUtils.isEmpty(localPath)) {
            // With no usable attachment thumb, a local thumb path is drawn as both thumb and file
            // before the download starts, with false for GIFs and true otherwise. Example: a GIF
            // whose thumbPath is null but whose local extension holds a path lands here.
            loadThumb(localPath, localPath);
            if (isGif) {
                downloadChatRoomAttachment((ChatRoomMessage) this.item.getMessage(), false);
            } else {
                downloadChatRoomAttachment((ChatRoomMessage) this.item.getMessage(), true);
            }
        } else if (this.item.getMessage().getAttachStatus() == AttachStatusEnum.transferred) {
            // Already transferred but nothing local: placeholder plus a download request.
            thumbView.setImageResource(R.drawable.default_img);
            if (isGif) {
                downloadChatRoomAttachment((ChatRoomMessage) this.item.getMessage(), false);
            } else {
                downloadChatRoomAttachment((ChatRoomMessage) this.item.getMessage(), true);
            }
        } else {
            thumbView.setImageResource(R.drawable.default_img);
        }

        // No message click listener is consulted here. Raid-detail messages go to the raid
        // listener, and nothing happens if none is set; every other message opens a picture viewer
        // chosen by session type.
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (RightChatRoomImageItem.this.item.getMessage().getRemoteExtension() != null && RightChatRoomImageItem.this.item.getMessage().getRemoteExtension().containsKey("raidDetailForIM")) {
                    if (raidDetailListener != null) {
                        getRaidDetailListener().onMessage(RightChatRoomImageItem.this.item.getMessage());
                    }
                } else {
                    if (RightChatRoomImageItem.this.item.getMessage().getSessionType().equals(SessionTypeEnum.ChatRoom)) {
                        WatchChatRoomMessagePictureActivity.start(context, (ChatRoomMessage) RightChatRoomImageItem.this.item.getMessage());
                    } else {
                        WatchMessagePictureActivity.start(context, RightChatRoomImageItem.this.item.getMessage());

                    }
                }

            }
        });
        // 进度条
        MsgStatusEnum status = this.item.getMessage().getStatus();
        // Outside chat rooms the cover shows while the message is sending or its attachment is
        // transferring; in a chat room only while transferring and status is not success. Example:
        // a chat room message with status sending and attachment transferred hides the cover.
        if (!this.item.getMessage().getSessionType().equals(SessionTypeEnum.ChatRoom) && (status.equals(MsgStatusEnum.sending) || this.item.getMessage().getAttachStatus() == AttachStatusEnum.transferring)) {
            progressCover.setVisibility(View.VISIBLE);
            progressText.setText(StringUtils2.formatPercent(item.progress));
        } else if (this.item.getMessage().getSessionType().equals(SessionTypeEnum.ChatRoom) && !status.equals(MsgStatusEnum.success) && this.item.getMessage().getAttachStatus() == AttachStatusEnum.transferring) {
            progressCover.setVisibility(View.VISIBLE);
            progressText.setText(StringUtils2.formatPercent(item.progress));
        } else {
            progressCover.setVisibility(View.GONE);
        }

        // The avatar is bound into iconView only when an image binder exists, and otherwise the
        // name and its container are hidden; the nickname is set whenever itemListener exists.
        if (Constant.getAppTag() != null && Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
            if (imageBinder != null) {
                imageBinder.bindImage(this.item.getMessage(), iconView);
            } else {
                nameView.setVisibility(View.GONE);
                nameContainer.setVisibility(View.GONE);
            }

            if (itemListener != null) {
                itemListener.setNickname(nameView, this.item.getMessage());
            }
        }

    }


    /**
     * 加载缩率图
     */

    private void loadThumb(String thumbPath, String filePath) {
        // The fitted size comes from calcThumbSize with the max and min image widths and the thumb
        // path, and the view takes it before any image is set.
        BitmapLoader.ThumbSize fitSize = BitmapLoader.calcThumbSize(
                getMaxImageWidth(),
                getMinImageWidth(),
                thumbPath);

        thumbView.setLayerResources(R.drawable.bg_chat_popup_mask_right, 0);
        int defaultWidth = fitSize.width;
        int defaultHeight = fitSize.height;

        setViewsSize(defaultWidth, defaultHeight, thumbView);

        // GIF detection here uses the MIME type of thumbPath, and Glide then loads filePath,
        // keeping the default image on error. Other types are decoded and scaled from thumbPath
        // with a mask chosen by the app tag.
        if (MimeUtil.getMimeType(thumbPath).contains("gif")) {
            Glide
                    .with(context)
                    .load(filePath)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img)
                    .into(thumbView);

        } else {
            if (Constant.getAppTag() != null && Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
                Bitmap bitmap = thumbView.loadScaledBitmap(thumbPath, defaultWidth, defaultHeight, R.drawable.bg_chat_popup_mask_right, 0);
                thumbView.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap = thumbView.loadScaledBitmap(thumbPath, defaultWidth, defaultHeight, R.drawable.chat_bg_dialog_me, 0);
                thumbView.setImageBitmap(bitmap);
            }
        }
    }
}
