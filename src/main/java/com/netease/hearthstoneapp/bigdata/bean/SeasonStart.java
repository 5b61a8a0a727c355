/*
 * Pairs a name with a double value through plain accessors. An unset value reads 0.0, an unset
 * name reads null, and the setters accept any input.
 */
package com.netease.hearthstoneapp.bigdata.bean;

import java.io.Serializable;

/**
 * 赛季数据分项
 */
public class SeasonStart implements Serializable {
    private String name;
    private double value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
