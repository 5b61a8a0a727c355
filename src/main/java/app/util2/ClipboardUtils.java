/*
 * Writes text to the system clipboard and reports the length of the text on it. copyToClipboard
 * stores a plain-text ClipData labelled "text". copyText and getClipboardTextLength use the older
 * text-only setText/getText calls.
 */
package app.util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    /**
     * 复制字符创到剪贴板
     *
     * @param context
     * @param string
     */
    public static void copyToClipboard(Context context, String string) {
        // A null string is ignored, so the current clipboard contents are left unchanged.
        if (string == null) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", string));
    }

    public static final void copyText(Context context,CharSequence text) {
        ClipboardManager cbm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cbm != null) {
            cbm.setText((CharSequence)text);
        }
    }

    public static final int getClipboardTextLength(Context context) {
        android.text.ClipboardManager cbm = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = cbm != null ? cbm.getText() : null;
        // Returns 0 when there is no clipboard service or no text on it.
        return text != null ? text.length() : 0;
    }
}
