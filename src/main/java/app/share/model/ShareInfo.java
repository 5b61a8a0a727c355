/*
 * Carries the content of one share request (text, links, images and a SendTo channel) for the
 * share actions to read; channel starts as FRIEND.
 */
package app.share.model;

import android.graphics.Bitmap;

import netease.ssapp.share.shareEnum.SendTo;

public class ShareInfo {

    public SendTo channel = SendTo.FRIEND;

    public String title;
    public String description;
    public String webUrl;
    public Bitmap thumbnail;
    public String imageUrl;
    public String imagePath;
    public Bitmap bitmap;
    public String linkUrl;
    public ShareInfo(){}

    /**
     * Copies every field by reference, so both objects hold the same Bitmap instances.
     */
    public ShareInfo(ShareInfo shareInfo) {
        channel = shareInfo.channel;
        title = shareInfo.title;
        description = shareInfo.description;
        webUrl = shareInfo.webUrl;
        thumbnail = shareInfo.thumbnail;
        imageUrl = shareInfo.imageUrl;
        imagePath = shareInfo.imagePath;
        bitmap = shareInfo.bitmap;
        linkUrl = shareInfo.linkUrl;
    }
}
