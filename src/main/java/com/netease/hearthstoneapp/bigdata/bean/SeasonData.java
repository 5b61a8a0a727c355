/*
 * Groups a title string with a body list of SeasonDataList entries, each a card name, type and
 * value; both fields stay null until set.
 */
package com.netease.hearthstoneapp.bigdata.bean;

import java.util.List;

/**
 * class for season data
 */

public class SeasonData {
    private List<SeasonDataList> body;
    private String title;

    public List<SeasonDataList> getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(List<SeasonDataList> body) {
        this.body = body;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
