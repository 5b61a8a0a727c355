// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.NimCore;
import com.netease.nimlib.sdk.auth.LoginInfo;

/** Entry point of the IM client; every call goes to the one in-process service. */
public final class NIMClient {
    private NIMClient() {
    }

    /** A non-null LoginInfo logs in again with the stored account and token, as at the last run. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimCore.get().init(context, info, options);
    }

    /** Never null; the same long-lived service object for each call. */
    public static <T> T getService(Class<T> clazz) {
        return NimCore.get().service(clazz);
    }

    public static StatusCode getStatus() {
        return NimCore.get().getStatus();
    }

    public static void toggleNotification(boolean on) {
        NimCore.get().toggleNotification(on);
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        NimCore.get().setNotificationConfig(config);
    }
}
