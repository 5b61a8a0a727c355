/*
 * Pairs a columns string with a name for a match record title; both start null and are read back
 * exactly as set, with no parsing of columns.
 */
package com.netease.hearthstoneapp.match.bean;

/**
 * 对战记录标题的信息
 */

public class MatchTitleType {

    private String columns;
    private String name;

    public String getColumns() {
        return columns;
    }

    public String getName() {
        return name;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public void setName(String name) {
        this.name = name;
    }
}
