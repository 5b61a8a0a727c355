/*
 * Image helpers for sharing. compressBitmap shrinks a thumbnail until its JPEG encoding fits a
 * size limit. captureView renders a whole view, including scroll or page content beyond the
 * screen, into one bitmap. saveBitmap and saveTempImage write PNG files through FileUtils, either
 * into the public pictures directory held in IMAGE_SAVE_DIR or into the app's cache for a one-off
 * share. The methods share no state apart from that directory string.
 */
package share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.util.FileUtils;

/**
 * 分享用的图片工具：缩略图压缩、截取视图、保存图片
 */
public class ShareUtils {

    /**
     * 保存到相册的目录（以 / 结尾）
     */
    public static String IMAGE_SAVE_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";

    /**
     * 把图片按比例缩小，直到按 JPEG 编码后不超过 maxKb（分享缩略图的大小限制）
     */
    public static Bitmap compressBitmap(Bitmap bitmap, double maxKb) {
        if (bitmap == null) {
            return null;
        }
        // The caller's bitmap is returned untouched when it already fits, so the result may be the
        // same object that was passed in.
        Bitmap result = bitmap;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The limit is maxKb*1024 bytes, so 32 KB means 32768 bytes. Each pass scales to 80%, for
        // example 1000x800 to 800x640 to 640x512. The loop also stops once a side reaches 1 px, so
        // the result can still exceed the limit.
        while (baos.size() > maxKb * 1024 && result.getWidth() > 1 && result.getHeight() > 1) {
            // Math.max(1, …) keeps both sides positive, because Bitmap.createScaledBitmap throws
            // on a zero width or height. For example, 1 px times 0.8 truncates to 0.
            result = Bitmap.createScaledBitmap(result, Math.max(1, (int) (result.getWidth() * 0.8)),
                    Math.max(1, (int) (result.getHeight() * 0.8)), true);
            // Resetting the stream makes size() measure only the newest encoding rather than the
            // sum of all attempts.
            baos.reset();
            result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        return result;
    }

    /**
     * 把视图整体画成一张图；ScrollView 取全部内容的高度，WebView 取网页内容的高度。
     * transparent 为 false 时先铺白底。
     */
    public static Bitmap captureView(View view, boolean transparent) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (view instanceof ScrollView) {
            // A ScrollView's own height is only its viewport, so the children's heights are summed
            // to cover the whole scrolled content.
            height = 0;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                height += ((ViewGroup) view).getChildAt(i).getHeight();
            }
        } else if (view instanceof WebView) {
            WebView webView = (WebView) view;
            // getContentHeight is in page units, so multiplying by the scale gives pixels. Taking
            // the max keeps a short page from cropping the view below its on-screen height.
            height = Math.max(height, (int) (webView.getContentHeight() * webView.getScale()));
        }
        // Both sizes are clamped to at least 1 because createBitmap throws for a view that has not
        // been laid out yet (0x0).
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!transparent) {
            // Without the white fill, transparent areas of the view would stay transparent in the
            // bitmap; in a JPEG share they would typically come out black.
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 把图片以 PNG 存到相册目录 IMAGE_SAVE_DIR 下的 fileName
     */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        FileUtils.saveBitmap(bitmap, IMAGE_SAVE_DIR, fileName);
    }

    /**
     * 把图片存成临时文件（供分享使用），返回文件路径；失败返回 null
     */
    public static String saveTempImage(Context context, Bitmap bitmap) {
        // The external cache directory can be null when external storage is not available, so the
        // internal cache is used instead.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The millisecond timestamp gives each share its own file name, so a second share does not
        // overwrite a file another app may still be reading.
        String name = "share_" + System.currentTimeMillis() + ".png";
        // A null bitmap and a failed FileUtils.saveBitmap both end in null, so callers only need
        // to check the returned path.
        if (bitmap == null || !FileUtils.saveBitmap(bitmap, dir.getAbsolutePath(), name)) {
            return null;
        }
        return new File(dir, name).getAbsolutePath();
    }
}
