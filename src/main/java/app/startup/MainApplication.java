/*
 * Application entry point that sets up shared helpers when the process starts: preferences and
 * view utilities, the app tag, the image loader and, last, the IM SDK. The order in onCreate
 * matters because ImInitializer reads stored credentials from PrefStore.
 */
package app.startup;

import android.app.Application;
import android.content.Context;
import android.view.animation.Animation;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import com.netease.nimlib.sdk.SDKOptions;
import com.netease.resourcelib.Constant;

import app.util2.PrefStore;
import app.util2.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MainApplication extends Application {
    private static MainApplication instance;
    public static Animation animation;

    public static MainApplication getInstance() {
        return instance;
    }

	/**
	 * 初始化imageloader（仅在尚未初始化时）
	 */
	public static void initImageLoader(Context context) {
		// The guard means repeated calls leave an existing configuration untouched.
		if (!ImageLoader.getInstance().isInited()) {
			// The newest requests are served first (LIFO), disk cache files are named by an MD5
			// hash, and the memory cache keeps only one size of each image.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(3)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(config);
		}
	}
	
	private SDKOptions createSdkOptions() {
		SDKOptions options = new SDKOptions();
		return options;
	}
    private void initLibraries() {
		PrefStore.init(this);
		ViewUtils.init(this);
		Constant.setAppTag(Constant.AppTagEume.HEARTHSTONE);
    }


	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance returns this object while the rest of initialization
		// runs.
		instance = this;
		initLibraries();
		initImageLoader(this.getApplicationContext());
		// Runs after initLibraries, so PrefStore can supply the stored IM account and token when
		// the SDK starts.
		ImInitializer.getInstance().init(getApplicationContext());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
