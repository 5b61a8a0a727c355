/*
 * Carries a single name string through one getter and setter; it stays null until set.
 */
package com.netease.hearthstoneapp.bigdata.bean;

import java.io.Serializable;

/**
 * 版本条目（Gson）
 */
public class Patch implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
