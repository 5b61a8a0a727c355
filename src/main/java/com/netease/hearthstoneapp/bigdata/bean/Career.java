/*
 * Pairs a name with an icon string through plain accessors. The setters store values unchecked,
 * and both fields stay null until set.
 */
package com.netease.hearthstoneapp.bigdata.bean;

import java.io.Serializable;

/**
 * 生涯标签（Gson）
 */
public class Career implements Serializable {
    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
