/*
 * Shares to Weibo through the Weibo SDK and registers the app when the action is constructed.
 * share() first checks that the installed client supports the API. Depending on the supported API
 * level, it sends either one multi-message with text and an optional image, or a single message
 * with either the image or the text. Without support, it only shows a toast.
 */
package share.platform;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import app.share.model.ShareInfo;
import app.util2.Toaster;

import share.action.ShareAction;

public class WeiboShareAction extends ShareAction {

    private IWeiboShareAPI weiboApi;
    private Activity activity = null;

    public WeiboShareAction(Activity activity, ShareInfo content) {
        super.assignContent(content);
        initApi(activity);
    }

    /**
     * Sets no content, so setContent must be called before share().
     */
    public WeiboShareAction(Activity activity) {
        initApi(activity);
    }

    private ImageObject buildImageObject() {
        Bitmap thumb;
        // Prefers the main bitmap and falls back to the thumbnail, returning null when neither
        // exists.
        if(getBitmap() == null){
            thumb = getThumb();
        }else {
            thumb = getBitmap();
        }
        if(thumb == null){
            return null;
        }
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(thumb);
        return imageObject;
    }

    private TextObject buildTextObject() {
        TextObject object = new TextObject();
        // Joins webUrl and title with two spaces. There is no nonNull call here, so a null field
        // appears as the text "null".
        object.text = getTitle() +"  "+ getDescription();
        return object;
    }

    private void initApi(Activity activity) {
        this.activity = activity;
        this.weiboApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();
    }

    private void sendMultiMessage() {
        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        multiMessage.textObject = buildTextObject();
        // Only the main bitmap adds an image here, so buildImageObject's thumbnail fallback is
        // never reached from this path.
        if(getBitmap() != null){
            multiMessage.imageObject = buildImageObject();
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = multiMessage;
        weiboApi.sendRequest(activity, request);
    }

    private void sendSingleMessage() {
        WeiboMessage message = new WeiboMessage();
        // With a bitmap the text is dropped, because this form carries exactly one media object.
        if (getBitmap() != null) {
            // 纯图片
            message.mediaObject = buildImageObject();
        } else {
            // 纯文本
            message.mediaObject = buildTextObject();
        }
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;
        weiboApi.sendRequest(activity, request);
    }

    @Override
    public void share() {
        if (weiboApi.isWeiboAppSupportAPI()) {
            int supportApi = weiboApi.getWeiboAppSupportAPI();
            // The code uses 10351 as the cutoff between the two request forms: for example, a
            // client reporting 10351 gets the multi-message and one reporting 10350 gets the
            // single message.
            if (supportApi >= 10351) {
                sendMultiMessage();
            } else {
                sendSingleMessage();
            }
        } else {
            Toaster.showText(activity,"请安装微博");
        }
    }
}
