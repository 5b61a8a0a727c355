/*
 * Data holder for a live stream entry that adds to the video item bean: stream URLs at three
 * resolutions, a barrage URL, a chatroom id, platform and status text, a click count and a set of
 * up_* fields. Every member is a plain getter or setter with no checks, so each value is whatever
 * the caller or deserializer puts in. getTitle and setTitle are overridden so that both use the
 * title field declared here.
 */
package com.netease.hearthstoneapp.video.bean;

import java.io.Serializable;

public class VideoLive extends VideoMovieNew implements Serializable {
    private String barrage_url;
    private String im_chatroom_id;
    private String livetv_1080p_url;
    private String livetv_480p_url;
    private String livetv_720p_url;
    private String livetv_icon_url;
    private String livetv_period;
    /**
     * platform and status start as empty strings rather than null, so reading them before any
     * setter runs yields an empty string; the other String fields start as null.
     */
    private String platform = "";
    private String platform_desc;
    private String status = "";
    private String title;
    /**
     * Held as a double, although setClick only accepts a long; a value set as 1234 reads back as
     * 1234.0.
     */
    private double click = 0;
    private String up;
    private String up_desc;
    private String up_icon;
    private String up_order;
    private String up_platform_id;
    private String up_tag;

    public String getBarrage_url() {
        return barrage_url;
    }

    public double getClick() {
        return click;
    }

    public String getIm_chatroom_id() {
        return im_chatroom_id;
    }

    public String getLivetv_1080p_url() {
        return livetv_1080p_url;
    }

    public String getLivetv_480p_url() {
        return livetv_480p_url;
    }

    public String getLivetv_720p_url() {
        return livetv_720p_url;
    }

    public String getLivetv_icon_url() {
        return livetv_icon_url;
    }

    public String getLivetv_period() {
        return livetv_period;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatform_desc() {
        return platform_desc;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Reads the title field declared in this class. Because setTitle is overridden too, both
     * accessors stay on this field, and the inherited title field stays null for a VideoLive.
     */
    @Override
    public String getTitle() {
        return title;
    }

    public String getUp() {
        return up;
    }

    public String getUp_desc() {
        return up_desc;
    }

    public String getUp_icon() {
        return up_icon;
    }

    public String getUp_order() {
        return up_order;
    }

    public String getUp_platform_id() {
        return up_platform_id;
    }

    public String getUp_tag() {
        return up_tag;
    }

    public void setBarrage_url(String barrage_url) {
        this.barrage_url = barrage_url;
    }

    /**
     * Widens the long to a double; above 2^53 precision is lost, for example 9007199254740993 is
     * stored as 9007199254740992.
     */
    public void setClick(long click) {
        this.click = (double) click;
    }

    public void setIm_chatroom_id(String im_chatroom_id) {
        this.im_chatroom_id = im_chatroom_id;
    }

    public void setLivetv_1080p_url(String livetv_1080p_url) {
        this.livetv_1080p_url = livetv_1080p_url;
    }

    public void setLivetv_480p_url(String livetv_480p_url) {
        this.livetv_480p_url = livetv_480p_url;
    }

    public void setLivetv_720p_url(String livetv_720p_url) {
        this.livetv_720p_url = livetv_720p_url;
    }

    public void setLivetv_icon_url(String livetv_icon_url) {
        this.livetv_icon_url = livetv_icon_url;
    }

    public void setLivetv_period(String livetv_period) {
        this.livetv_period = livetv_period;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatform_desc(String platform_desc) {
        this.platform_desc = platform_desc;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public void setUp_desc(String up_desc) {
        this.up_desc = up_desc;
    }

    public void setUp_icon(String up_icon) {
        this.up_icon = up_icon;
    }

    public void setUp_order(String up_order) {
        this.up_order = up_order;
    }

    public void setUp_platform_id(String up_platform_id) {
        this.up_platform_id = up_platform_id;
    }

    public void setUp_tag(String up_tag) {
        this.up_tag = up_tag;
    }
}
