/*
 * Maps an image URL to a file named by its cache key in the shared cache directory, downloading it
 * only when that file is absent.
 */
package app.image.cache;

import android.util.Log;

import java.io.File;

public final class CachingFileResolver extends ImageFileCache implements FileResolver {

	protected CachingFileResolver() {
	}

	@Override
	public File resolve(String url) {
		File resolved = null;
		File cache = ImageFileCache.getCacheDir();
		String cacheKey = ImageFileCache.getCacheKey(url);
		resolved = new File(cache, cacheKey);
		try {
			if (!(resolved.exists())) {
				ImageFileCache.download(url, resolved);
			}
		} catch (Throwable th) {
			Log.w("AsyncImageGetterLibrary",
					String.format("Unable (%s) to download: %s", th.getMessage(), url));
		}
		// The File is returned even when the download failed, so it may not exist.
		return resolved;
	}
}
