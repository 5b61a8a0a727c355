/*
 * Sends the content to Yixin chats or the Yixin circle. The constructor obtains the API from k.a
 * and registers it, and share() maps CIRCLE to scene 1 and FRIEND to scene 0. sendMessage then
 * builds a YXMessage with a web page by default, image data when a bitmap exists, and an optional
 * thumbnail, and passes the request to yixinApi.f.
 */
package share.platform;

import android.content.Context;
import android.graphics.Bitmap;

import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.api.k;

import app.share.model.ShareInfo;

import netease.ssapp.share.shareEnum.SendTo;

import share.action.ShareAction;

public class YixinShareAction extends ShareAction {
    private static final int THUMB_SIZE = 150;
    private im.yixin.sdk.api.e_2 yixinApi;

    public YixinShareAction(Context context, ShareInfo content) {
        setContent(content);
        initYixinApi(context);
    }

    private String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public YixinShareAction(Context context) {
        initYixinApi(context);
    }

    private void initYixinApi(Context context) {
        yixinApi = k.a(context, "YOUR_YIXIN_APP_ID");
        yixinApi.registerApp();
    }

    @Override
    public void share() {
        // Targets other than CIRCLE and FRIEND send nothing, and a null target throws a
        // NullPointerException.
        if (getSendTo().equals(SendTo.CIRCLE)) {
            sendMessage(1);
        } else if (getSendTo().equals(SendTo.FRIEND)) {
            sendMessage(0);
        }
    }

    /**
     * Public, so callers can pass a scene directly. share() only ever passes 1 or 0.
     */
    public void sendMessage(int scene) {

        YXWebPageMessageData webPage = new YXWebPageMessageData();
        YXMessage msg = new YXMessage(webPage);
        if (getBitmap() != null) {
            YXImageMessageData yxImageData = new YXImageMessageData();
            yxImageData.imageData = im.yixin.sdk.util.b_2.a(getBitmap(), true);
            msg.messageData = yxImageData;
        }
        // The thumbnail is scaled to a 150x150 square using THUMB_SIZE, whatever its aspect ratio,
        // and is skipped when absent or recycled.
        if (getThumb() != null && !getThumb().isRecycled()) {
            msg.thumbData = im.yixin.sdk.util.b_2.a(Bitmap.createScaledBitmap(getThumb(), THUMB_SIZE, THUMB_SIZE, true), false);
        }
        if (getDescription() != null) {
            webPage.webPageUrl = getDescription();
        }
        // The title comes from the description field and the description from webUrl, while
        // webPageUrl above comes from the title field.
        msg.title = getLink();
        msg.description = getTitle();
        im.yixin.sdk.api.h.a_2 req = new im.yixin.sdk.api.h.a_2();
        // A new millisecond timestamp goes into a on every send, alongside the message in b and
        // the scene in c.
        req.a = timestamp();
        req.b = msg;
        req.c = scene;
        yixinApi.f(req);
    }
}
