/*
 * Serializable campaign entry holding its id, title, icon, url and tag as strings. All fields
 * start null and are read and written only through plain accessors.
 */
package com.netease.hearthstoneapp.event.bean;

import java.io.Serializable;

/**
 * 活动（Gson Events.campaign）
 */
public class EventEntity implements Serializable {
    /**
     * Kept as a String, so ids are compared as text rather than as numbers.
     */
    private String id;
    private String title;
    private String icon;
    private String url;
    private String tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
