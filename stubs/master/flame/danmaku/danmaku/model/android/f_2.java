// Stand-in for the danmaku library's drawing cache holder: a = the canvas to draw the item on
// (over a bitmap of the item's size); h = split for hardware drawing (sizes kept).
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class f_2 {
	public Canvas a;
	public Bitmap bitmap;
	public int width, height, splitWidth, splitHeight;

	void build(int w, int h, int density) {
		if (bitmap != null && (width != w || height != h)) bitmap.recycle();
		// A kept bitmap comes back with its old pixels here, whereas the library's cache holder
		// erases it to transparent before reusing it.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
			bitmap.setDensity(density);
			a = new Canvas(bitmap);
		}
		width = w;
		height = h;
	}

	public void h(int displayWidth, int displayHeight, int maxWidth, int maxHeight) {
		splitWidth = Math.min(displayWidth, maxWidth);
		splitHeight = Math.min(displayHeight, maxHeight);
	}
}
