/*
 * Decodes images from files, resources and streams into RGB_565 bitmaps, scaled down by a sample
 * size to save memory. The size helpers decode bounds only, reading width and height without
 * allocating pixels. The calc methods pass those sizes to SampleSizeUtil, and the scaled decoders
 * feed the result into the sampled ones. Out-of-memory errors during decoding are caught and
 * turned into a null result. decodeThumbnailAdjusted picks a target box from the image's aspect
 * ratio and keeps raising the sample size while decoding fails, and createVideoThumbnail writes a
 * frame of a video to an image file.
 */
package ne.sh.chat.ui;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import framework.app.common.kit.media.image.util.SampleSizeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.util2.ViewUtils;
import app.util2.FileUtils;
import ne.sh.utils.nim.common.util.file.FileCopyUtil;

public class BitmapDecoder {




    /**
     * 解码bitmap
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Bitmap decodeWithReuse(Bitmap reusedBitmap,BitmapFactory.Options options,String path){
        // When the options carry a bitmap other than the one passed in, that bitmap is recycled
        // and cleared. If reusedBitmap is null, the path is decoded once more with the same
        // options, so decodeFileSampled makes a second attempt after a null result; a non-null
        // bitmap is returned unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            if(reusedBitmap!=options.inBitmap&&options.inBitmap!=null){
                //如果不是复用的Bitmap,则回收内存
                options.inBitmap.recycle();
                options.inBitmap=null;
            }
        }
        if (reusedBitmap == null) {
            try {
                reusedBitmap =BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return  reusedBitmap;
    }
    /**
     * 解码输入流
     */
    public static Bitmap decodeStreamSafe(InputStream inputStream){
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPreferredConfig=Bitmap.Config.RGB_565;
        try{
            // Rewinds to the stream's mark when the stream supports it, so bytes already consumed,
            // for example by a bounds-only read, are read again; a failed reset is only logged.
            if(inputStream.markSupported()){
                inputStream.reset();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        try {
            return  BitmapFactory.decodeStream(inputStream,null,options);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            return null;
        }
    }

    public static   int[] getResourceSize(Resources res,int resId){
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(res,resId,options);
        return new int[]{
                options.outWidth, options.outHeight
        };

    }
    /**
     * Returns {0, 0} when the file cannot be opened, and the stream is closed in every case.
     */
    public static int[] getFileSize(File imgFile) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(imgFile);
            return getStreamSize(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new int[]{
                0, 0
        };
    }

    /**
     * Reads the stream without rewinding it, so the same stream cannot be decoded afterwards
     * unless the caller resets it.
     */
    public static int[] getStreamSize(InputStream inputStream) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, opts);
        return new int[]{
                opts.outWidth, opts.outHeight
        };
    }

    public static int[] getPathSize(String imgPath) {
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(imgPath,options);

        return new int[]{
                options.outWidth, options.outHeight
        };

    }


