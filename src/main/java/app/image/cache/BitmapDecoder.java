/*
 * Decodes an image file into a Bitmap in two passes over the file: the first reads only the
 * dimensions, the second decodes pixels at a power-of-two sample size chosen from them.
 */
package app.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

public class BitmapDecoder {

	public static Bitmap decodeSampled(File f) {
		return decodeFile(f, true);
	}

	public static Bitmap decodeFile(File f, boolean scale) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(fis, null, o);
			} finally {
				fis.close();
			}
			int scaleFactor = 1;
			if (scale) {
				// Find the correct scale value. It should be the power of 2.
				final int REQUIRED_SIZE = 70;
				int width_tmp = o.outWidth, height_tmp = o.outHeight;

				// Halving continues while both halved sides stay at least 70; e.g. 1000x600 halves
				// to 500x300, 250x150 and 125x75, so the factor is 8, and one more halving would
				// give 62 wide and stop.
				while (true) {
					if (width_tmp / 2 < REQUIRED_SIZE
							|| height_tmp / 2 < REQUIRED_SIZE)
						break;
					width_tmp /= 2;
					height_tmp /= 2;
					scaleFactor *= 2;
				}
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scaleFactor;
			fis = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(fis, null, o2);
			} finally {
				fis.close();
			}
		} catch (Throwable e) {
			Log.e("AsyncImageGetterLibrary",
					String.format("Unable to getBitmapFromFile: %s",
							e.getMessage()));
		}
		return b;
	}
}
