// Stand-in for the PhotoView library's zoomable ImageView: the work is done by its attacher
// (PhotoViewAttacher / e_2). performClick() counts as a single tap on the view's centre.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private PhotoViewAttacher attacher;

	public PhotoView(Context context) { this(context, null); }

	public PhotoView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) { attacher.setOnPhotoTapListener(listener); }

	public void setOnPhotoTapListener(e_2.f_2 listener) { attacher.setOnPhotoTapListener(listener); }

	public e_2 getIPhotoViewImplementation() { return attacher; }

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) attacher.N();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		attacher.N();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		attacher.tap(getWidth() / 2f, getHeight() / 2f);
		// Always true in this stub, whereas the library's PhotoView keeps View.performClick, which
		// returns true only when an OnClickListener was called.
		return true;
	}
}
