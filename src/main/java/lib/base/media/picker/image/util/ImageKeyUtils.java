/*
 * Joins the id and path with an underscore, e.g. 42 and /a.jpg give 42_/a.jpg. A null path becomes
 * the text null.
 */
package lib.base.media.picker.image.util;

public class ImageKeyUtils {

    /**
     * 缩略图缓存 key：媒体库 id 与路径
     */
    public static String getImageKey(int imageId, String path) {
        return imageId + "_" + path;
    }
}
