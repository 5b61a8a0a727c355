/*
 * Holds one announcement's description text and image string through plain getters and setters.
 * The setters store values without checks, and a field that is never set stays null.
 */
package com.netease.hearthstoneapp.bigdata.bean;

import java.io.Serializable;

/**
 * 公告（Gson）
 */
public class Announcement implements Serializable {
    private String description;
    private String img;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
