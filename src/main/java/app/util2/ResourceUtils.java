/*
 * Looks up a string resource and passes format arguments only when some are given, so a null or
 * empty argument array returns the raw text unformatted.
 */
package app.util2;

import android.content.Context;

/**
 * 取字符串资源，带参数时按格式填入。
 */
public class ResourceUtils {

    public static String getString(Context context, int resId, Object... formatArgs) {
        if (formatArgs == null || formatArgs.length == 0) {
            return context.getResources().getString(resId);
        }
        return context.getResources().getString(resId, formatArgs);
    }
}
