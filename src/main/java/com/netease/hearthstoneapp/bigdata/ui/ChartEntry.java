/*
 * Mutable name/value pair that can be built in one constructor call or created empty and filled in
 * later through its setters.
 */
package com.netease.hearthstoneapp.bigdata.ui;

public class ChartEntry {
    private String name;
    private float value;

    public ChartEntry(String name, float value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public ChartEntry() {}
}
