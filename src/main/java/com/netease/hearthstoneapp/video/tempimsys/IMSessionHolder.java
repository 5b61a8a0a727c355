/*
 * Process-wide static slot for the current temporary IM account and its release delay.
 */
package com.netease.hearthstoneapp.video.tempimsys;

public class IMSessionHolder {
    public static IMBean currentBean; // 当前持有的临时 IM 账号
    /**
     * Milliseconds scheduleRelease waits before returning the account, here one minute.
     */
    public static int releaseDelayMs = 60000;
}
