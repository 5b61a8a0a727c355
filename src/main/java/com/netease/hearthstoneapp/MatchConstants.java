/*
 * Holds the user agreement and privacy page URLs as non-final statics under appWebUrl, so startup
 * code can overwrite them.
 */
package com.netease.hearthstoneapp;

import app.config.ServerUrls;

/**
 * 用户协议与隐私政策页面地址。启动时按服务端的 EULA 配置更新（LauncherActivity、ServiceContractActivity）。
 */
public class MatchConstants {

    public static String EULA_URL = ServerUrls.appWebUrl + "/touch/eula";
    public static String LEGAL_URL = ServerUrls.appWebUrl + "/touch/privacy";
}
