/*
 * Packs a photo list and two flags into a new Intent and reads the list back. getPhotos relies on
 * the extra being a Serializable list, as makeData stores with an ArrayList, and gives null when
 * it is absent.
 */
package ne.sh.pickimagelibrary.media.picker.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择结果：选中的图片列表放在 Intent 的 photo_list 里。
 */
public class PhotoPickerResult {
	public static final String EXTRA_PHOTO_LIST = "photo_list";

	public static Intent makeData(ArrayList<PhotoInfo> photos, boolean fromLocal, boolean isOriginal) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PHOTO_LIST, photos);
		intent.putExtra("from_local", fromLocal);
		intent.putExtra("is_original", isOriginal);
		return intent;
	}

	@SuppressWarnings("unchecked")
	public static List<PhotoInfo> getPhotos(Intent data) {
		return (List<PhotoInfo>) data.getSerializableExtra(EXTRA_PHOTO_LIST);
	}
}
