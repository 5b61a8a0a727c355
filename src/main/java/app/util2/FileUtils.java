/*
 * File-system helpers for external storage and general paths: free-space checks through StatFs,
 * recursive delete and size summing over directory trees, bitmap decoding, existence checks,
 * directory creation and renaming. Most failures come back as false, 0 or null, with the error
 * logged or printed instead of thrown.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileUtils {

    /**
     * Computed once when the class loads, so it reflects the external storage path at that moment.
     * It ends in "/" so a file name can be appended directly.
     */
    public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    /**
     * check if there's enough free space in memory card.
     *
     * @param checkSize the minimum size to check;
     * @return true if there's enough space, otherwise false.
     */
    public static boolean hasEnoughSpace(long checkSize) {
        // getAvailableSize returns 0 when StatFs fails, so any positive checkSize then reports not
        // enough space, while a checkSize of 0 or less is always true.
        return getAvailableSize() >= checkSize;
    }

    /**
     * deletes a file, or a directory together with all of its content.
     *
     * @param path the path which will be deleted.
     * @return true if operation succeed, false otherwise.
     */
    public static boolean deleteRecursively(File path) {
        boolean result = true;
        if (path.exists()) {
            if (path.isDirectory()) {
                // Children are removed first because File.delete only removes empty directories.
                // Results are combined with &=, so one failed child makes the result false while
                // the remaining children are still tried.
                for (File child : path.listFiles()) {
                    result &= deleteRecursively(child);
                }
                result &= path.delete();
            }
            // Once a directory has been deleted, isFile is false, so this branch only acts on
            // plain files.
            if (path.isFile()) {
                result &= path.delete();
            }
            if (!result) {
                Log.e(null, "Delete failed;");
            }
            return result;
        } else {
            // A missing path counts as failure, so deleteFile on a path that does not exist only
            // logs.
            Log.e(null, "File does not exist.");
            return false;
        }
    }

    public static void deleteFile(String filePath1) {
        File file = new File(filePath1);
        deleteRecursively(file);
    }

    /***
     * 获取内存卡剩余空间的大小
     */
    public static long getAvailableSize() {
        String path;
        path = Environment.getExternalStorageDirectory().toString();
        StatFs stat;
        long availableBlocks;
        int blockSize;

        try {
            stat = new StatFs(path);
            // availableBlocks is a long, so the product is computed in long arithmetic: 1,000,000
            // blocks of 4096 bytes give 4,096,000,000, which is past the int range.
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
        } catch (RuntimeException e) {
            return 0;
        }

        return availableBlocks * blockSize;
    }

    /**
     * 获取文件的大小(MB)
     */
    public static double getFileSizeMb(File file) {
        if (file.exists()) {
            //如果是目录则递归计算其内容的总大小
            if (file.isDirectory()) {
                double size = 0;
                File[] children = file.listFiles();
                for (File f : children)
                    size += getFileSizeMb(f);
                return size;
            } else {
                // Converts bytes to MiB, so 1,572,864 bytes gives 1.5. Directories sum their
                // children recursively, and a missing path counts as 0.
                return file.length() / 1024.0 / 1024.0;
            }
        } else {
            return 0;
        }
    }

    public static Bitmap decodeBitmap(String imagePath) {
        Bitmap orginBitmap = null;
        try {
            FileInputStream fis = new FileInputStream(imagePath);
            // A missing file prints a stack trace and leaves the result null; decodeStream also
            // returns null for data it cannot decode.
            orginBitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return orginBitmap;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /***
     * 判断是否存在SD卡
     *
     * @return true 存在

     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Whether the storage is already available
     */
    public static boolean isStorageReady() {
        // Makes the same mounted check as isSdCardMounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Create a directory if it does not exist, otherwise do nothing.<br/>
     *
     * @param dirPath Directory path that need to be created.
     */
    public static void createDirectory(String dirPath) {
        File tmpDirectory = new File(dirPath);
        // If the path exists as a regular file, mkdirs cannot create a directory there, and its
        // result is not checked.
        if (!tmpDirectory.exists() || !tmpDirectory.isDirectory()) {
            tmpDirectory.mkdirs();
        }
    }

    /**
     * 文件重命名
     *
     * @param oldFilePath：原文件绝对路径
     * @param newFilePath：新文件绝对路径
     * @return：true成功
     */
    public static boolean renameFile(String oldFilePath, String newFilePath) {
        boolean result = false;
        try {
            File file = new File(oldFilePath);
            // renameTo reports most failures by returning false; the catch only covers thrown
            // exceptions, and the outcome is logged either way.
            result = file.renameTo(new File(newFilePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("tags", "renameToNewFile is OK ? :" + result);
        return result;
    }
}
