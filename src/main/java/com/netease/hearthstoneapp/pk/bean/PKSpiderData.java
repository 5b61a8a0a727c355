/*
 * Holds one axis of a spider chart: its name, one float value per side and an int patch, filled by
 * Gson by field name.
 */
package com.netease.hearthstoneapp.pk.bean;

import java.io.Serializable;

/**
 * 蜘蛛图分项：双方数值（Gson）
 */
public class PKSpiderData implements Serializable {
    private String name;
    private float value1;
    private float value2;
    /**
     * Numbers missing from the JSON stay at 0 and 0.0.
     */
    private int patch;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getValue1() {
        return value1;
    }

    public void setValue1(float value1) {
        this.value1 = value1;
    }

    public float getValue2() {
        return value2;
    }

    public void setValue2(float value2) {
        this.value2 = value2;
    }

    public int getPatch() {
        return patch;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }
}
