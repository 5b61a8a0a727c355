/*
 * Carries one achievement item of a PK comparison, with name, description, icon and illustration
 * strings and a result score, filled by Gson by field name.
 */
package com.netease.hearthstoneapp.pk.bean;

import java.io.Serializable;

/**
 * PK 成就项；result 2..-2 为胜负程度（Gson）
 */
public class PKAchievement implements Serializable {
    private String name;
    private String desc;
    private String icon;
    private String illustration;
    /**
     * A missing result stays at the int default 0.
     */
    private int result;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIllustration() {
        return illustration;
    }

    public void setIllustration(String illustration) {
        this.illustration = illustration;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
