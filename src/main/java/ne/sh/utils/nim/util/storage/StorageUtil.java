/*
 * Returns ServerUrls.dataDirPath with a trailing slash, creating the folder when missing, so
 * callers can append file names.
 */
package ne.sh.utils.nim.util.storage;

import java.io.File;

import app.config.ServerUrls;

public class StorageUtil {

    /**
     * 保存图片的目录（以 / 结尾），不存在时创建
     */
    public static String getImageDir() {
        String dir = ServerUrls.dataDirPath;
        if (!dir.endsWith("/")) {
            dir = dir + "/";
        }
        new File(dir).mkdirs();
        return dir;
    }
}
