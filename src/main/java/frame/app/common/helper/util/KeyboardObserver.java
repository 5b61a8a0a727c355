/*
 * The constructor registers a global layout listener on the root view, and it is never removed.
 * Each layout pass compares the window's visible bottom with the root view's height. The listener
 * is called only when the open or closed state changes.
 */
package frame.app.common.helper.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a root view's visible area: when it shrinks by more than a quarter of the root height
 * the soft keyboard is taken as open (onOpen with its height), when it grows back as closed.
 */
public class KeyboardObserver {

    public interface OnKeyboardListener {
        void onOpen(int height);

        void onClose();
    }

    private OnKeyboardListener listener;
    private boolean open;

    public KeyboardObserver(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // For example, a 2000 px root with visible bottom 1200 gives 800. That is above
                // the 500 cut-off, so the keyboard counts as open with height 800.
                int keyboard = root.getRootView().getHeight() - visible.bottom;
                boolean nowOpen = keyboard > root.getRootView().getHeight() / 4;
                if (nowOpen != open && listener != null) {
                    if (nowOpen) {
                        listener.onOpen(keyboard);
                    } else {
                        listener.onClose();
                    }
                }
                // open is updated even when no listener is set, so a listener set later hears only
                // about the next change.
                open = nowOpen;
            }
        });
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }
}
