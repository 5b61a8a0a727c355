package app.head.cache;

import app.util.FileUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Utility for managing cached head images
 */
public class HeadCacheCleaner {

    /**
     * Clears the memory cache and deletes the disk-cached file of the given image URI
     */
    public static void deleteCachedFile(String imageFileName) {
        // Takes the full image URL, as built by buildHeadUrl, not the bare file name. The path is
        // looked up before the cache call on the next line.
        String path = ImageLoader.getInstance().getDiskCache().get(imageFileName).getPath();
        ImageLoader.getInstance().clearMemoryCache();
        FileUtils.deleteFile(path);
    }
}
