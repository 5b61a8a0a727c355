// Stand-in for the PhotoView library's attacher under its plain name (see e_2, the same class under
// its obfuscated name); OnPhotoTapListener is its tap listener under the plain names.
package uk.co.senab.photoview;

import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher extends e_2 {
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);

		void onOutsidePhotoTap();
	}

	public PhotoViewAttacher(ImageView imageView) { super(imageView); }

	public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
		setOnPhotoTapListener(listener == null ? null : new f_2() {
			public void a(View view, float x, float y) { listener.onPhotoTap(view, x, y); }

			public void b() { listener.onOutsidePhotoTap(); }
		});
	}
}
