// Stand-in for the Yixin share SDK's bitmap helper: a = bitmap to PNG bytes (recycling it if asked).
package im.yixin.sdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class b_2 {
	public static byte[] a(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) bmp.recycle();
		return out.toByteArray();
	}
}
