/*
 * Serializable card record holding an image, a tile value and a golden flag; the flag is false
 * when not set.
 */
package com.netease.hearthstoneapp.match.bean;

import java.io.Serializable;

/**
 * 英雄/随从卡牌（Gson）
 */
public class Card implements Serializable {
    private String image;
    private String tile;
    private boolean golden;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTile() {
        return tile;
    }

    public void setTile(String tile) {
        this.tile = tile;
    }

    public boolean isGolden() {
        return golden;
    }

    public void setGolden(boolean golden) {
        this.golden = golden;
    }
}
