/*
 * Holds one player of a match record as three strings, an id, a display name and an avatar value,
 * filled by Gson by field name; it is not Serializable, so it cannot go into an Intent as it
 * stands.
 */
package com.netease.hearthstoneapp.match.bean;

/**
 * 战棋对局选手（Gson）
 */
public class ZhanQiPlayer {
    private String playerId;
    private String name;
    private String avatar;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
