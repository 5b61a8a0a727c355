package app.util2;

import android.content.Context;

import ne.sh.utils.nim.util.AppProcessUtils;

public class ProcessChecker {

    public ProcessChecker() {
    }

    /**
     * 判断  程序是否是 主进程
     *
     * @param context
     * @return true 是 主进程
     */
    public boolean isMainProcess(Context context) {
        // Only the default process carries the package name; processes like "pkg:remote" give
        // false.
        return context.getPackageName().equals(AppProcessUtils.getProcessName(context));
    }
}
