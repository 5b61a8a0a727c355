/*
 * Sets up the global Universal Image Loader instance once at startup, unless the app's own loader
 * helper reports that loading is paused.
 */
package app.imageloader.view;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;


public class ImageLoaderSetup {

    /*-- 初始化 ImageLoader配置 --*/
    public static void initImageLoader(Context context) {

        // Returns early while paused, leaving the global loader uninitialised.
        if (app.util2.ImageLoader.isPaused()) {
            return;
        }

        // Caps cached decoded images at 280x280, runs loading threads at priority 5, and keeps
        // only one cached size per image. LIFO order loads the most recently requested images
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(280, 280)
                .threadPriority(5)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

}
