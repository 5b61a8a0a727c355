/*
 * Lets a subclass start either a camera capture or a gallery pick and get the chosen images back
 * as one list of PhotoInfo. openImagePicker records the cap and, for the camera, the target file
 * path; onActivityResult later turns the returned file, URI or ClipData into photos. It then calls
 * onActivityResult again with PICK_RESULT_CODE, so the subclass override receives the packed
 * result. cameraPath is kept in the saved instance state so a recreated activity can still find
 * the captured file.
 */
package ne.sh.pickimagelibrary.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

import ne.sh.pickimagelibrary.media.picker.model.PhotoInfo;
import ne.sh.pickimagelibrary.media.picker.model.PhotoPickerResult;
import ne.sh.utils.commom.base.NeActivity;

/*
 * 发送图片的Activity基类：拍照/相册选图，结果以 requestCode 4120 交给子类的 onActivityResult，
 * 图片列表用 PhotoPickerResult.getPhotos(data) 取出；"from_local" 表示来自相册，拍照的路径在 "file_path"。
 */
public class BaseSendImageActivity extends NeActivity {
	/**
	 * Request code of the second, internal onActivityResult call; it differs from 4121 and 4122,
	 * so that call passes straight through the early return below.
	 */
	public static final int PICK_RESULT_CODE = 4120;
	/** openImagePicker 的 from 参数：1 相册，2 拍照 */
	public static final int FROM_ALBUM = 1;
	public static final int FROM_CAMERA = 2;
	private static final int REQUEST_ALBUM = 4121;
	private static final int REQUEST_CAMERA = 4122;

	/**
	 * Shared helper that subclasses call to make the status bar translucent.
	 */
	protected StatusBarHelper statusBarHelper = new StatusBarHelper();
	/**
	 * Set on each openImagePicker call and caps how many album items are kept; it is 1 until the
	 * first call.
	 */
	private int pickMaxCount = 1;
	/**
	 * File the camera writes to; read back when the camera returns.
	 */
	private String cameraPath;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may push this activity out of memory; without the saved path a recreated
		// instance could not find the capture.
		outState.putString("camera_path", cameraPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only fills a missing path, so a path already set on this instance is not overwritten.
		if (cameraPath == null) {
			cameraPath = savedInstanceState.getString("camera_path");
		}
	}

	/**
	 * 打开图片选择
	 * @param activity 发起页面
	 * @param maxCount 最多选择的张数
	 * @param from 1 相册，2 拍照
	 */
	protected void openImagePicker(Activity activity, int maxCount, int from) {
		pickMaxCount = maxCount;
		// Any value other than FROM_CAMERA, not only FROM_ALBUM, opens the album.
		if (from == FROM_CAMERA) {
			// getExternalCacheDir returns null when external storage is unavailable, so the
			// internal cache is the fallback.
			File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
			File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
			cameraPath = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The authority is the package name plus ".fileprovider"; getUriForFile throws
			// IllegalArgumentException unless a provider with that authority covers the cache
			// directory.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Multiple selection is requested only when more than one image may be kept; with
			// maxCount 1 the pick arrives through getData.
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
			activity.startActivityForResult(intent, REQUEST_ALBUM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled results and foreign request codes; this also ends the internal
		// PICK_RESULT_CODE call after super has run.
		if (resultCode != RESULT_OK || (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA)) {
			return;
		}
		ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		if (requestCode == REQUEST_CAMERA) {
			// A camera can return RESULT_OK without writing the file, so the capture is kept only
			// if the file exists.
			if (cameraPath != null && new File(cameraPath).exists()) {
				photos.add(toPhoto(0, cameraPath));
			}
		} else if (data != null) {
			ClipData clip = data.getClipData();
			if (clip != null) {
				// Example: cap 3 and five picked items, the second unresolvable: items 1, 3 and 4
				// are kept, because a null photo does not count toward the cap.
				for (int i = 0; i < clip.getItemCount() && photos.size() < pickMaxCount; i++) {
					PhotoInfo photo = fromUri(clip.getItemAt(i).getUri());
					if (photo != null) photos.add(photo);
				}
			} else if (data.getData() != null) {
				PhotoInfo photo = fromUri(data.getData());
				if (photo != null) photos.add(photo);
			}
		}
		if (!photos.isEmpty()) {
			// 相册结果 from_local=true；拍照结果 from_local=false，路径放在 file_path
			Intent result = PhotoPickerResult.makeData(photos, requestCode == REQUEST_ALBUM, false);
			if (requestCode == REQUEST_CAMERA) {
				result.putExtra("file_path", cameraPath);
			}
			// The call dispatches to the subclass override, which reads the photos with
			// PhotoPickerResult.getPhotos.
			onActivityResult(PICK_RESULT_CODE, RESULT_OK, result);
		}
	}

	private PhotoInfo fromUri(Uri uri) {
		if (uri == null) return null;
		// A file URI already holds the path, so no query is made and the image id stays 0.
		if ("file".equals(uri.getScheme())) {
			return toPhoto(0, uri.getPath());
		}
		Cursor cursor = null;
		try {
			// Reads the first row's _ID and DATA columns; a null DATA value gives a null photo,
			// which callers skip.
			cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return toPhoto(cursor.getInt(0), cursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	private static PhotoInfo toPhoto(int imageId, String path) {
		if (path == null) return null;
		PhotoInfo photo = new PhotoInfo();
		photo.setImageId(imageId);
		photo.setFilePath(path);
		// The same path fills both path fields.
		photo.setAbsolutePath(path);
		return photo;
	}

	/**
	 * 状态栏设置
	 */
	public static class StatusBarHelper {
		public void setTranslucent(Activity activity) {
			// FLAG_TRANSLUCENT_STATUS exists from API 19; on older systems the call does nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}
	}
}
