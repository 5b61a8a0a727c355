/*
 * Shows and hides a loading overlay over a screen. The constructor picks or builds loadingLayout
 * once, and show, hide and dismiss only toggle its visibility and the spin animation. After
 * dismiss has removed a built overlay, later show and hide calls do nothing.
 */
package app.config.loading;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.hearthstoneapp.R;

/**
 * Loading overlay for a screen. It uses the add_loading layout inside the given view (or the view
 * itself when it is that layout), spinning its add_loading_turn image; where there is none, a
 * spinner overlay is added to the given view. show() puts it up, hide() takes it down, dismiss()
 * also removes an overlay that was added.
 */
public class LoadingIndicator {

    private View loadingLayout;
    private View turnImage;
    private ViewGroup addedTo;

    public LoadingIndicator(View root) {
        this(root, false);
    }

    /**
     * @param transparent the overlay lets the content beneath show through
     */
    public LoadingIndicator(View root, boolean transparent) {
        loadingLayout = root.findViewById(R.id.add_loading);
        // A root that is not a ViewGroup and has no such layout leaves loadingLayout null, and
        // every later call becomes a no-op.
        if (loadingLayout == null && root instanceof ViewGroup) {
            FrameLayout overlay = new FrameLayout(root.getContext());
            // Clickable, so taps on the overlay don't reach the content below while it is shown.
            overlay.setClickable(true);
            overlay.setBackgroundColor(Color.WHITE);
            ProgressBar spinner = new ProgressBar(root.getContext());
            overlay.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Starts hidden; only show makes it visible.
            overlay.setVisibility(View.GONE);
            addedTo = (ViewGroup) root;
            addedTo.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadingLayout = overlay;
        }
        if (loadingLayout != null) {
            // The built overlay has no add_loading_turn child, so turnImage stays null for it and
            // the ProgressBar spins on its own.
            turnImage = loadingLayout.findViewById(R.id.add_loading_turn);
            if (transparent) {
                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void show() {
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        // Raises the overlay above siblings that were added after it.
        loadingLayout.bringToFront();
        if (turnImage != null) {
            // One full turn every 1000 ms around the image's centre, at constant speed, repeating
            // until hide clears it.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            turnImage.startAnimation(rotate);
        }
    }

    public void hide() {
        if (loadingLayout == null) {
            return;
        }
        if (turnImage != null) {
            turnImage.clearAnimation();
        }
        loadingLayout.setVisibility(View.GONE);
    }

    public void dismiss() {
        hide();
        if (addedTo != null && loadingLayout != null) {
            addedTo.removeView(loadingLayout);
            // Nulling the field makes later show and hide calls no-ops; a found layout is only
            // hidden by dismiss, never removed.
            loadingLayout = null;
        }
    }
}
