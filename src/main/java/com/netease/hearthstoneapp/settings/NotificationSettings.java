/*
 * Reads and writes the two notification switches as strings in PrefStore. A switch counts as on
 * when its value is "true" or "-1".
 */
package com.netease.hearthstoneapp.settings;

import app.util2.PrefStore;

public class NotificationSettings {
    public static boolean isInstantMsgNotificationOn() {
        return "true".equals(PrefStore.getString(SettingsKeys.instantMsgNotificationKey)) || "-1".equals(PrefStore.getString(SettingsKeys.instantMsgNotificationKey));
    }

    public static boolean isSysMsgNotificationOn() {
        return "true".equals(PrefStore.getString(SettingsKeys.sysMsgNotificationKey)) || "-1".equals(PrefStore.getString(SettingsKeys.sysMsgNotificationKey));
    }

    public static void setInstantMsgNotificationOn(boolean onOff) {
        // Stores "true" or "false"; for example, false makes the matching getter return false.
        PrefStore.putString(SettingsKeys.instantMsgNotificationKey, onOff + "");
    }

    public static void setSysMsgNotificationOn(boolean onOff) {
        PrefStore.putString(SettingsKeys.sysMsgNotificationKey, onOff + "");
    }
}
