/*
 * A full-screen popup with a dimmed background and delete and cancel buttons. Cancel and taps
 * above the delete button close it, and the delete button runs the caller's listener.
 */
package com.netease.hearthstoneapp.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.netease.hearthstoneapp.R;

public class DeleteFriendPopup extends PopupWindow {
    private View contentView;
    private Button deleteButton;
    private Button cancelButton;

    public DeleteFriendPopup(final Activity context, final View.OnClickListener onClickListener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 获取自定义布局的视图
        contentView = inflater.inflate(R.layout.popwindow_deletepopwindow, null);
        deleteButton = (Button) contentView.findViewById(R.id.deleteAFriend);
        cancelButton = (Button) contentView.findViewById(R.id.cancledeleteAFriend);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The caller's listener does not dismiss the popup, so it must do so itself if the popup
        // should close.
        deleteButton.setOnClickListener(onClickListener);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Semi-transparent black covers the screen behind the layout, since the popup fills the
        // whole window.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));


        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                int height = contentView.findViewById(R.id.deleteAFriend).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release, a tap whose y lies above the top of the delete button counts as
                    // outside and closes the popup; lower taps keep it open.
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch that reaches the content view is consumed, so the popup's own
                // outside-touch handling never sees it.
                return true;
            }
        });
    }
}