    public static Bitmap decodeResourceSampled(Resources res, int resId, int extSize) {
        Bitmap img = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // extSize becomes inSampleSize, so a value of 4 decodes at a quarter of the width and
        // height, about a sixteenth of the pixels.
        options.inSampleSize = extSize;
        try {
            img = BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return img;
    }
    public static Bitmap decodeResourceScaled(Resources res, int resId, int reqWidth, int reqHeight) {
        return decodeResourceSampled(res, resId, calcResourceSampleSize(res, resId, reqWidth, reqHeight));
    }

    public static Bitmap decodeStreamScaled(InputStream input, int reqWidth, int reqHeight) {
        Bitmap img = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            // The stream is buffered once into a byte array so it can be both measured and
            // decoded, since measuring would otherwise consume the bytes the decode needs.
            byte[] data = readAllBytes(input);
            options.inSampleSize = calcStreamSampleSize(new ByteArrayInputStream(data), reqWidth, reqHeight);
            img = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return img;
    }

    private static byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until the end of the stream; the input is not closed here.
        while ((n = input.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static Bitmap decodeFileSampled(String imgPath, int extSize) {
        Bitmap img = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = extSize;
        try {
            img = BitmapFactory.decodeFile(imgPath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return decodeWithReuse(img, options,imgPath);
    }
    public static Bitmap decodeFileScaled(String imgPath, int reqWidth, int reqHeight) {
        return decodeFileSampled(imgPath, calcFileSampleSize(imgPath, reqWidth, reqHeight));
    }
    public static Bitmap decodeThumbnail(String filePath){
         return decodeThumbnailAdjusted(filePath,true);
    }
    public static Bitmap decodeThumbnailAdjusted(String filePath, boolean antiAliasing){
        // Three candidate boxes, in index order: twice the screen width for wide images, twice the
        // screen height for tall ones, and both sides times 1.414 otherwise. On a 1080×1920 screen
        // they are 2160×1920, 1080×3840 and 1527×2714.
        int[][] sizes=new int[][]{
                {ViewUtils.getScreenWidth()*2,ViewUtils.getScreenHeight()},
                {ViewUtils.getScreenWidth(),ViewUtils.getScreenHeight()*2},
                {(int)(ViewUtils.getScreenWidth()*1.414),(int)(ViewUtils.getScreenHeight()*1.414)},
        };
        int[] imgSize=getPathSize(filePath);
        // With threshold 5, a 6000×1000 image has ratio 6 and takes the wide box, while a
        // 3000×2000 image has ratio 1.5 and takes the last box.
        int[] targetSize=pickTargetSize(imgSize,sizes,5f);
        int resizeScale= SampleSizeUtil.calculateSampleSize(imgSize[0],imgSize[1],targetSize[0],targetSize[1]);
        if(antiAliasing){
            resizeScale= SampleSizeUtil.adjustSampleSize(resizeScale,imgSize[0],imgSize[1]);
        }
        Bitmap imageResized=decodeFileSampled(filePath,resizeScale);
        int retry=5;
        // Each retry raises the sample size by one, so a failed decode at 2 is tried at 3, 4, 5, 6
        // and 7 before null is returned.
        while (imageResized==null&&retry>0){
            resizeScale++;
            imageResized=decodeFileSampled(filePath,resizeScale);
            retry--;
        }
        return imageResized;

    }

    /**
     * 生成视频缩略图, 目标文件已存在时返回false
     */
    public static boolean createVideoThumbnail(String videoFilePath, String imageFilePath) {
        // Returns false when the target file already exists or when no thumbnail could be made for
        // the video.
        boolean created = false;
        if (!FileUtils.fileExists(imageFilePath)) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                FileCopyUtil.saveBitmap(bitmap, imageFilePath, true);
                created = true;
            }
        }
        return created;
    }


    public static int calcResourceSampleSize(Resources res, int resId, int reqWidth, int reqHeight) {
        final int[] originSize = getResourceSize(res, resId);
        return  SampleSizeUtil.calculateSampleSize(originSize[0], originSize[1], reqWidth, reqHeight);
    }

    public static int calcStreamSampleSize(InputStream input, int reqWidth, int reqHeight) {
        final int[] originSize = getStreamSize(input);
        return SampleSizeUtil.calculateSampleSize(originSize[0], originSize[1], reqWidth, reqHeight);
    }

    public static int calcFileSampleSize(String imgPath, int reqWidth, int reqHeight) {
        final int[] originSize = getPathSize(imgPath);
        return SampleSizeUtil.calculateSampleSize(originSize[0], originSize[1], reqWidth, reqHeight);
    }
    /**
     * These index into the candidate array built in decodeThumbnailAdjusted, so their order must
     * match it.
     */
    private static final int THUMBNAIL_SIZE_INDEX_HORIZONTAL_RECT = 0;
    private static final int THUMBNAIL_SIZE_INDEX_VERTICAL_RECT = 1;
    private static final int THUMBNAIL_SIZE_INDEX_SQUARE = 2;

    private static int[] pickTargetSize(int[] origin, int[][] candidates, float threshold) {
        float ratioXY = 0.f;
        // A zero width or height leaves both ratios at 0, so such an image falls through to the
        // last box.
        if (origin[1] != 0) {
            ratioXY = (float)origin[0] / (float)origin[1];
        }

        float ratioYX = 0.f;
        if (origin[0] != 0) {
            ratioYX = (float)origin[1] / (float)origin[0];
        }

        if (ratioXY >= threshold) {
            return candidates[THUMBNAIL_SIZE_INDEX_HORIZONTAL_RECT];
        }

        if (ratioYX >= threshold) {
            return candidates[THUMBNAIL_SIZE_INDEX_VERTICAL_RECT];
        }

        return candidates[THUMBNAIL_SIZE_INDEX_SQUARE];
    }
}
