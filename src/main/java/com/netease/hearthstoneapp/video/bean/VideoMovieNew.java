/*
 * Serializable bean for one video item: identifiers, title, description, keywords and label text,
 * publishing data, a hot count, a top index, a selection flag and up to three video URLs. It has
 * no logic beyond getters and setters, so any field never set stays null, zero or false.
 * Subclasses such as VideoLive extend it and may override the title accessors. Two of the URL
 * fields are reached through accessors whose names differ from the field names, as noted at those
 * accessors.
 */
package com.netease.hearthstoneapp.video.bean;

import java.io.Serializable;

/***
 * 电影
 *
 */
public class VideoMovieNew implements Serializable {
    private String articleId;
    private String columnAlias;
    private String description;
    private String highVideoUrl;
    private int hot;
    private String id;
    /**
     * A local flag that starts false and changes only through setChecked; because it is not
     * transient, it is serialized along with the data fields.
     */
    private boolean isChecked = false;
    private String keywords;
    private String label;
    private String publishTime;
    private String publisher;
    private String shareUrl;
    private String source;
    private String superVideoUrl;
    private String thumbnailUrl;
    private String title;
    private int topIndex;
    private String type;
    private String videoLength;
    private String videoType;
    private String videoUrl;

    public String getArticleId() {
        return this.articleId;
    }

    public String getColumnAlias() {
        return this.columnAlias;
    }

    public String getDescription() {
        return this.description;
    }

    public int getHot() {
        return this.hot;
    }

    public String getId() {
        return this.id;
    }

    public String getKeywords() {
        return this.keywords;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPublishTime() {
        return this.publishTime;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getSource() {
        return this.source;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTopIndex() {
        return this.topIndex;
    }

    public String getType() {
        return this.type;
    }

    public String getVideoLength() {
        return this.videoLength;
    }

    public String getVideoType() {
        return this.videoType;
    }

    /**
     * The plain URL is separate from the two quality fields below and is never filled from them.
     */
    public String getVideoUrl() {
        return this.videoUrl;
    }

    /**
     * The high accessor returns superVideoUrl, not highVideoUrl; setVideoUrl_high and
     * getVideoUrl_high are the only way to write or read that field.
     */
    public String getVideoUrl_high() {
        return this.superVideoUrl;
    }

    /**
     * The middle accessor maps to highVideoUrl, so a value set with setVideoUrl_middle comes back
     * here and never through getVideoUrl_high.
     */
    public String getVideoUrl_middle() {
        return this.highVideoUrl;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopIndex(int topIndex) {
        this.topIndex = topIndex;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoUrl_high(String superVideoUrl) {
        this.superVideoUrl = superVideoUrl;
    }

    public void setVideoUrl_middle(String highVideoUrl) {
        this.highVideoUrl = highVideoUrl;
    }
}
