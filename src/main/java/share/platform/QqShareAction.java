/*
 * Shares the content to QQ friends or Qzone through the Tencent SDK, choosing the target with
 * getSendTo. With a bitmap, it sends an image-type bundle that holds a local image path. A friend
 * share sends that bundle immediately, while a CIRCLE share goes on to the Qzone step. Without a
 * bitmap, it fills in the title, target URL, summary and app name, then adds an image URL list for
 * Qzone or a single image URL for friends. The inner listener reports the outcome through toasts.
 */
package share.platform;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import app.share.model.ShareInfo;

import netease.ssapp.share.shareEnum.SendTo;

import share.action.ShareAction;

import share.util.ShareUtils;

public class QqShareAction extends ShareAction {
    private Tencent tencent;
    private Activity activity;
    String shareTitle = "";
    /**
     * Set only in the friend branch when a thumbnail exists, to the path that saveTempImage
     * returned.
     */
    String shareImageUrl = "";

    public QqShareAction(Activity activity, ShareInfo content) {
        initTencent(activity);
        setContent(content);
    }

    /**
     * Creates the action without content, so setContent must be called before share(), which reads
     * everything through the getters.
     */
    public QqShareAction(Activity activity) {
        initTencent(activity);
    }

    private void initTencent(Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    @Override
    public void share() {
        Bundle bundle = new Bundle();
        if(getBitmap() != null){
            bundle.putInt("req_type", 5);
            bundle.putInt("cflag", 2);
            // getText reads the imageUrl field. When it is null, the bitmap is written to a
            // temporary file and that file's path is used instead.
            if(getText() != null){
                bundle.putString("imageLocalUrl", getText());
            }else {
                bundle.putString("imageLocalUrl", ShareUtils.saveTempImage(activity, getBitmap()));
            }
            // A friend share with a bitmap is sent here and returns, skipping the link fields. A
            // CIRCLE share with a bitmap falls through to the Qzone branch with only the image
            // keys set.
            if(getSendTo().equals(SendTo.FRIEND)){
                tencent.shareToQQ(activity, bundle, new QqShareListener());
                return;
            }
        }else {
            // title, targetUrl and summary come from the description, title and webUrl fields
            // respectively.
            bundle.putString("title", getLink());
            bundle.putString("targetUrl", getDescription());
            bundle.putString("summary", getTitle());
            bundle.putString("appName", "appname");
        }
        // A send target that is neither CIRCLE nor FRIEND sends nothing, and a null target throws
        // a NullPointerException.
        if(getSendTo().equals(SendTo.CIRCLE)){
            ArrayList<String> imageUrls = new ArrayList<>();
            // getImageUrl reads imagePath. When it is null, a fixed fallback URL is added so the
            // list is never empty.
            if (getImageUrl() != null) {
                imageUrls.add(getImageUrl());
            } else {
                imageUrls.add("https://www.163.com");
            }
            bundle.putStringArrayList("imageUrl", imageUrls);
            tencent.shareToQzone(activity, bundle, new QqShareListener());
        } else if (getSendTo().equals(SendTo.FRIEND)) {
            // A thumbnail takes priority: it is saved to a temporary file and that path is sent.
            // Otherwise the imagePath field is sent as it is.
            if (getThumb() != null) {
                shareImageUrl = ShareUtils.saveTempImage(activity, getThumb());
                bundle.putSerializable("imageUrl", shareImageUrl);
            } else {
                bundle.putSerializable("imageUrl", getImageUrl());
            }
            tencent.shareToQQ(activity, bundle, new QqShareListener());
        }
    }

    /**
     * share() creates a new listener for each call, and every callback shows a short toast on the
     * same activity.
     */
    private class QqShareListener implements IUiListener {

        @Override
        public void onCancel() {
            Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            // Shows the error message text from the SDK.
            Toast.makeText(activity, uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

}
