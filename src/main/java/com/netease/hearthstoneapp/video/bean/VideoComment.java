/*
 * Holds one video comment as three strings (author id, text and time), filled by Gson by field
 * name.
 */
package com.netease.hearthstoneapp.video.bean;

/**
 * 视频评论；time 为秒级时间戳文本
 */
public class VideoComment {
    private String uid;
    private String content;
    /**
     * Convert to milliseconds before passing it to millisecond code such as
     * MessageActions.formatRelativeTime, e.g. "1500000000" becomes 1,500,000,000,000 ms.
     */
    private String time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
