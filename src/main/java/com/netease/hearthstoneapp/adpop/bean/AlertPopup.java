/*
 * Carries popup settings as raw strings, including availability and version, with no parsing or
 * checks of its own.
 */
package com.netease.hearthstoneapp.adpop.bean;

/**
 * 弹窗配置：JSON 键 alert-url、alert-redirect、alert-version、available
 */
public class AlertPopup {
    public String alert_url;
    public String alert_redirect;
    public String alert_version;
    public String available;
}
