/*
 * Checks whether this package holds a given permission. isPermissionDenied asks
 * PackageManager.checkPermission about this app's package. hasPermission reads the package's
 * requested permissions, then returns checkSelfPermission's result on API 23 and above, and true
 * on older versions.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {


    public static boolean isPermissionDenied(Context ctx, String permission) {
        PackageManager pm = ctx.getPackageManager();
        int hasPerm = pm.checkPermission(
                permission,
                ctx.getPackageName());
        // Any result other than PERMISSION_GRANTED counts as denied.
        return !(hasPerm == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * 是否具有某个权限
     *
     * @param context
     * @param permission 权限名
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            for (int i = 0; i < requestedPermissions.length; i++) {
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Before API 23, permissions are granted at install time, so there is no runtime state to
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
}
