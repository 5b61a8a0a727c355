/*
 * Formats a byte count in 1024-based steps with at most one decimal.
 */
package ne.sh.utils.nim.common.util.file;

import java.text.DecimalFormat;

public class FileUtil {

    /**
     * 文件大小格式化，如 512B、1.5K、2.3M、1.1G
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.#");
        // Examples: 512 gives 512B, 1536 gives 1.5K, and 2048 gives 2K because "#.#" drops a zero
        // decimal.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }
}
