/*
 * Builds and shows the bottom share sheet. A SharePopup starts from its default items and gains
 * copy-link and save-image items according to what the ShareInfo holds. It is then turned into a
 * PopupWindow and anchored to the activity's decor view. Clicks go to a ShareItemClickListener
 * built from the same activity, info and listener.
 */
package share.sdk.base.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.widget.PopupWindow;

import app.share.model.ShareInfo;
import app.share.ui.ShareItemClickListener;
import app.share.ui.SharePopup;

import share.callback.ShareCallback;
import share.callback.ShareMenuListener;

/**
 * 打开底部分享面板
 */
public class ShareDialog {

    /**
     * 在 activity 底部弹出分享面板：社交平台，有网址时加复制链接，有图片时加保存到本地。
     * callback 在面板关闭时收到 onShareDone，listener 得知点了哪一项；两者都可为 null。
     */
    public static PopupWindow show(Activity activity, ShareInfo shareInfo, ShareCallback callback,
                                   ShareMenuListener listener) {
        SharePopup popup = new SharePopup(activity);
        popup.useDefault();
        // Either URL field is enough for the copy-link item. With both URLs null and no thumbnail
        // only the default items remain, which is seven in SharePopupTest.
        if (shareInfo.webUrl != null || shareInfo.linkUrl != null) {
            popup.useCopyLink();
        }
        if (shareInfo.thumbnail != null) {
            popup.useSaveImage();
        }
        popup.setItemWidth(70);
        // The callback and the item listener must be set before build(), because build() produces
        // the window that is shown.
        popup.setCallback(callback);
        popup.setItemClickListener(new ShareItemClickListener(activity, shareInfo, listener));
        PopupWindow window = popup.build();
        // Gravity.BOTTOM with zero offsets pins the sheet to the bottom edge of the decor view.
        // The window is returned so a caller can dismiss or inspect it.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return window;
    }
}
