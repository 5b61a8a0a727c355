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
     * Created once when the class loads and shared by every static method here.
     */
    private static c.d.a.c.d_2 imageManager = c.d.a.c.d_2.x();


    public static boolean isPaused() {
        return imageManager.D();
    }

    public static void pauseRequests() {
         imageManager.f();
    }

    public static void resumeRequests() {
        imageManager.i();
    }


    /**
     * 从指定的URL中加载图片
     *
     * @param context       上下文
     * @param url           网络地址
     * @param imageTarget   图片对象
     * @param placeHolderId 占位图id
     */
    public static void loadImage(Context context, String url, c.d.a.c.l.a_2 imageTarget, int placeHolderId) {
        // DiskCacheStrategy.NONE keeps nothing in Glide's disk cache, so nothing is reused from
        // disk across loads. The request size comes from imageTarget's width and height.
        com.bumptech.glide.l.K(context).D(url)
                .J(placeHolderId)
                .t(DiskCacheStrategy.NONE)
                .I(imageTarget.getWidth(), imageTarget.getHeight()).D((ImageView) imageTarget.c());
    }







    public static c.d.a.c.d_2 getManager() {
        return imageManager;
    }

    public static c.d.a.c.c_2 getRoundedOptions(int radius) {
        // These four builders differ only in whether the radius calls are made and in the z flag;
        // all use RGB_565.
        return new c.d.a.c.c_2.b_2().Q(radius).M(radius).O(radius).w(true).z(true).t(Bitmap.Config.RGB_565).u();
    }

    public static c.d.a.c.c_2 getPlainOptions() {
        return new c.d.a.c.c_2.b_2().w(true).z(false).t(Bitmap.Config.RGB_565).u();
    }

    public static c.d.a.c.c_2 getRoundedOptionsFast(int radius) {
        return new c.d.a.c.c_2.b_2().Q(radius).M(radius).O(radius).w(true).z(false).t(Bitmap.Config.RGB_565).u();
    }


    public static c.d.a.c.c_2 getPlainOptionsCached() {
        return new c.d.a.c.c_2.b_2().w(true).z(true).t(Bitmap.Config.RGB_565).u();
    }

    public static void pauseAll() {
        imageManager.N();
    }

    public static void resumeAll() {
        imageManager.O();
    }

    public static void clearMemory() {
        imageManager.Q();
    }

}
