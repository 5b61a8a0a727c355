/*
 * Holds one labelled note of an event as two plain strings, a label and its content, filled by
 * Gson by field name and Serializable, so it can travel in an Intent or Bundle.
 */
package com.netease.hearthstoneapp.match.bean;

import java.io.Serializable;

/**
 * 赛事说明条目（Gson）
 */
public class EventNotes implements Serializable {
    private String label;
    private String content;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
