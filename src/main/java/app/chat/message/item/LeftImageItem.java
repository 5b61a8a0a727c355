/*
 * Binds an incoming image message into a left-side bubble. bindData reads the image attachment and
 * checks whether it is a GIF and how far its transfer has got. From that it decides whether to
 * draw the thumb, draw a placeholder, request a download or show progress, and it sets the tap
 * handling. loadThumb does the sizing and drawing. Views are found once in initView and reused on
 * each bind; the name and picture containers are looked up only under the WOW app tag.
 */
package app.chat.message.item;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.resourcelib.Constant;

import app.chat.common.im.kit.ui.media.BitmapLoader;
import com.netease.hearthstoneapp.R;
import ne.sh.chat.activity.WatchChatRoomMessagePictureActivity;
import ne.sh.chat.activity.WatchMessagePictureActivity;
import ne.sh.chat.ui.MsgThumbImageView;
import app.util2.FileUtils;

public class LeftImageItem extends BaseMessageViewHolder {
    /**
     * API level from which initView draws the thumbnail in a software layer; older levels skip
     * that call.
     */
    public static final int HARDWARE_LAYER_SDK = 14;

    public MsgThumbImageView thumbView;
    public View statusView;
    public ProgressBar progressBar;

    private RelativeLayout nameContainer;
    private RelativeLayout picContainer;

    @Override
    protected int getMessageType() {
        return TYPE_LEFT;
    }

