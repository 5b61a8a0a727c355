/*
 * Helpers that wrap bitmaps in BitmapDrawable and pull bitmaps back out of drawables. toBitmap
 * returns a bitmap only for a BitmapDrawable and null for any other drawable or for null, and both
 * resource getters build on it.
 */
package app.chat.emoji;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

	public static final Drawable newEmptyDrawable() {
		return new BitmapDrawable();
	}

	public static final Drawable createDrawable(Resources res, Bitmap bitmap) {

		return new BitmapDrawable(res, bitmap);
	}

	public static final Drawable createDrawable(Bitmap bitmap) {

		return new BitmapDrawable(bitmap);
	}

	public static final boolean isBitmapDrawable(Drawable drawable) {
		if (drawable == null) {
			return false;
		}
		if (drawable instanceof BitmapDrawable) {
			return true;
		}

		return false;
	}

	public static final Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		return null;
	}

	/**
	 * Returns null when the resource is not a bitmap drawable.
	 */
	public static final Bitmap getBitmap2(Resources res, int resId) {

		Drawable drawable = res.getDrawable(resId);
		Bitmap bitmap = toBitmap(drawable);

		return bitmap;
	}

	/**
	 * The resource must be a bitmap drawable, because the result of toBitmap is copied straight
	 * away; the copy is immutable and in RGB_565, which keeps no alpha channel.
	 */
	public static final Bitmap getBitmapRgb565(Resources res, int resId) {

		Drawable drawable = res.getDrawable(resId);
		Bitmap bitmap = toBitmap(drawable);
		bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
		return bitmap;
	}
}
