/*
 * Binds an image message row. initView adds the thumbnail, its progress bar and the error icon to
 * the base views. bindData chooses between showing a stored thumbnail, showing a placeholder, and
 * starting an attachment download, based on the file paths, the GIF flag and the attachment
 * status. loadThumbnail sizes the thumbnail and draws it with Glide for GIFs or as a scaled bitmap
 * otherwise. A tap retries a failed download, opens raid details, goes to the click listener, or
 * opens a full-screen picture viewer.
 */
package app.chat.message.item;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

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

/**
 * 图片 消息
 */
public class ImageMessageViewHolder extends BaseMessageViewHolder {

    /**
     * API level at and above which initView switches the thumbnail to a software layer.
     */
    public static final int MIN_LAYER_TYPE_API = 14;

    // 图片
    public MsgThumbImageView thumbView;

    public ProgressBar thumbProgress;
    public ImageView badgeView;
    public View sendStatusView;
    /**
     * 加载缩略图，forceThumbnail 为 true 时显示默认图片
     */
    private void loadThumbnail(String thumbPath,final String sourcePath,boolean forceThumbnail,boolean isGif) {
        // The size comes from BitmapLoader.calcThumbSize with the max and min image widths and the
        // thumbnail file, and the view is resized before any image is set. With forceThumbnail
        // set, the default image is shown instead of the real one.
        BitmapLoader.ThumbSize thumbSize = BitmapLoader.calcThumbSize(getMaxImageWidth(), getMinImageWidth(), thumbPath);
        thumbView.setLayerResources(R.drawable.bg_chat_popup_mask_left, 0);
        int imageWidth= thumbSize.width;
        int imageHeight= thumbSize.height;
        setViewsSize(imageWidth,imageHeight,thumbView);
        if(isGif){
            if(forceThumbnail){
                thumbView.setImageResource(R.drawable.default_img);
            }else {
                // Animated GIFs load from the full file path, not the thumbnail, using Glide's
                // source disk cache, with default and failed images as placeholder and error.
                Glide.with(context).load(sourcePath)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.default_img)
                        .error(R.drawable.default_img_failed)
                        .into(thumbView);
            }
        }else{
            if (forceThumbnail) {
                thumbView.setImageAndBackgrounds(R.drawable.default_img, R.drawable.chat_bg_dialog_other, 0);
            } else {
                //1 无thumb,但是图片加载失败
                if(!FileUtils.fileExists(thumbPath)){
                    // A missing thumbnail file falls back to the half-screen-width square frame
                    // with the failed image, and returns before any bitmap is loaded.
                    setViewsSize(BaseMessageViewHolder.getImageWidth(), BaseMessageViewHolder.getImageHeight(),thumbView);
                    thumbView.setImageAndBackgrounds(R.drawable.default_img_failed, R.drawable.chat_bg_dialog_other,0);
                    return;
                }
                Bitmap bitmap = null;
                // The null check comes first, so equals is never called on a null tag. The WOW tag
                // draws with the left popup mask, and other tags draw with the dialog background.
                if(Constant.getAppTag() == null){
                    bitmap = thumbView.loadScaledBitmap(thumbPath,imageWidth,imageHeight,R.drawable.chat_bg_dialog_other,0);
                }else if (Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
                    bitmap = thumbView.loadScaledBitmap(thumbPath,imageWidth,imageHeight,R.drawable.bg_chat_popup_mask_left,0);
                }else {
                    bitmap = thumbView.loadScaledBitmap(thumbPath,imageWidth,imageHeight,R.drawable.chat_bg_dialog_other,0);
                }
                thumbView.setImageBitmap(bitmap);
            }

        }
    }

    // 消息方向
    @Override
    protected int getMessageType() {
        // As a left row, the base initView skips the error icon, so this class looks it up itself;
        // error-icon taps go to onLeftMessageClick.
        return TYPE_LEFT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.nim_message_view_left_item;
    }


    @Override
    public void initView() {
        // Calls super first so the base views exist. thumbView also becomes contentView, so the
        // base long-click binding targets the thumbnail.
        super.initView();

        errorView = (ImageView) itemView.findViewById(R.id.iv_error);
        sendStatusView = itemView.findViewById(R.id.send_status);

        contentView = thumbView = (MsgThumbImageView) itemView.findViewById(R.id.message_item_thumb_thumbnail);
        if (Build.VERSION.SDK_INT >= MIN_LAYER_TYPE_API) {
            thumbView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        thumbProgress = (ProgressBar) itemView.findViewById(R.id.message_item_thumb_progress_bar);
    }

    /**
     * 数据复用，重置展示内容
     *
     * @param data 当前数据
     */
    @Override
    public void bindData(Object data) {
        // After the base bind, hides the send status and resets the thumbnail to the default
        // square, so a recycled view does not keep the previous image's size. Returns early,
        // before the click handler is set, when there is no attachment.
        super.bindData(data);

        sendStatusView.setVisibility(View.GONE);
        setViewsSize(getImageWidth(),getImageHeight(),thumbView);
        ImageAttachment attachment = (ImageAttachment) this.item.getMessage().getAttachment();
        if (attachment == null){
            return;
        }
        //这是之前已经接收或者发送的消息.content已经存在的情况
        String content = attachment.getThumbPath();
        String rawContent =  attachment.getPath();

        final boolean isGif = GifUtil.isGifMessage(this.item.getMessage());
        final AttachStatusEnum status = this.item.getMessage().getAttachStatus();

        // A non-GIF needs only a thumbnail path to display at once, while a GIF needs both the
        // thumbnail and the full path; e.g. a GIF with a thumbnail but no full path falls through
        // to the branch below.
        if((content!=null && !TextUtils.isEmpty(content)&&!isGif)
                ||
                (content!=null &&!TextUtils.isEmpty(content) && rawContent!=null && !TextUtils.isEmpty(rawContent) &&isGif
                )
         ){
            loadThumbnail(content,rawContent, false,isGif);
            errorView.setVisibility(View.GONE);
            thumbProgress.setVisibility(View.GONE);
        }
        else {
            // A GIF that is already transferred but has no local full path only requests the full
            // file here, leaving the views as they were.
            if(isGif&&rawContent==null && status == AttachStatusEnum.transferred) {
                requestMessageDownload(false);
            }else {
                // def shows the placeholder and starts a download (the full file for GIFs, the
                // thumbnail otherwise). transferred and fail try the real image. transferring
                // shows the placeholder with the progress bar.
                switch (status) {
                    case def:
                        loadThumbnail(content,rawContent, true,isGif);
                        errorView.setVisibility(View.GONE);
                        thumbProgress.setVisibility(View.GONE);
                        if (GifUtil.isGifMessage(this.item.getMessage())) {
                            requestMessageDownload(false);
                        }else {
                            requestMessageDownload(true);
                        }
                        break;
                    case transferred:
                    case fail:
                        loadThumbnail(content,rawContent, false,isGif);
                        errorView.setVisibility(View.GONE);
                        thumbProgress.setVisibility(View.GONE);
                        break;
                    case transferring:
                        loadThumbnail(content,rawContent, true,isGif);
                        errorView.setVisibility(View.GONE);

                        thumbProgress.setVisibility(View.VISIBLE);
                        break;
                }
            }

        }
        // The handler reads the item field when tapped, so it acts on the currently bound message.
        // Failed downloads are retried. A raidDetailForIM extension goes to the raid detail
        // listener. Otherwise the message click listener takes priority over opening the chat room
        // or regular picture viewer.
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getMessage().getAttachStatus().equals(AttachStatusEnum.fail)) {
                    if (GifUtil.isGifMessage(item.getMessage())) {
                        requestMessageDownload(false);
                    }else {
                        requestMessageDownload(true);
                    }
                }else if (item.getMessage().getRemoteExtension() != null
                        && item.getMessage().getRemoteExtension().containsKey("raidDetailForIM")){
                //图片消息携带raidDetail时，跳转团本详情
                   if(getRaidDetailListener()!=null){
                       getRaidDetailListener().onMessage(item.getMessage());
                   }
                }else {
                    if(messageClickListener!=null){
                        getMessageClickListener().onMessageClick(item.getMessage());
                    }else {
                        if (item.getMessage().getSessionType().equals(SessionTypeEnum.ChatRoom)) {
                            WatchChatRoomMessagePictureActivity.start(context,(ChatRoomMessage) item.getMessage());
                        }else {
                            WatchMessagePictureActivity.start(context, item.getMessage());
                        }
                    }
                }
            }
        });


    }

    /**
     * Content type 5 is one of those for which the base initView looks up the name view.
     */
    @Override
    protected int getContentType() {
        return 5;
    }
}
