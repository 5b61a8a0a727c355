/*
 * Builds a bottom-anchored, full-width dialog in code: a white column holding a hidden title row
 * and the tappable text rows that addItem appends in call order. setTitle shows or hides the
 * title, and clearItems empties the rows so the same dialog can be refilled before it is shown
 * again. Tapping a row closes the dialog and then calls that row's listener.
 */
package ne.sh.chat.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的操作菜单：可选标题，一列菜单项，点一项后关闭并回调
 */
public class ActionMenu extends Dialog {

    public interface ActionSheetListener {
        void onItemSelected();
    }

    private final LinearLayout itemsLayout;
    private final TextView titleView;

    public ActionMenu(Activity activity) {
        super(activity);
        // The no-title feature must be requested before setContentView, because Android refuses
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.GRAY);
        titleView.setPadding(0, dp(12), 0, dp(12));
        // Stays hidden until setTitle gets a non-null text, so an untitled menu has no empty gap.
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        itemsLayout = new LinearLayout(activity);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Set on the dialog window itself, so the menu sits on the bottom edge and spans the
            // width instead of floating in the center.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private int dp(int value) {
        // Converts dp to whole pixels, rounding to nearest: at density 2.0, dp(12) is
        // 12*2+0.5=24.5, cast to 24.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // An empty string still shows the row; only null hides it.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void addItem(String text, ActionSheetListener listener) {
        addItem(text, 0, listener);
    }

    /**
     * @param colorRes 文字颜色的资源 id，0 用默认的黑色
     */
    public void addItem(String text, int colorRes, final ActionSheetListener listener) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(16);
        // Any non-zero value is resolved through the resources, so it must be a color resource id,
        // not a color value.
        item.setTextColor(colorRes == 0 ? Color.BLACK : getContext().getResources().getColor(colorRes));
        item.setPadding(0, dp(14), 0, dp(14));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the listener runs; with a null listener the row only
                // closes the menu.
                dismiss();
                if (listener != null) {
                    listener.onItemSelected();
                }
            }
        });
        itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void clearItems() {
        // Removes rows only; the title keeps its text and visibility.
        itemsLayout.removeAllViews();
    }
}
