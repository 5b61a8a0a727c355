package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.start.AppRun;

/** The image loader that MainApplication sets up shows a local picture with the app's display options. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Test
	public void showsALocalFileInAnImageView() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getCacheDir(), "picture.png");
		Bitmap bitmap = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ImageView view = new ImageView(context);
		ImageLoader.getManager().displayImage("file://" + file.getAbsolutePath(), view, ImageLoader.getPlainOptionsCached());
		// The loop polls up to 100 settle(20) rounds and stops as soon as a drawable is set. The
		// width check of 12 then shows that the decoded file itself was set, not some other
		// bitmap.
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			AppRun.settle(20);
		}

		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		assertEquals(12, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
