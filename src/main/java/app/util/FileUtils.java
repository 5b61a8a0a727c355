/*
 * File helpers: recursive deletion, loading a bitmap from a path, and saving a bitmap as PNG into
 * a directory that is created when missing. Directory checks and creation are delegated to the
 * app.util2 FileUtils.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Directories are emptied child by child before the directory itself is deleted. The return
     * value is true only when a plain file was removed; for a directory it stays false.
     */
    public static boolean deleteFile(String filename) {
        File file = new File(filename);
        boolean result = false;
        if (file.exists()) {
            if (file.isFile()) {
                result = file.delete();
                if (!result) {
                    return false;
                }
            } else if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteFile(child.getAbsolutePath());
                }
            }
            file.delete();
        }
        return result;
    }

    /**
     * 从本地加载图片文件
     *
     * @param path 路径
     * @return 图片bitmap
     */
    public static Bitmap loadBitmap(String path) {
        // Returns null when the file is absent, and also when BitmapFactory cannot decode it.
        File file = new File(path);
        if (file.exists()) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, String name) {
        boolean result = false;
        FileOutputStream fileStream = null;
        try {
            // Creates the target directory first so the output stream can open the file.
            if (!app.util2.FileUtils.fileExists(path)) {
                app.util2.FileUtils.createDirectory(path);
            }
            fileStream = new FileOutputStream(new File(path, name));
            // PNG is lossless, so the quality value of 50 has no effect on the output.
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released even when opening or compressing
            // fails.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
