// Stand-in for the NOS upload SDK's entry point. An upload copies the file, chunk by chunk, into a
// local folder: system property "nos.dir" (default <java.io.tmpdir>/nos), at <bucket>/<object name>.
// The stored object's address is "nos.url" + "/" + bucket + "/" + object when that property is set
// (the stand-in backend serves the folder there), otherwise the file's own file: URI.
package com.netease.cloud.nos.android.core;

import android.content.Context;

import java.io.File;

public class WanAccelerator {
	private static AcceleratorConf conf = new AcceleratorConf();

	public static void setConf(AcceleratorConf c) {
		conf = c == null ? new AcceleratorConf() : c;
	}

	/**
	 * The context is ignored here, and nothing goes over the network: the file is copied into the
	 * local store.
	 */
	public static UploadTaskExecutor putFileByHttp(Context context, File file, Object fileParam, String uploadContext,
			WanNOSObject obj, Callback callback) {
		return new UploadTaskExecutor(file, fileParam, uploadContext, obj, callback, conf.chunkSize).start();
	}

	/**
	 * Same as putFileByHttp in this stub; no TLS connection is made.
	 */
	public static UploadTaskExecutor putFileByHttps(Context context, File file, Object fileParam, String uploadContext,
			WanNOSObject obj, Callback callback) {
		return putFileByHttp(context, file, fileParam, uploadContext, obj, callback);
	}

	static File storeDir() {
		return new File(System.getProperty("nos.dir", new File(System.getProperty("java.io.tmpdir"), "nos").getPath()));
	}

	static String addressOf(File stored, String bucket, String object) {
		String base = System.getProperty("nos.url");
		return base == null ? stored.toURI().toString() : base.replaceAll("/+$", "") + "/" + bucket + "/" + object;
	}
}
