/*
 * Carries one event list entry as Gson-filled fields whose names follow the server's JSON keys,
 * snake_case ones included, so renaming a field breaks parsing. Everything stays as raw text
 * except gameMode and the two flags. The only logic is isNew, which parses time_start on every
 * call and compares it with the device clock, so its answer changes as time passes and depends on
 * the device time being right.
 */
package com.netease.hearthstoneapp.match.bean;

import java.io.Serializable;

/**
 * 赛事列表项；time_start / time_end 为毫秒时间戳文本。
 */
public class MatchList implements Serializable {
    private String id;
    private String name;
    private String type;
    private String product;
    private String state;
    private String state_name;
    /**
     * Kept as text; isNew parses it with Long.parseLong, so a null, empty or non-numeric value
     * makes isNew return false rather than throw.
     */
    private String time_start;
    private String time_end;
    private String cover_Img_url;
    private int gameMode;
    private boolean baconEvent;
    private boolean pause;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getCover_Img_url() {
        return cover_Img_url;
    }

    public void setCover_Img_url(String cover_Img_url) {
        this.cover_Img_url = cover_Img_url;
    }

    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isBaconEvent() {
        return baconEvent;
    }

    public void setBaconEvent(boolean baconEvent) {
        this.baconEvent = baconEvent;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    /**
     * 新赛事：开始时间在最近 7 天内（含尚未开始的）
     */
    public boolean isNew() {
        try {
            long start = Long.parseLong(time_start);
            // The window is 7L * 24 * 60 * 60 * 1000 = 604,800,000 ms, computed in long. A start 3
            // days ago gives 259,200,000, below the window, so true; a start in the future gives a
            // negative difference and is also true; one 8 days ago gives 691,200,000 and false.
            return System.currentTimeMillis() - start < 7L * 24 * 60 * 60 * 1000;
        } catch (Exception e) {
            return false;
        }
    }
}
