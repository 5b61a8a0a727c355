/*
 * Shows a two-button confirmation dialog with a custom layout and reports the user's choice
 * through Listener.
 */
package com.netease.hearthstoneapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

public class DeleteConfirmDialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    public void showDeleteDialog(Activity activity, String title, String content, final Listener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true);
        // show() runs before setContentView because the AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.show();

        Window mWindow = dialog.getWindow();
        mWindow.setContentView(R.layout.base_prompt_dialog);
        // The transparent background lets the custom layout's own shape appear without the default
        // dialog frame.
        mWindow.setBackgroundDrawableResource(R.color.transparent);

        ((TextView) mWindow.findViewById(R.id.mytalent_delete_dialog_title)).setText(title);
        ((TextView) mWindow.findViewById(R.id.mytalent_delete_dialog_content)).setText(content);

        TextView confirmButton = (TextView) mWindow.findViewById(R.id.mytalent_delete_dialog_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs. A null listener is allowed, and
                // closing it by an outside touch or back calls neither callback.
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        TextView cancelBtn = (TextView) mWindow.findViewById(R.id.mytalent_delete_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

    }

}
