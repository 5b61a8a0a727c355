/*
 * Wraps the process-wide Universal Image Loader instance in static methods that pause, resume,
 * clear its memory cache and build display options, while loadImage itself goes through Glide. The
 * volatile paused flag follows pauseRequests and resumeRequests so callers can query it through
 * isPaused. resumeAll also clears the flag, but pauseAll stops the loader without setting it.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 图片加载类
 */

public class ImageLoader {

    /**
     * Obtained once when the class loads, so every method here acts on the same shared loader.
     */
    private static com.nostra13.universalimageloader.core.ImageLoader imageManager = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    private static volatile boolean paused = false;


    public static boolean isPaused() {
        return paused;
    }

    public static void pauseRequests() {
         imageManager.pause();
         paused = true;
    }

    public static void resumeRequests() {
        imageManager.resume();
        paused = false;
    }


    /**
     * 从指定的URL中加载图片
     *
     * @param context       上下文
     * @param url           网络地址
     * @param imageTarget   图片对象
     * @param placeHolderId 占位图id
     */
    public static void loadImage(Context context, String url, com.nostra13.universalimageloader.core.imageaware.ImageAware imageTarget, int placeHolderId) {
        // Glide loads the URL at the target's reported width and height with disk caching turned
        // off; the wrapped view must be an ImageView, or the cast throws ClassCastException.
        com.bumptech.glide.Glide.with(context).load(url)
                .placeholder(placeHolderId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(imageTarget.getWidth(), imageTarget.getHeight()).into((ImageView) imageTarget.getWrappedView());
    }







    public static com.nostra13.universalimageloader.core.ImageLoader getManager() {
        return imageManager;
    }

    /**
     * The radius argument is passed as the drawable resource id shown while loading, for an empty
     * URI and on failure; no corner rounding is configured.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions getRoundedOptions(int radius) {
        // These four builders differ only in whether the radius calls are made and in the cacheInMemory flag;
        // all use RGB_565.
        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(radius).showImageForEmptyUri(radius).showImageOnFail(radius).cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions getPlainOptions() {
        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions getRoundedOptionsFast(int radius) {
        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(radius).showImageForEmptyUri(radius).showImageOnFail(radius).cacheOnDisk(true).cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    public static com.nostra13.universalimageloader.core.DisplayImageOptions getPlainOptionsCached() {
        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Calls stop rather than pause and leaves the paused flag as it was, so isPaused can still
     * report false afterwards.
     */
    public static void pauseAll() {
        imageManager.stop();
    }

    public static void resumeAll() {
        imageManager.resume();
        paused = false;
    }

    public static void clearMemory() {
        imageManager.clearMemoryCache();
    }

}
