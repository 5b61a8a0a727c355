/*
 * Base class for every share action in this module. It holds one ShareInfo, set through setContent
 * or assignContent, and lets subclasses read its fields through protected getters with a fixed
 * mapping: getText reads imageUrl, getTitle reads webUrl, getLink reads description,
 * getDescription reads title, getImageUrl reads imagePath, getImagePath reads linkUrl, getThumb
 * reads bitmap and getBitmap reads thumbnail. Subclasses implement share() on top of these
 * getters, so content must be assigned before share() runs.
 */
package share.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import app.share.model.ShareInfo;

import netease.ssapp.share.shareEnum.SendTo;

/**
 * @说明: 分享操作，所有分享操作都应继承该类并实现
 *      {@link #share()} 方法定义
 */

public abstract class ShareAction {
    /**
     * Null until setContent or assignContent is called; every getter dereferences it without a
     * check, so reading content before then throws a NullPointerException.
     */
    private ShareInfo content;

    /**
     * 执行分享操作
     */
    public abstract void share();

    protected String getText() {
        return content.imageUrl;
    }

    protected Bitmap getBitmap() {
        return content.thumbnail;
    }

    protected String getTitle() {
        return content.webUrl;
    }

    protected SendTo getSendTo() {
        return content.channel;
    }

    public ShareInfo getContent() {
        return content;
    }

    protected Bitmap getThumb() {
        return content.bitmap;
    }

    protected String getImagePath() {
        return content.linkUrl;
    }

    protected String getImageUrl() {
        return content.imagePath;
    }

    protected String getLink() {
        return content.description;
    }

    protected String getDescription() {
        return content.title;
    }

    protected void assignContent(ShareInfo content) {
        this.content = content;
    }

    public void setContent(ShareInfo content) {
        this.content = content;
    }

    /**
     * Maps null to the empty string so string concatenation and intent extras get "" instead of
     * the text "null".
     */
    protected String nonNull(String raw) {
        return raw == null ? "" : raw;
    }

    /**
     * Saves the bitmap to the device's pictures and attaches its content URI as the intent's
     * stream, as mail and message apps expect; nothing is attached when the save fails.
     */
    protected void attachBitmap(Activity activity, Intent intent) {
        // insertImage returns the new image's content URI as a string, or null when the insert
        // fails. The image's title comes from webUrl and its description from the title field.
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                getBitmap(), nonNull(getTitle()), nonNull(getDescription()));
        if (path != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        }
    }
}
