/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur on API 17 and above. On success it
 * returns a new mutable copy and recycles the source through BitmapUtil.recycle. Below API 17, for
 * null input, or on any exception, the source bitmap is returned unchanged and not recycled. After
 * a successful call, the caller must use only the returned bitmap.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtils {
    public static Bitmap blurBitmap(Context context, Bitmap sourceBitmap, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (sourceBitmap == null) {
                return sourceBitmap;
            }
            try {
                Bitmap inputBitmap = sourceBitmap;
                // The output copy is made before any processing because the input bitmap is
                // recycled at the end.
                Bitmap outputBitmap = inputBitmap.copy(inputBitmap.getConfig(), true);
                RenderScript rs = RenderScript.create(context);

                Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

                //Intrinsic Gausian blur filter
                ScriptIntrinsicBlur mScriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                // ScriptIntrinsicBlur accepts radii above 0 and up to 25. Any other value throws,
                // and the catch then returns the untouched source.
                mScriptIntrinsicBlur.setRadius(radius);
                mScriptIntrinsicBlur.setInput(tmpIn);
                mScriptIntrinsicBlur.forEach(tmpOut);
                tmpOut.copyTo(outputBitmap);
                // The context is destroyed and the input recycled only after the result has been
                // copied into outputBitmap.
                rs.destroy();
                BitmapUtil.recycle(inputBitmap);
                return outputBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return sourceBitmap;
            }
        }
        return sourceBitmap;
    }


}
