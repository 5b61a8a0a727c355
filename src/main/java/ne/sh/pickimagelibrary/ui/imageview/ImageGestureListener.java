/*
 * Callbacks GestureImageView makes for a confirmed single tap, a long press and a qualifying
 * downward fling.
 */
package ne.sh.pickimagelibrary.ui.imageview;

/**
 * Gestures on a GestureImageView that its screen acts on.
 */
public interface ImageGestureListener {
    void onImageGestureSingleTap();

    void onImageGestureLongPress();

    /** A downward fling while the image is not zoomed in. */
    void onImageGestureFlingDown();
}
