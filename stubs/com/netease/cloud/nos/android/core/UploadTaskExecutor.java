// Stand-in for the NOS upload SDK's running upload: copies the file into the local store on its own
// thread (resuming a partial copy named by the upload context) and posts the callbacks to the main
// thread; get() waits for the final result.
package com.netease.cloud.nos.android.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class UploadTaskExecutor {
	private final File file;
	private final Object fileParam;
	private final String oldContext;
	private final WanNOSObject obj;
	private final Callback callback;
	private final int chunkSize;
	private volatile boolean cancelled;
	private final FutureTask<CallRet> task = new FutureTask<CallRet>(new Callable<CallRet>() {
		public CallRet call() { return run(); }
	});

	UploadTaskExecutor(File file, Object fileParam, String oldContext, WanNOSObject obj, Callback callback, int chunkSize) {
		this.file = file;
		this.fileParam = fileParam;
		this.oldContext = oldContext;
		this.obj = obj;
		this.callback = callback;
		this.chunkSize = chunkSize;
	}

	UploadTaskExecutor start() {
		new Thread(task, "nos-upload").start();
		return this;
	}

	public void cancel() { cancelled = true; }

	public boolean isUpCancelled() { return cancelled; }

	public CallRet get() throws Exception { return task.get(); }

	/**
	 * Unlike the SDK, which sends the chunks over HTTP to NOS storage, this copies them into a
	 * local folder, and the upload token is never sent or checked.
	 */
	private CallRet run() {
		File dir = WanAccelerator.storeDir();
		File parts = new File(dir, ".part");
		final String ctx = oldContext != null && new File(parts, oldContext).exists() ? oldContext : UUID.randomUUID().toString();
		post(new Runnable() { public void run() { callback.onUploadContextCreate(fileParam, oldContext, ctx); } });
		if (file == null || !file.isFile() || obj.bucket == null || obj.objectName == null || obj.objectName.length() == 0) {
			return finish(2, new CallRet(fileParam, ctx, 400, "{\"errorMsg\":\"bad file or object name\"}", null));
		}
		File part = new File(parts, ctx);
		try {
			parts.mkdirs();
			final long total = file.length();
			long done = part.length();
			InputStream in = new FileInputStream(file);
			OutputStream out = new FileOutputStream(part, true);
			try {
				long skipped = 0;
				while (skipped < done) skipped += in.skip(done - skipped);
				byte[] buf = new byte[chunkSize];
				int n;
				while (done < total) {
					if (cancelled) return finish(3, new CallRet(fileParam, ctx, 0, "{\"errorMsg\":\"canceled\"}", null));
					if ((n = in.read(buf)) < 0) break;
					out.write(buf, 0, n);
					done += n;
					final long current = done;
					post(new Runnable() { public void run() { callback.onProcess(fileParam, current, total); } });
				}
			} finally {
				in.close();
				out.close();
			}
			File target = new File(new File(dir, obj.bucket), obj.objectName);
			target.getParentFile().mkdirs();
			if (target.exists()) target.delete();
			if (!part.renameTo(target)) throw new java.io.IOException("cannot store " + target);
			String url = WanAccelerator.addressOf(target, obj.bucket, obj.objectName);
			JSONObject res = new JSONObject().put("bucket", obj.bucket).put("object", obj.objectName)
					.put("contentType", obj.contentType).put("url", url);
			return finish(1, new CallRet(fileParam, ctx, 200, res.toString(), url));
		} catch (Exception e) {
			return finish(2, new CallRet(fileParam, ctx, 500, "{\"errorMsg\":" + JSONObject.quote(String.valueOf(e)) + "}", null));
		}
	}

	private CallRet finish(final int kind, final CallRet ret) {
		post(new Runnable() {
			public void run() {
				if (kind == 1) callback.onSuccess(ret);
				else if (kind == 2) callback.onFailure(ret);
				else callback.onCanceled(ret);
			}
		});
		return ret;
	}

	private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
