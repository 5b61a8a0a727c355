/*
 * Holds one counted item: a name, an icon string, an int num and an int patch, each with a plain
 * getter and setter. The setters do no checks. Both ints default to 0, so a patch that is never
 * set is not above zero and shows no marker.
 */
package com.netease.hearthstoneapp.bigdata.bean;

import java.io.Serializable;

/**
 * 统计项；patch > 0 时显示新版本标记（Gson）
 */
public class Statistic implements Serializable {
    private String name;
    private String icon;
    private int num;
    private int patch;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPatch() {
        return patch;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }
}
