/*
 * Disk cache for network images: getCacheDir supplies the image_cache folder under the app cache
 * directory, getCacheKey turns a URL into a file name, and download fetches a URL into a given
 * file. Callers combine them by building the destination as a key-named file inside the cache
 * folder.
 */
package app.image.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.startup.MainApplication;
import app.util2.Md5Util;

/**
 * 网络图片的文件缓存：缓存目录、按 URL 生成文件名、下载到文件。
 */
public class ImageFileCache {

	/**
	 * 应用缓存目录下的 image_cache，不存在时创建
	 */
	public static File getCacheDir() {
		File dir = new File(MainApplication.getInstance().getCacheDir(), "image_cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * URL 的 MD5 作为缓存文件名
	 */
	public static String getCacheKey(String url) {
		return Md5Util.md5(url);
	}

	/**
	 * 下载到目标文件；先写临时文件，成功后再改名，失败时不留下半个文件
	 */
	public static void download(String url, File dest) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		// Bytes go to dest plus .tmp; because the finally block always deletes that temp file, a
		// failed read or rename leaves no partial file, and after a successful rename the delete
		// finds nothing.
		File temp = new File(dest.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			// Any status other than 200 is thrown as an IOException carrying the code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Closed and nulled before the rename so the file is complete on disk and the finally
			// block does not close it a second time.
			out.close();
			out = null;
			if (!temp.renameTo(dest)) {
				throw new IOException("rename failed: " + dest);
			}
		} finally {
			if (in != null) in.close();
			if (out != null) out.close();
			temp.delete();
			conn.disconnect();
		}
	}
}
