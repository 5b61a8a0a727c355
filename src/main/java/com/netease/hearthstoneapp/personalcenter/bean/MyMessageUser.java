/*
 * Holds the author of a comment (an id, a name and an icon number), filled by Gson or, for local
 * comments, by MessageActions.buildMessage.
 */
package com.netease.hearthstoneapp.personalcenter.bean;

import java.io.Serializable;

/**
 * 留言的用户（Gson）；icon 为头像编号
 */
public class MyMessageUser implements Serializable {
    private String uid;
    private String name;
    /**
     * An int, unlike the profile's text icon: buildMessage converts it with parseIcon, falling
     * back to 500, and leaves 0 when no profile is loaded.
     */
    private int icon;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
