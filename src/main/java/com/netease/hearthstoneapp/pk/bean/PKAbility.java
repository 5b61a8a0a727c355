/*
 * Carries one ability item of a PK comparison as Gson-filled fields named after the JSON keys:
 * name and description text, an icon, two description image values and a result score.
 */
package com.netease.hearthstoneapp.pk.bean;

import java.io.Serializable;

/**
 * PK 能力项；result 2..-2 为胜负程度（Gson）
 */
public class PKAbility implements Serializable {
    private String name;
    private String desc;
    private String icon;
    private String desc_imgv1;
    private String desc_imgv2;
    /**
     * A primitive int, so a reply without result reads as 0, and nothing else shows that the key
     * was missing.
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

    public String getDesc_imgv1() {
        return desc_imgv1;
    }

    public void setDesc_imgv1(String desc_imgv1) {
        this.desc_imgv1 = desc_imgv1;
    }

    public String getDesc_imgv2() {
        return desc_imgv2;
    }

    public void setDesc_imgv2(String desc_imgv2) {
        this.desc_imgv2 = desc_imgv2;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
