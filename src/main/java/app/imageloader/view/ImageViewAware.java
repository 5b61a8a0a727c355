/*
 * Adapts an ImageView to Universal Image Loader's ImageAware target. It holds the view weakly and
 * hands decoded bitmaps, together with the stored url, to BitmapUtils.processBitmap before
 * display. Target size is taken from the actual view size when requested, else from LayoutParams,
 * else from ImageView's private max-size fields read by reflection. Once the view is collected,
 * every call falls back to 0, false, null or the wrapper's own hash.
 */
package app.imageloader.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import app.modules.pickimage.support.imageloader.bitmap.BitmapUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Wrapper for Android {@link ImageView}.
 */
public class ImageViewAware implements ImageAware {

    /**
     * A weak reference, so a pending load never keeps a discarded view alive; isCollected reports
     * when it has been cleared.
     */
    protected Reference<ImageView> viewRef;
    protected boolean checkActualViewSize;

    /**
     * Set only by the url constructor and passed to processBitmap; it stays null with the other
     * constructor.
     */
    private String url;

    /**
     * @param imageView Handles {@link ImageView} reference
     */
    public ImageViewAware(ImageView imageView, String url) {
        // Turns off the actual-size check, so size comes from LayoutParams or the max fields.
        this(imageView, false);
        this.url = url;
    }

    /**
     * @param imageView            Handles {@link ImageView} reference
     * @param checkActualViewSize <b>true</b> - then {@link #getWidth()} and {@link #getHeight()} will check actual
     *                             ImageView size.<br />
     *                             <b>false</b> - then only LayoutParams will be used.
     */
    public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
        this.viewRef = new WeakReference<ImageView>(imageView);
        this.checkActualViewSize = checkActualViewSize;
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
            return true;
        }
        return false;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        ImageView imageView = viewRef.get();
        // Each bitmap goes through processBitmap with the url before it reaches the view.
        if (imageView != null) {
            imageView.setImageBitmap(BitmapUtils.processBitmap(bitmap, url));
        }
        return false;
    }

    @Override
    public ImageView getWrappedView() {
        return viewRef.get();
    }

    @Override
    public int getHeight() {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int height = 0;
            // The measured height is used only when it is asked for and the layout height is not
            // wrap-content. For example, params.height of 120 px with the check off returns 120.
            // MATCH_PARENT (-1) falls through to mMaxHeight, and an unset max gives 0.
            if (checkActualViewSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) { // Get real dimension of ImageView
                height = imageView.getHeight();
            }
            if (height <= 0 && params != null) height = params.height; // Get layout height parameter
            if (height <= 0) height = readMaxFieldValue(imageView, "mMaxHeight"); // Get maxHeight field value
            return height;
        }
        return 0;
    }

    @Override
    public int getId() {
        ImageView imageView = viewRef.get();
        // Uses the view's hash, so tasks aimed at the same view share an id. After collection it
        // uses the wrapper's identity hash.
        return imageView == null ? super.hashCode() : imageView.hashCode();
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        return null;
    }

    @Override
    public int getWidth() {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int width = 0;
            // Same fallback chain as getHeight, applied to width.
            if (checkActualViewSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) { // Get real dimension of ImageView
                width = imageView.getWidth(); // Get actual image width
            }
            if (width <= 0 && params != null) width = params.width; // Get layout width parameter
            if (width <= 0) width = readMaxFieldValue(imageView, "mMaxWidth"); // Get maxWidth field value
            return width;
        }
        return 0;
    }

    /**
     * Reads a private ImageView int field by reflection and returns it only when it lies strictly
     * between 0 and Integer.MAX_VALUE. Any reflection failure or out-of-range value gives 0, which
     * means no usable size.
     */
    private static int readMaxFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field maxFiled = ImageView.class.getDeclaredField(fieldName);
            maxFiled.setAccessible(true);
            int fieldValue = (Integer) maxFiled.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
        }
        return value;
    }
}
