/*
 * Checks runtime permissions against a held Activity and asks for them when any are missing.
 * checkAndRequest combines hasPermissions and requestPermissions. The user's answer arrives later
 * in that Activity's permission-result callback under the same requestCode.
 */
package app.util2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean checkAndRequest(@IntRange(from = 0) int requestCode, final String... permissions) {
        // Below API 23 permissions are granted at install, so true is returned without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(permissions)) {
                // All the passed permissions are requested again, not only the missing ones, and
                // false tells the caller to wait for the callback.
                requestPermissions(requestCode, permissions);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true for an empty list and stops at the first permission that is not granted.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
