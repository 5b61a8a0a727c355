/*
 * Sends the content to a WeChat chat or to Moments through the WeChat open SDK. The constructor
 * creates the API and registers the app, or shows a toast when WeChat is missing. share() maps the
 * send target to a scene and calls sendMessage, which builds one WXMediaMessage: a webpage object
 * by default, replaced by an image object when a bitmap exists, plus an optional thumbnail, a
 * title and a description.
 */
package share.platform;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.share.model.ShareInfo;
import app.util2.BitmapUtils;
import app.util2.Toaster;

import java.io.IOException;

import netease.ssapp.share.shareEnum.SendTo;

import share.action.ShareAction;

public class WeChatShareAction extends ShareAction {
    private static final int THUMB_SIZE = 150;
    private IWXAPI wxApi;

    public WeChatShareAction(Context context, ShareInfo content) {
        assignContent(content);
        initWxApi(context);
    }

    private String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }


    /**
     * Sets no content, so setContent must be called before share().
     */
    public WeChatShareAction(Context context) {
        initWxApi(context);
    }

    private void initWxApi(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // Registration runs only when WeChat is installed. The toast does not stop construction,
        // and the action object is still created.
        if (wxApi.isWXAppInstalled()) {
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        } else {
            Toaster.showText(context, "请安装微信");
        }
    }

    private void sendMessage(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (getBitmap() != null) {
            WXImageObject wxImageObject = new WXImageObject();
            try {
                // On IOException, imageData is left unset, yet the image object still becomes the
                // message's media below.
                byte[] bytes = new BitmapUtils().compressToBytes(getBitmap(), 200);
                wxImageObject.imageData = bytes;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Replaces the webpage object as the message's media, so with a bitmap the webpageUrl
            // set below is not the media that is sent.
            msg.mediaObject = wxImageObject;
        }
        // Reading a recycled bitmap throws, so it is skipped. The thumbnail is scaled to half size
        // in each dimension (for example 300x200 becomes 150x100) before being passed to b_2.a.
        if (getThumb() != null && !getThumb().isRecycled()) {
            msg.thumbData = im.yixin.sdk.util.b_2.a(Bitmap.createScaledBitmap(getThumb(), getThumb().getWidth() / 2, getThumb().getHeight() / 2, true), true);
        }
        if (getDescription() != null) {
            webpage.webpageUrl = getDescription();
        }
        // The title comes from the description field and the description from webUrl, while
        // webpageUrl above comes from the title field.
        msg.title = getLink();
        msg.description = getTitle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as this request's transaction value.
        req.transaction = timestamp();
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    @Override
    public void share() {
        // Targets other than CIRCLE and FRIEND send nothing, and a null target throws a
        // NullPointerException.
        if (getSendTo().equals(SendTo.CIRCLE)) {
            sendMessage(SendMessageToWX.Req.WXSceneTimeline);
        } else if (getSendTo().equals(SendTo.FRIEND)) {
            sendMessage(SendMessageToWX.Req.WXSceneSession);
        }
    }
}
