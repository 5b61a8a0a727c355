/*
 * Copies the content's text to the clipboard and confirms the copy with a toast.
 */
package share.platform;

import android.content.Context;

import app.share.model.ShareInfo;
import app.util2.ClipboardUtils;
import app.util2.Toaster;

import share.action.ShareAction;

public class CopyLinkAction extends ShareAction {
    Context context;
    public CopyLinkAction(Context context, ShareInfo info) {
        this.context = context;
        setContent(info);
    }

    private String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    @Override
    public void share() {
        // getDescription reads the ShareInfo title field, so the title is what gets copied.
        ClipboardUtils.copyText(context, getDescription());
        Toaster.showText(context, "已复制链接到剪贴板");
    }
}
