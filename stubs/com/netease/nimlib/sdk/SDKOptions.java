// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk;

/** Start-up options of the IM service. */
public class SDKOptions {
    /** When set, messages that arrive outside the open chat are shown in the status bar. */
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
