/*
 * Static holder for the application context; init must run first, or getContext returns null.
 */
package app.core.common;

import android.content.Context;

/**
 * 保存应用的 Context，供没有 Context 可用的地方取用
 */
public class AppContextProvider {

    private static Context context;

    public static void init(Context context) {
        AppContextProvider.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
