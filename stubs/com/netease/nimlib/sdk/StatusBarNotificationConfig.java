// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk;

/** How an incoming message is shown in the status bar. */
public class StatusBarNotificationConfig {
    /** Activity opened when the notification is tapped. */
    public Class notificationEntrance;
    public int notificationSmallIconId;
    /** Sound uri; null plays the default sound. */
    public String notificationSound;
}
