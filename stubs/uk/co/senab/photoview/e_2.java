// Stand-in for the PhotoView library's attacher (obfuscated name; PhotoViewAttacher is the same
// class under its plain name): makes an ImageView zoomable. The image is fitted to the view
// (N = update), pinch and double tap zoom (1x..3x), a drag moves a zoomed image; a single tap calls
// f_2.a with the tap's place on the photo (0..1) or f_2.b when it falls outside the photo.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class e_2 implements View.OnTouchListener {
	/** The tap listener (OnPhotoTapListener): a = tap on the photo, b = tap outside it. */
	public interface f_2 {
		void a(View view, float x, float y);

		void b();
	}

	private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;
	private final ImageView view;
	private final Matrix base = new Matrix(), zoom = new Matrix(), shown = new Matrix();
	private final GestureDetector taps;
	private final ScaleGestureDetector pinch;
	private f_2 tapListener;

	public e_2(ImageView imageView) {
		view = imageView;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setOnTouchListener(this);
		taps = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) { return true; }

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles only between 2x and 1x in this stub, unlike the PhotoView
				// library, which steps through its minimum, medium (1.75 by default) and maximum
				// scales.
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				zoomBy(target / getScale(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() <= MIN_SCALE) return false;
				// A drag moves the zoomed image with no limit in this stub, whereas the library
				// keeps the image's edges from pulling inside the view, and flings are not handled
				// here at all.
				zoom.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
		pinch = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(f_2 listener) { tapListener = listener; }

	/** Refits the image to the view (after the image or the view's size changed) and resets the zoom. */
	public void N() {
		Drawable d = view.getDrawable();
		int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
		base.reset();
		zoom.reset();
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h),
					Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	public float getScale() {
		float[] v = new float[9];
		zoom.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/** Where the photo is shown in the view, or null without an image. */
	public RectF getDisplayRect() {
		Drawable d = view.getDrawable();
		if (d == null) return null;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		shown.mapRect(r);
		r.offset(view.getPaddingLeft(), view.getPaddingTop());
		return r;
	}

	void tap(float x, float y) {
		if (tapListener == null) return;
		RectF r = getDisplayRect();
		if (r != null && r.width() > 0 && r.height() > 0 && r.contains(x, y)) {
			tapListener.a(view, (x - r.left) / r.width(), (y - r.top) / r.height());
		} else {
			tapListener.b();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		pinch.onTouchEvent(event);
		taps.onTouchEvent(event);
		return true;
	}

	private void zoomBy(float factor, float fx, float fy) {
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
		zoom.postScale(target / getScale(), target / getScale(), fx, fy);
		if (target == MIN_SCALE) zoom.reset();
		apply();
	}

	private void apply() {
		shown.set(base);
		shown.postConcat(zoom);
		view.setImageMatrix(shown);
	}
}
