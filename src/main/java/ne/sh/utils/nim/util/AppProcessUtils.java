/*
 * Finds this process's name by matching its pid against ActivityManager's running-process list;
 * null when the service or list is missing or no entry matches.
 */
package ne.sh.utils.nim.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppProcessUtils {

    /**
     * 当前进程名，找不到返回 null
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
