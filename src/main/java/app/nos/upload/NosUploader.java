/*
 * Uploads one local file to a NOS bucket through the NOS Android SDK, with chunked uploads that
 * can resume. upload() turns the string settings into an AcceleratorConf and hands it to
 * WanAccelerator. It then fills a fresh WanNOSObject and starts one of four upload paths chosen by
 * mode. Each path reads a saved upload context stored under the file's absolute path, saves new
 * contexts as the SDK reports them, and blanks the stored context on success. The uploadExecutor
 * field holds the running task so cancel() can stop it. Only the HTTP PUT callbacks and the outer
 * error handler report to the UploadListener; the other paths only log and show toasts.
 */
package app.nos.upload;

import android.content.Context;
import android.widget.Toast;

import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.netease.cloud.nos.android.utils.Util;

import java.io.File;

public class NosUploader {
	/**
	 * Tag passed to every LogUtil call in this class.
	 */
	private static final String TAG = "tags";

	/**
	 * Values for the mode argument of upload(). Each is tested with a separate if, so any other
	 * integer starts no upload and reports nothing to the listener.
	 */
	public static final int MODE_HTTP_GET = 0;
	public static final int MODE_HTTPS_GET = 1;
	public static final int MODE_HTTP_PUT = 2;
	public static final int MODE_HTTPS_PUT = 3;

	// 配置参数
	private String connectTimeout = "40";
	/**
	 * All timing settings are decimal strings in seconds, parsed on every upload() and multiplied
	 * by 1000; "40" becomes 40000 ms. A null or empty string skips the setter.
	 */
	private String soTimeout = "40";
	/**
	 * Kilobytes: "128" is multiplied by 1024, giving 131072 bytes per chunk.
	 */
	private String chunkSize = "128";
	/**
	 * One value drives two settings, the chunk retry count and the offset query retry count.
	 */
	private String retryCount = "2";
	/**
	 * "7200" seconds becomes 7200000 ms.
	 */
	private String refreshInterval = "7200";
	private String bucketName = "";

	private Context context;
	private UploadListener listener;

	/**
	 * Task of the most recently started upload; the callbacks set it back to null when that task
	 * ends.
	 */
	private UploadTaskExecutor uploadExecutor;

	/**
	 * Does nothing when no task is running. It stops only the task held in uploadExecutor, so
	 * after a second upload() the earlier task can no longer be reached here.
	 */
	public void cancel() {
		if (uploadExecutor != null) {
			uploadExecutor.cancel();
		}
	}

	/**
	 * Replaced on every upload() and read by the background thread in the GET modes.
	 */
	private WanNOSObject nosObject;

