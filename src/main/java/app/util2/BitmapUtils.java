/*
 * Re-encodes bitmaps as JPEG under a size cap, or decodes them at a reduced sample size, and
 * writes the results to files or byte arrays. compressToFile and compressToBytes lower the JPEG
 * quality in steps of 10 until the output fits. decodeScaledFile and scaleBitmap first read only
 * the image bounds, then decode again with a sample size taken from the wanted width or height.
 * compressFile and compressScaledFile chain a decode, a write and an optional delete of the
 * source, and the class holds no state between calls.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 压缩Bitmap到指定大小（kb）
     *
     * @param image        bitmap
     * @param outFile      输出文件
     * @param maxFileSize  最大文件 kb
     * @throws IOException
     */
    public void compressToFile(Bitmap image, String outFile, int maxFileSize) throws IOException {
        // Encodes at quality 100 first, then up to ten more times at 90, 80 down to 0; if even
        // quality 0 exceeds maxFileSize, that last encoding is written anyway.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Sizes are compared in whole kilobytes by integer division, so a 1,900-byte result counts
        // as 1 KB and passes a limit of 1.
        while (baos.toByteArray().length / 1024 > maxFileSize && options > 0) { // 循环判断如果压缩后图片是否大于maxFileSize,大于继续压缩
            baos.reset(); // 重置baos可以清空baos
            options -= 10;//每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中
        }
        // Nothing is written to outFile until the loop has settled on the final bytes.
        FileOutputStream fos = new FileOutputStream(outFile);
        fos.write(baos.toByteArray());
        fos.flush();
        fos.close();
    }

    /**
     * Decodes the source at full size as RGB_565 through decodeBitmap, then runs the same quality
     * loop; an exception from either step skips the delete of the source.
     */
    public void compressFile(String imageFile, String outFile, int maxFileSize, boolean deleteSrc) throws IOException {
        Bitmap bitmap = decodeBitmap(imageFile);
        compressToFile(bitmap, outFile, maxFileSize);
        if (deleteSrc) {
            File src = new File(imageFile);
            if (src.exists()) {
                src.delete();
            }
        }
    }

    /**
     * Same quality-stepping loop as compressToFile, but it returns the bytes of the last encoding
     * instead of writing them.
     */
    public byte[] compressToBytes(Bitmap image, int maxFileSize) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > maxFileSize && options > 0) { // 循环判断如果压缩后图片是否大于maxFileSize,大于继续压缩
            baos.reset(); // 重置baos可以清空baos
            options -= 10;//每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中
        }
        return baos.toByteArray();
    }


    /**
     * Decodes the whole file without subsampling into RGB_565, which uses two bytes per pixel and
     * drops any alpha; decodeFile yields null for a missing or undecodable file.
     */
    public  Bitmap decodeBitmap(String imgFile) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(imgFile, opts);
    }

    /**
     * Round-trips the bitmap through JPEG so that the bounds pass and the scaled decode read the
     * same bytes; an encoding above 1024 KB is redone once at quality 80, with no further size
     * check.
     */
    public  Bitmap scaleBitmap(Bitmap sourceBitmap, float hopeWidth, float hopeHeight) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，把压缩后的数据存放到baos中
        if (baos.toByteArray().length / 1024 > 1024) { // 判断如果图片大于1M,以较低质量重新压缩
            baos.reset();// 重置baos即清空baos
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        BitmapFactory.Options opts = new BitmapFactory.Options();// 创建解码参数
        opts.inJustDecodeBounds = true; // 只返回图片的宽和高，避免在堆中申请内存
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set, this decode returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeStream(isBm, null, opts);
        opts.inJustDecodeBounds = false;// 设置我们需要加载整个图片数据
        int sourceWidth = opts.outWidth;
        int sourceHeight = opts.outHeight;
        int inSampleSize = 1;// 初始化采样率为1
        // Only the longer side picks the ratio: a 4000x3000 source with hopeWidth 800 gives
        // (int)(4000/800) = 5, while a square source takes neither branch and keeps 1.
        if (sourceWidth > sourceHeight && sourceWidth > hopeWidth) { // 如果原图片宽大于高，长图形
            inSampleSize = (int) (sourceWidth / hopeWidth);
        } else if (sourceWidth < sourceHeight && sourceHeight > hopeHeight) {// 如果原图片高大于宽,高图形
            inSampleSize = (int) (opts.outHeight / hopeHeight);
        }
        // Keeps the sample size at least 1, for instance when a negative wanted size makes the
        // ratio negative.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        opts.inSampleSize = inSampleSize; // 设置采样率
        // A fresh stream is needed because the bounds pass has already advanced the previous one.
        isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, opts); // 生成图片
    }

    /**
     * Same two-pass sampling as scaleBitmap, but it reads the file directly with no JPEG
     * re-encoding; for a missing file outWidth and outHeight stay -1, both branches fail and the
     * final decode returns null.
     */
    public  Bitmap decodeScaledFile(String pathName, float hopeWidth, float hopeHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();// 创建解码参数
        opts.inJustDecodeBounds = true; // 只返回图片的宽和高，避免在堆中申请内存
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;// 设置我们需要加载整个图片数据
        int sourceWidth = opts.outWidth;
        int sourceHeight = opts.outHeight;
        int inSampleSize = 1;// 初始化采样率为1
        if (sourceWidth > sourceHeight && sourceWidth > hopeWidth) { // 如果原图片宽大于高，长图形
            inSampleSize = (int) (sourceWidth / hopeWidth);
        } else if (sourceWidth < sourceHeight && sourceHeight > hopeHeight) {// 如果原图片高大于宽,高图形
            inSampleSize = (int) (opts.outHeight / hopeHeight);
        }
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        opts.inSampleSize = inSampleSize; // 设置采样率
        return BitmapFactory.decodeFile(pathName, opts); // 生成图片
    }

    public void saveScaledBitmap(Bitmap srcBitmap, String outFile, float hopeWidth, float hopeHeight) throws FileNotFoundException {
        Bitmap resultBitmap = scaleBitmap(srcBitmap, hopeWidth, hopeHeight);
        saveBitmap(resultBitmap, outFile);
    }

    /**
     * The source is deleted only when decoding and writing both finished without throwing; a null
     * decode result makes saveBitmap throw before the delete.
     */
    public void compressScaledFile(String imgFile, String outFile, float hopeWidth, float hopeHeight, boolean deleteSrc) throws FileNotFoundException {
        Bitmap resultBitmap = decodeScaledFile(imgFile, hopeWidth, hopeHeight);
        saveBitmap(resultBitmap, outFile);
        if (deleteSrc) {
            File src = new File(imgFile);
            if (src.exists()) {
                src.delete();
            }
        }
    }

    /**
     * Opening the stream creates or truncates outFile before compressing, and the finally block
     * closes it whether compress succeeds or throws; a failing close is only printed.
     */
    public void saveBitmap(Bitmap bitmap, String outFile) throws FileNotFoundException {
        FileOutputStream outputStream = new FileOutputStream(outFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
