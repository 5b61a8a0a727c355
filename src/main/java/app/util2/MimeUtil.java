/*
 * Identifies an image file's MIME type by reading its first bytes and matching them against GIF,
 * PNG, JPEG, BMP and WebP signatures, and falls back to a guess from the path's extension. A null
 * path, or a file that neither step recognizes, gives an empty string.
 */
package app.util2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * 图片类型：先看文件头，认不出再按扩展名猜；都不行返回 ""。
 */
public class MimeUtil {

    public static String getMimeType(String path) {
        if (path == null) {
            return "";
        }
        // Twelve bytes cover the longest signature checked, the WebP one, which needs bytes 8 to
        // 11.
        byte[] head = new byte[12];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            n = in.read(head);
        } catch (Exception e) {
            // A missing or unreadable file leaves n at 0. An empty file makes read return -1.
            // Either way every signature check fails and only the extension guess can answer.
            n = 0;
        } finally {
            if (in != null) {
                try { in.close(); } catch (Exception ignored) { }
            }
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "image/gif";
        }
        if (n >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "image/png";
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "image/jpeg";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "image/bmp";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "image/webp";
        }
        // Reached only when no signature matched. The guess looks at the name alone, and the null
        // it returns for an unknown extension becomes an empty string.
        String guessed = URLConnection.guessContentTypeFromName(path);
        return guessed == null ? "" : guessed;
    }
}