    @Override
    public void initView() {
        super.initView();
        errorView = (ImageView) itemView.findViewById(R.id.iv_error);
        statusView = itemView.findViewById(R.id.send_status);
        thumbView = (MsgThumbImageView) itemView.findViewById(R.id.message_item_thumb_thumbnail);
        if (Build.VERSION.SDK_INT >= HARDWARE_LAYER_SDK) {
            thumbView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        progressBar = (ProgressBar) itemView.findViewById(R.id.message_item_thumb_progress_bar);
        contentView = thumbView;

        // The null check keeps a missing app tag from failing in equals; for any other tag these
        // three views stay null.
        if (Constant.getAppTag() != null && Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            nameContainer = (RelativeLayout) itemView.findViewById(R.id.nameicon);
            picContainer = (RelativeLayout) itemView.findViewById(R.id.pic_r);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.nim_message_view_left_item_chatroomonly;
    }

    @Override
    protected int getContentType() {
        return 12;
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        statusView.setVisibility(View.GONE);
        // Sized before the attachment is read, so the view still has a size when the method
        // returns early on a null attachment; loadThumb later applies the fitted size.
        setViewsSize(getImageWidth(), getImageHeight(), thumbView);

        final String thumbPath;
        final String filePath;
        ImageAttachment attachment = (ImageAttachment) this.item.getMessage().getAttachment();
        if (attachment == null) {
            return;
        }
        // thumb图 可能不存在, 如果什么也不存在就用默认图
        thumbPath = attachment.getThumbPath();
        filePath = attachment.getPath();

        final boolean isGif = GifUtil.isGifMessage(this.item.getMessage());
        final AttachStatusEnum attachStatus = this.item.getMessage().getAttachStatus();

        // Since && binds tighter than ||, this reads as (thumb present and not GIF) or (GIF with
        // both thumb and full path). Example: a JPEG with a thumb path loads at once, while a GIF
        // with a thumb but an empty filePath fails both halves and moves on.
        if (!TextUtils.isEmpty(thumbPath) && !isGif
                || !TextUtils.isEmpty(thumbPath) && !TextUtils.isEmpty(filePath) && isGif) {
            loadThumb(thumbPath, filePath, false, isGif);
            errorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else if (isGif && filePath == null && attachStatus == AttachStatusEnum.transferred) {
            requestMessageDownload(false);
        } else {
            switch (attachStatus) {
                // Nothing fetched yet: the placeholder is drawn first, then a download is
                // requested, with false for GIFs and true for other images.
                case def:

                    loadThumb(thumbPath, filePath, true, isGif);
                    errorView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    if (GifUtil.isGifMessage(this.item.getMessage())) {
                        requestMessageDownload(false);
                    } else {
                        requestMessageDownload(true);
                    }
                    break;
                case transferring:

                    loadThumb(thumbPath, filePath, true, isGif);
                    errorView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                // No break, so transferred runs the fail code, which tries the real thumb and, for
                // a non-GIF whose thumb file is absent, shows the failed image.
                case transferred:

                case fail:
                    loadThumb(thumbPath, filePath, false, isGif);
                    errorView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a failed attachment retries the download with true, even for a GIF, and
                // opens nothing.
                if (item.getMessage().getAttachStatus().equals(AttachStatusEnum.fail)) {
                    requestMessageDownload(true);
                } else {
                    if (item.getMessage().getRemoteExtension() != null
                            && item.getMessage().getRemoteExtension().containsKey("raidDetailForIM")) {
                        if (raidDetailListener != null) {
                            getRaidDetailListener().onMessage(item.getMessage());
                        }
                    } else {
                        // A message click listener takes priority; without one, chat room messages
                        // open the chat room picture viewer and all others the generic viewer.
                        if (messageClickListener != null) {
                            getMessageClickListener().onMessageClick(item.getMessage());
                        } else {
                            if (item.getMessage().getSessionType().equals(SessionTypeEnum.ChatRoom)) {
                                WatchChatRoomMessagePictureActivity.start(context, (ChatRoomMessage) LeftImageItem.this.item.getMessage());
                            } else {
                                WatchMessagePictureActivity.start(context, item.getMessage());
                            }
                        }
                    }

                }
            }
        });

    }

    /**
     * Sizes the view to the fitted thumb size, then fills it. With buildDefaultSize true it shows
     * only a placeholder, so no GIF is loaded and no thumb is decoded; otherwise GIFs come from
     * the full file and other images from the thumb file.
     */
    private void loadThumb(String thumbPath, String filePath, boolean buildDefaultSize, boolean isGif) {
        BitmapLoader.ThumbSize fitSize = BitmapLoader.calcThumbSize(
                getMaxImageWidth(),
                getMinImageWidth(),
                thumbPath);

        thumbView.setLayerResources(R.drawable.bg_chat_popup_mask_left, 0);
        int defaultWidth = fitSize.width;
        int defaultHeight = fitSize.height;

        setViewsSize(defaultWidth, defaultHeight, thumbView);

        if (isGif) {
            if (buildDefaultSize) {
                thumbView.setImageResource(R.drawable.default_img);
            } else {
                // The full GIF file is loaded, not the thumb. Only source data is cached on disk,
                // the transition animation is skipped, and placeholder and failure drawables cover
                // loading and errors.
                Glide
                        .with(context)
                        .load(filePath)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .placeholder(R.drawable.default_img)
                        .error(R.drawable.default_img_failed)
                        .into(thumbView);
            }
        } else {
            if (buildDefaultSize) {
                thumbView.setImageAndBackgrounds(R.drawable.default_img, R.drawable.chat_bg_dialog_other, 0);
            } else {
                if (!FileUtils.fileExists(thumbPath)) {
                    // A missing thumb file drops the view from the fitted size back to the default
                    // image size before the failed image is shown.
                    setViewsSize(getImageWidth(), getImageHeight(), thumbView);
                    thumbView.setImageAndBackgrounds(R.drawable.default_img_failed, R.drawable.chat_bg_dialog_other, 0);
                } else {
                    // The mask follows the app tag: the left popup mask under WOW, and the
                    // other-side dialog background otherwise.
                    if (Constant.getAppTag() != null && Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
                        Bitmap bitmap = thumbView.loadScaledBitmap(thumbPath, defaultWidth, defaultHeight, R.drawable.bg_chat_popup_mask_left, 0);
                        thumbView.setImageBitmap(bitmap);
                    } else {
                        Bitmap bitmap = thumbView.loadScaledBitmap(thumbPath, defaultWidth, defaultHeight, R.drawable.chat_bg_dialog_other, 0);
                        thumbView.setImageBitmap(bitmap);
                    }

                }
            }
        }
    }
}
