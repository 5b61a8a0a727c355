/*
 * Builds, but does not show, an AlertDialog with fixed OK and Cancel buttons that both report to
 * one listener.
 */
package ne.sh.chat.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A yes/no question. build() makes the dialog; the caller shows it.
 */
public class ConfirmDialog {

    public interface OnConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public static AlertDialog build(Activity activity, String title, String message, boolean cancelable,
                                    final OnConfirmListener listener) {
        // The message is always set; cancelable decides whether the back key may close the dialog
        // without a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                });
        // With a null title no title row is set at all.
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
