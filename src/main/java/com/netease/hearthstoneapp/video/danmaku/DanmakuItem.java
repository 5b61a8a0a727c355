/*
 * Plain holder for one danmaku entry's three strings, which all start empty rather than null.
 * getSender returns the value set by setContent, and getContent returns the value set by
 * setSender.
 */
package com.netease.hearthstoneapp.video.danmaku;

public class DanmakuItem {
    private String sender = "";
    private String content = "";
    private String nickname = "";

    public String getSender() {
        return content;
    }

    public String getContent() {
        return sender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setContent(String paramString) {
        content = paramString;
    }

    public void setSender(String paramString) {
        sender = paramString;
    }

    public void setNickname(String paramString) {
        nickname = paramString;
    }
}
