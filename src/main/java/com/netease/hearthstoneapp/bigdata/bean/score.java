/*
 * Pairs a name with an int num through plain accessors. Until they are set, num reads 0 and name
 * reads null.
 */
package com.netease.hearthstoneapp.bigdata.bean;

import java.io.Serializable;

/**
 * 雷达图分项（Gson）
 */
public class score implements Serializable {
    private String name;
    private int num;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