	public NosUploader(Context context, String bucketName) {
		this.context = context;
		this.bucketName = bucketName;
	}

	
	/**
	 * 上传文件
	 * 
	 * @param uploadToken
	 *            上传凭证
	 * @param file
	 *            上传文件
	 * @param key
	 *            文件名
	 * @param filesize
	 *            文件大小
	 * @param mode
	 *            上传方式：支持的四种上传方式{@link #MODE_HTTP_GET},
	 *            {@link #MODE_HTTPS_GET} @see {@link #MODE_HTTP_PUT},
	 *            {@link #MODE_HTTPS_PUT}
	 * 
	 */
	public void upload(final String uploadToken, final File file, final String key,
			final long filesize, final int mode) { // 开始创建断点上传对象

		// A fresh object per call keeps fields such as the content type from leaking over from the
		// previous upload.
		nosObject = new WanNOSObject();

		AcceleratorConf acceleratorConf = new AcceleratorConf();
		// Status callbacks are requested every 5 * 1000 = 5000 ms.
		acceleratorConf.setMonitorInterval(5 * 1000); // 周期调用状态回调函数的间隔时间
		if (connectTimeout != null && !connectTimeout.equals("")) {
			// This parse sits outside any try block, so a non-numeric value throws
			// NumberFormatException out of upload() before any task starts. The same holds for the
			// refresh, read timeout and retry values.
			int connectTimeoutInt = Integer.parseInt(connectTimeout) * 1000;
			acceleratorConf.setConnectionTimeout(connectTimeoutInt); // 连接超时，单位毫秒
		}
		if (refreshInterval != null && !refreshInterval.equals("")) {
			int refreshIntervalInt = Integer.parseInt(refreshInterval) * 1000;
			acceleratorConf.setRefreshInterval(refreshIntervalInt); // 刷新周期，单位毫秒
		}
		if (soTimeout != null && !soTimeout.equals("")) {
			int soTimeoutInt = Integer.parseInt(soTimeout) * 1000;
			acceleratorConf.setSoTimeout(soTimeoutInt); // 读取超时，单位毫秒
		}
		// Unlike the other settings, a bad chunk value (unparsable, or rejected by setChunkSize)
		// is only printed, and the upload goes on without that chunk size set.
		try {
			if (chunkSize != null && !chunkSize.equals("")) {
				acceleratorConf.setChunkSize(Integer.parseInt(chunkSize) * 1024); // 分片大小
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		catch (InvalidChunkSizeException e) { 
			e.printStackTrace();
		} 
		if (retryCount != null && !retryCount.equals("")) {
			acceleratorConf.setChunkRetryCount(Integer.parseInt(retryCount)); // 分片上传重试次数
			acceleratorConf.setQueryRetryCount(Integer.parseInt(retryCount)); // 查询偏移量重试次数
		}
		// From here on, any exception while setting up or starting a task ends in the catch at the
		// bottom, which reports onFailure(null).
		try {
			// 配置信息加入加速器
			WanAccelerator.setConf(acceleratorConf);
			// 初始化对象
			nosObject.setNosBucketName(bucketName); // NOS上的目标BUCKET
			nosObject.setUploadToken(uploadToken); // 下发的上传凭证
			nosObject.setNosObjectName(key); // 上传文件名

			// contains() is case-sensitive and matches anywhere in the name, so "a.JPG" gets no
			// type. "clip.jpg.mp4" matches both checks and ends as video/mp4 because the second
			// check runs last.
			if (file.getName().contains(".jpg")) { 
				// 根据文件名设置上传文件格式
				nosObject.setContentType("image/jpeg");
			}
			if (file.getName().contains(".mp4")) { 
				nosObject.setContentType("video/mp4");  
			}

			// HTTP PUT is the one path whose callbacks forward every event to the listener.
			if (mode == MODE_HTTP_PUT) { // HTTP

				// 以文件绝对路径为键读取已保存的断点上下文
				String uploadContext = null;
				// An empty stored string counts as no context, so null is passed and the upload
				// starts from the beginning.
				if (Util.getData(context, file.getAbsolutePath()) != null
						&& !Util.getData(context, file.getAbsolutePath()).equals("")) {
					uploadContext = Util.getData(context, file.getAbsolutePath());
				}

				// Passes file.getAbsoluteFile() as the third argument, where the HTTPS call passes
				// the path String.
				uploadExecutor = WanAccelerator.putFileByHttp(context, file,
						file.getAbsoluteFile(), uploadContext, nosObject,
						new Callback() {
							
							@Override
							public void onSuccess(CallRet result) {
								
								LogUtil.e(TAG, "on success: " + result.getHttpCode() + ", msg:"
										+ result.getResponse() + ", context:" + result.getUploadContext()
										+ ", param:" + result.getFileParam() + ", callbackMsg: " + result.getCallbackRetMsg());
								// Cleared before the listener is told, so cancel() after success
								// does nothing.
								uploadExecutor = null;
								// 上传成功，context废弃，清除，以供下次使用
								Util.setData(context, file.getAbsolutePath(), "");
								if (listener != null) {
									listener.onSuccess(result);
								}
							}
							
							@Override
							public void onFailure(CallRet result) {
								LogUtil.d(TAG, "on failure code: " + result.getHttpCode() + ", msg:" + result.getResponse() + ", context:"
										+ result.getUploadContext() + ", param:" + result.getFileParam());
								// Logs whether the task itself reports a cancel. The null check
								// keeps this line working if the field was already cleared.
								LogUtil.e(TAG, "is cancel: " + (uploadExecutor != null && uploadExecutor.isUpCancelled()));
								uploadExecutor = null;

								if (listener != null) {
									listener.onFailure(result);
								}
							}
							
							@Override
							public void onCanceled(CallRet result) {
								LogUtil.d(TAG, "on calceled code: " + result.getHttpCode() + ", msg:"
										+ result.getResponse() + ", context:" + result.getUploadContext()
										+ ", param:" + result.getFileParam());
								LogUtil.e(TAG, "is cancel: " + (uploadExecutor != null && uploadExecutor.isUpCancelled()));
								uploadExecutor = null;
								if (listener != null) { 
									listener.onCanceled(result);
								}
							}

							 

							@Override
							public void onProcess(Object obj, long current, long total) {
								// Progress goes straight to the listener. It is not logged here.
								if (listener != null) {
									listener.onProcess(obj, current, total);
								}
							}

							@Override
							public void onUploadContextCreate(Object contextObj, String oldContext,
									String newContext) {
								LogUtil.e(TAG, "context create: " + contextObj + ", newUploadContext: " + newContext);
								// Saved under contextObj.toString(), while the next upload() reads
								// from file.getAbsolutePath(). Resume therefore works only when
								// these two strings are equal.
								Util.setData(context, contextObj.toString(), newContext);
								if (listener != null) {
									listener.onUploadContextCreate(contextObj, oldContext, newContext);
								}
							}

						});
			}
			// HTTPS PUT: the callbacks log and show toasts but never call the listener.
			if (mode == MODE_HTTPS_PUT) {
				// 以文件绝对路径为键读取已保存的断点上下文
				String uploadContext = null;
				if (Util.getData(context, file.getAbsolutePath()) != null
						&& !Util.getData(context, file.getAbsolutePath()).equals("")) {
					uploadContext = Util.getData(context, file.getAbsolutePath());
				}

				uploadExecutor = WanAccelerator.putFileByHttps(context, file, file.getAbsolutePath(),
						uploadContext, nosObject, new Callback() {
							@Override
							public void onCanceled(CallRet result) {
								LogUtil.d(TAG, "on calceled code: " + result.getHttpCode() + ", msg:"
										+ result.getResponse() + ", context:" + result.getUploadContext()
										+ ", param:" + result.getFileParam());
								LogUtil.e(TAG, "is cancel: " + uploadExecutor.isUpCancelled());
								uploadExecutor = null; 
								Toast.makeText(context, "upload cancel", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(CallRet result) {
								LogUtil.d(TAG, "on failure code: " + result.getHttpCode() + ", msg:" + result.getResponse() + ", context:"
										+ result.getUploadContext() + ", param:" + result.getFileParam());
								uploadExecutor = null;
								Toast.makeText(context, "upload fail", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onProcess(Object obj, long current, long total) {
								// Progress is only logged on this path.
								LogUtil.e(TAG, "on process: " + current + ", total: " + total);
							}

							@Override
							public void onSuccess(CallRet result) { 
								LogUtil.e(TAG, "on success: " + result.getHttpCode() + ", msg:"
										+ result.getResponse() + ", context:" + result.getUploadContext()
										+ ", param:" + result.getFileParam());
								uploadExecutor = null;
								// 上传成功，context废弃，清除，以供下次使用
								Util.setData(context, file.getAbsolutePath(), "");
							}

							@Override
							public void onUploadContextCreate(Object contextObj, String oldContext,
									String newContext) {
								LogUtil.e(TAG, "context create: " + contextObj + ", newUploadContext: " + newContext);
								Util.setData(context, contextObj.toString(), newContext);
							}
						});
			}

			// 支持同步get方式
			if (mode == MODE_HTTP_GET || mode == MODE_HTTPS_GET) {
				// The GET modes call the blocking uploadExecutor.get(), so they run on a new
				// thread and upload() returns at once. Exceptions on this thread are caught inside
				// run(), never by the outer catch, so the listener hears nothing from these modes.
				new Thread(new Runnable() { // 在后台线程中同步等待上传结果
							@Override
							public void run() { // 以文件绝对路径为键读取已保存的断点上下文
								if (mode == MODE_HTTP_GET) { 
									// Same resume lookup as the PUT paths, redone on the
									// background thread.
									String uploadContext = null;
									if (Util.getData(context, file.getAbsolutePath()) != null
											&& !Util.getData(context, file.getAbsolutePath()).equals("")) {
										uploadContext = Util.getData(context, file.getAbsolutePath());
									}
									try { // http方式get同步上传
										uploadExecutor = WanAccelerator
												.putFileByHttp(context, file, file.getAbsoluteFile(),
														uploadContext, nosObject, new Callback() {
															@Override
															public void onCanceled(CallRet result) {
																LogUtil.d(TAG, "on calceled code: " + result.getHttpCode() + ", msg:"
																		+ result.getResponse() + ", context:"
																		+ result.getUploadContext() + ", param:"
																		+ result.getFileParam());
																LogUtil.e(TAG, "is cancel: " + uploadExecutor.isUpCancelled());
																uploadExecutor = null;
																Toast.makeText(context, "upload cancel", Toast.LENGTH_SHORT).show();
																
															}

															@Override
															public void onFailure(CallRet result) {
																LogUtil.d(TAG, "on failure code: " + result.getHttpCode() + ", msg:"
																		+ result.getResponse() + ", context:"
																		+ result.getUploadContext() + ", param:"
																		+ result.getFileParam());
																LogUtil.e(TAG, "is cancel: " + uploadExecutor.isUpCancelled());
																uploadExecutor = null;
																Toast.makeText(context, "upload fail", Toast.LENGTH_SHORT).show();
															
															}

															@Override
															public void onProcess(Object obj, long current, long total) {
																LogUtil.e(TAG, "on process: " + current + ", total: " + total); 
															}

															@Override
															public void onSuccess(CallRet result) { 
																LogUtil.e(TAG, "on success: " + result.getHttpCode() + ", msg:"
																		+ result.getResponse() + ", context:"
																		+ result.getUploadContext() + ", param:"
																		+ result.getFileParam());
																uploadExecutor = null;

																// 上传成功，context废弃，清除，以供下次使用
																Util.setData(context,
																		file.getAbsolutePath(), "");
															}

															@Override
															public void onUploadContextCreate(
																	Object contextObj, String oldContext,
																	String newContext) {
																LogUtil.e(TAG, "context create: " + contextObj + ", newUploadContext: " + newContext);
																Util.setData(context, contextObj.toString(),
																		newContext);
															}
														});
										// Blocks this thread until the task finishes, then logs
										// the code and response it returns.
										CallRet ret = uploadExecutor.get();
										LogUtil.e(TAG, "http get code: " + ret.getHttpCode() + ", https get method resut: " + ret.getResponse());
									} catch (Exception e) { 
										LogUtil.e(TAG, "http get method error: " + e.getMessage());
									}
								} else {
									// HTTPS variant of the blocking upload: same context lookup,
									// with the path String as the third argument.
									String uploadContext2 = null;
									if (Util.getData(context, file.getAbsolutePath()) != null
											&& !Util.getData(context, file.getAbsolutePath()).equals("")) {
										uploadContext2 = Util.getData(context, file.getAbsolutePath());
									}
									try { 
										uploadExecutor = WanAccelerator
												.putFileByHttps(context, file, file.getAbsolutePath(),
														uploadContext2, nosObject, new Callback() {

															 
															@Override
															public void onUploadContextCreate(
																	Object contextObj, String oldContext,
																	String newContext) {
																LogUtil.e(TAG, "context create: " + contextObj + ", newUploadContext: " + newContext);
																Util.setData(context, contextObj.toString(),
																		newContext);
															}

															@Override
															public void onSuccess(CallRet result) {
																LogUtil.e(TAG, "on success: " + result.getHttpCode() + ", msg:"
																		+ result.getResponse() + ", context:"
																		+ result.getUploadContext() + ", param:"
																		+ result.getFileParam());
																uploadExecutor = null;
																// 上传成功，context废弃，清除，以供下次使用
																Util.setData(context,
																		file.getAbsolutePath(), "");
															}

															@Override
															public void onProcess(Object obj, long current, long total) {
																LogUtil.e(TAG, "on process: " + current + ", total: " + total);
															}

															@Override
															public void onFailure(CallRet result) {
																LogUtil.d(TAG, "on failure code: " + result.getHttpCode() + ", msg:"
																		+ result.getResponse() + ", context:"
																		+ result.getUploadContext() + ", param:"
																		+ result.getFileParam());
																uploadExecutor = null;
																Toast.makeText(context, "upload fail", Toast.LENGTH_SHORT).show();
															}

															@Override
															public void onCanceled(CallRet result) {
																LogUtil.d(TAG, "on calceled code: " + result.getHttpCode() + ", msg:"
																		+ result.getResponse() + ", context:"
																		+ result.getUploadContext() + ", param:"
																		+ result.getFileParam());
																LogUtil.e(TAG, "is cancel: " + uploadExecutor.isUpCancelled());
																uploadExecutor = null;
																Toast.makeText(context, "upload cancel", Toast.LENGTH_SHORT).show();
															}
														});
										// Waits for the HTTPS task the same way as the HTTP GET
										// branch.
										CallRet ret = uploadExecutor.get();
										// https get方式同步上传，并获取结果
										LogUtil.e(TAG, "https get code: " + ret.getHttpCode() + ", https get method resut: " + ret.getResponse());
									} catch (Exception e) {
										LogUtil.e(TAG, "https get method error: " + e.getMessage());
									}
								}
							}
						}).start();
			}

		} catch (Exception e) {
			// Reached when configuration or task start throws. The listener gets onFailure with a
			// null result, so implementations must accept null.
			e.printStackTrace();

			if (listener != null) {
				listener.onFailure(null);
			}
		}

	}

	/**
	 * Callbacks read the listener field when they fire, so a listener set after upload() still
	 * gets the later HTTP PUT events.
	 */
	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	/**
	 * Same as the two-argument constructor, with the listener set up front.
	 */
	public NosUploader(Context context, String bucketName, UploadListener listener) {
		this(context, bucketName);
		this.listener = listener;
	}

	/**
	 * NOS 上传监听器
	 */
	public interface UploadListener {
		/**
		 * Invoked by the HTTP PUT callbacks, and with a null argument by the error handler in
		 * upload().
		 */
		public void onFailure(CallRet result);

		public void onSuccess(CallRet result);

		public void onCanceled(CallRet result);

		/**
		 * Receives the SDK's progress values unchanged: bytes sent so far and the total size.
		 */
		public void onProcess(Object contextObj, long current, long total);

		/**
		 * Called after the new context has already been saved under contextObj.toString().
		 */
		public void onUploadContextCreate(Object contextObj, String oldContext, String newContext);
	}
}
