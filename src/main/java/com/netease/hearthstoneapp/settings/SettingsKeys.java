/*
 * Holds the preference keys and shared flags used by the settings code.
 */
package com.netease.hearthstoneapp.settings;

/**
 * 应用设置相关常量
 */
public class SettingsKeys {

    /**
     * flag_board 开关的存储键
     */
    public static final String boardFlagKey = "flag_board";

    /**
     * Mutable static flags shared across the app; each starts false.
     */
    public static boolean flagOne;
    public static boolean flagTwo;
    public static boolean flagThree;

    /**
     * 系统消息推送开关
     */
    public static String sysMsgNotificationKey = "sysMsgNoficationONOFF";

    /**
     * 私聊消息推送开关
     */
    public static String instantMsgNotificationKey = "instantMsgNoficationONOFF";

}
