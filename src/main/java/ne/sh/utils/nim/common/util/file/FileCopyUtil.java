/*
 * Two file helpers: copyFile streams one file to another through an 8 KB buffer and reports the
 * byte count, and saveBitmap writes a bitmap as JPEG. Both create missing parent folders first,
 * print and swallow exceptions, and close their streams in finally.
 */
package ne.sh.utils.nim.common.util.file;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyUtil {

    /**
     * 复制文件，返回复制的字节数，失败返回 -1
     */
    public static long copyFile(String srcPath, String destPath) {
        // Returns -1 for a null path or a source that is missing or not a regular file; an empty
        // source copies as 0.
        if (srcPath == null || destPath == null) {
            return -1;
        }
        File src = new File(srcPath);
        if (!src.isFile()) {
            return -1;
        }
        File parent = new File(destPath).getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; a folder that can't be made surfaces as an
            // exception when the output is opened.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
            out.flush();
            return total;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Each close has its own try, so a failing input close still lets the output close.
            try { if (in != null) in.close(); } catch (Exception ignored) { }
            try { if (out != null) out.close(); } catch (Exception ignored) { }
        }
    }

    /**
     * 把 bitmap 存为 jpeg 文件，recycle 为 true 时存完回收 bitmap
     */
    public static void saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null || path == null) {
            return;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 100 is the highest JPEG quality; nothing is returned, so a failed write is
            // only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { if (out != null) out.close(); } catch (Exception ignored) { }
            // In finally, so the bitmap is recycled even when writing fails; with recycle true
            // callers must not draw it afterwards.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
