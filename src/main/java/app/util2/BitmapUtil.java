/*
 * Static bitmap helpers for resizing, JPEG recompression, saving to files and recycling.
 * compressImage is the main path: it decodes a file at a power-of-two sample size, scales it so
 * the long side fits, optionally turns it upright through BitmapLoader.adjustOrientation, and
 * writes a new JPEG into the cache directory. saveBitmap writes into a folder the caller names and
 * asks the media scanner to index the file.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.chat.common.im.kit.ui.media.BitmapLoader;

/**
 * 图片的静态工具方法：缩放、压缩、保存、回收
 */
public class BitmapUtil {

    /**
     * 缩放到指定宽高
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // A null bitmap or a non-positive size returns the input unchanged rather than throwing.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 按 JPEG 质量 quality（0-100）压缩后再解码
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The re-decoded result shows the JPEG loss; the original bitmap is left as is and not
        // recycled.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    /**
     * 发送/上传前压缩图片：长边不超过 1280，质量 80，存到缓存目录，返回新文件路径
     */
    public static String compressImage(Context context, String path, boolean adjustOrientation) {
        return compressImage(context, path, 1280, 80, adjustOrientation);
    }

    /**
     * 把 path 的图片缩到长边不超过 maxSide、按 JPEG 质量 quality 存到缓存目录，返回新文件路径；
     * adjustOrientation 为 true 时按 EXIF 方向转正。读不出图片时返回原路径。
     */
    public static String compressImage(Context context, String path, int maxSide, int quality, boolean adjustOrientation) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Example: a 4000x3000 image with maxSide 1280 stops at sample 2, since 4000/2 = 2000
        // still reaches 1280 but 4000/4 = 1000 does not; the decode is then 2000x1500.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return path;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Continuing the example, 2000x1500 scales to 1280x960, keeping the aspect ratio with
        // integer arithmetic.
        if (longSide > maxSide) {
            bitmap = scaleBitmap(bitmap, bitmap.getWidth() * maxSide / longSide, bitmap.getHeight() * maxSide / longSide);
        }
        if (adjustOrientation) {
            bitmap = BitmapLoader.adjustOrientation(path, bitmap);
        }
        // External cache when available, otherwise internal cache; the current time in
        // milliseconds in the name keeps files apart.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File out = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the output file cannot be created the original path is returned, as when decoding
            // fails.
            return path;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.getAbsolutePath();
    }

    /**
     * 把图片存到 dir 下的 name（.jpg 存 JPEG，其他存 PNG），并通知媒体库
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Any name not ending in .jpg or .jpeg, in any case, is saved as PNG; quality 100 only
            // affects JPEG.
            boolean jpeg = name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg");
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The scan broadcast is sent only after a successful write, since the catch returns first.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
