/*
 * Binds an outgoing image message into a right-side bubble. bindData tries thumbnail sources in
 * order: the attachment thumb, then a local thumb path kept under localTumbPath in the local
 * extension, then a placeholder. It requests an attachment download when the image still has to be
 * fetched. loadThumb sizes the view and draws either a Glide-loaded GIF or a scaled bitmap. A
 * percentage cover shows during sending or transfer, and taps go to the raid listener, a message
 * click listener or a picture viewer.
 */
package app.chat.message.item;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class RightThumbItem extends BaseMessageViewHolder {
    /**
     * API level from which initView draws the thumbnail in a software layer.
     */
    public static final int HARDWARE_LAYER_SDK = 14;

    protected MsgThumbImageView thumbView;
    private LinearLayout progressCover;
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    protected int getMessageType() {
        return TYPE_RIGHT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.nim_message_view_right_item;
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
    }

    @Override
    protected int getContentType() {
        return 6;
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        // The bound object is kept in item, which the click listener reads at tap time.
        this.item = (MsgListItem) o;
        sendingIndicator.setVisibility(View.GONE);
        setViewsSize(getImageWidth(), getImageHeight(), thumbView);

        ImageAttachment attachment = (ImageAttachment) this.item.getMessage().getAttachment();
        // Empty by default, so a message without a local extension skips the local-path branch.
        String localPath = "";
        if (this.item.getMessage().getLocalExtension() != null) {
            localPath = this.item.getMessage().getLocalExtension().get("localTumbPath").toString();
        }
        final String thumbPath = attachment.getThumbPath(); // thumb图 可能不存在, 如果什么也不存在就用默认图
        final String filePath = attachment.getPath();
        final boolean isGif = GifUtil.isGifMessage(this.item.getMessage());

        // 本地或网络缩略图
        if (!TextUtils.isEmpty(thumbPath) && !isGif) {
            // Only the first matching branch runs, and TextUtils.isEmpty treats null like empty. A
            // non-GIF with a thumb, or a GIF with both thumb and full path, is drawn directly.
            loadThumb(thumbPath, filePath);
        } else if (!TextUtils.isEmpty(thumbPath) && !TextUtils.isEmpty(filePath) && isGif) {
            loadThumb(thumbPath, filePath);
        } else if (!TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(filePath) && isGif
                && this.item.getMessage().getAttachStatus() != AttachStatusEnum.transferred) {
            // A GIF with a thumb but no full path that is not yet transferred gets the placeholder
            // only, with no download request.
            thumbView.setImageResource(R.drawable.default_img);
        } else if (!TextUtils.isEmpty(localPath)) {
            // The download is requested before the local path is drawn, with false for GIFs and
            // true otherwise; the local path serves as both thumb and file.
            if (isGif) {
                downloadMessageAttachment(this.item.getMessage(), false);
            } else {
                downloadMessageAttachment(this.item.getMessage(), true);
            }
            loadThumb(localPath, localPath);
        } else if (this.item.getMessage().getAttachStatus() == AttachStatusEnum.transferred) {
            // Transferred but nothing local: placeholder plus a download request.
            thumbView.setImageResource(R.drawable.default_img);
            if (isGif) {
                downloadMessageAttachment(this.item.getMessage(), false);
            } else {
                downloadMessageAttachment(this.item.getMessage(), true);
            }
        } else {
            thumbView.setImageResource(R.drawable.default_img);
        }


        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getMessage().getRemoteExtension() != null
                        && item.getMessage().getRemoteExtension().containsKey("raidDetailForIM")) {
                    if (raidDetailListener != null) {
                        getRaidDetailListener().onMessage(item.getMessage());
                    }
                } else {
                    // When set, a message click listener replaces the built-in viewers;
                    // raid-detail messages bypass both.
                    if (messageClickListener != null) {
                        getMessageClickListener().onMessageClick(item.getMessage());
                    } else {
                        if (item.getMessage().getSessionType().equals(SessionTypeEnum.ChatRoom)) {
                            WatchChatRoomMessagePictureActivity.start(context, (ChatRoomMessage) RightThumbItem.this.item.getMessage());
                        } else {
                            WatchMessagePictureActivity.start(context, RightThumbItem.this.item.getMessage());

                        }
                    }

                }
            }
        });
        // 进度条
        if (this.item.getMessage().getStatus().equals(MsgStatusEnum.sending) || this.item.getMessage().getAttachStatus() == AttachStatusEnum.transferring) {
            // Shown for any session type while sending or transferring, with item.progress
            // formatted as a percentage.
            progressCover.setVisibility(View.VISIBLE);
            progressText.setText(StringUtils2.formatPercent(item.progress));
        } else {
            progressCover.setVisibility(View.GONE);
        }
    }


    /**
     * 加载缩率图
     */

    private void loadThumb(String thumbPath, String filePath) {

        // The fitted size from calcThumbSize, using the max and min widths and the thumb path, is
        // applied before drawing.
        BitmapLoader.ThumbSize fitSize = BitmapLoader.calcThumbSize(
                getMaxImageWidth(),
                getMinImageWidth(),
                thumbPath);

        thumbView.setLayerResources(R.drawable.bg_chat_popup_mask_right, 0);
        int defaultWidth = fitSize.width;
        int defaultHeight = fitSize.height;

        setViewsSize(defaultWidth, defaultHeight, thumbView);

        // Glide is used only when the thumb's MIME type contains gif and a full path exists;
        // otherwise thumbPath is decoded as a bitmap. When called with localPath for both
        // arguments, Glide loads that same local file.
        if (MimeUtil.getMimeType(thumbPath).contains("gif") && filePath != null) {
            Glide
                    .with(context)
                    .load(filePath)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img_failed)
                    .into(thumbView);
        } else {
            // The mask follows the app tag: the right popup mask under WOW, and the own-dialog
            // background otherwise.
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
