/*
 * Describes one achievement as a mutable Serializable bean whose sub_achievements list holds
 * further Achievement objects, so entries can nest to any depth. Getters return the stored
 * references, and setters store the given ones without copying, checking or defaulting. An unset
 * String or list field reads null and an unset int reads 0.
 */
package com.netease.hearthstoneapp.bigdata.bean;

import java.io.Serializable;
import java.util.List;

/**
 * class for achievement
 */

public class Achievement implements Serializable{
    private int ac;
    private String desc;
    private int disOrder;
    private String fa;
    private String icon;
    private int id;
    private String illustration;
    private String la;
    private String name;
    private int num;
    /**
     * The boolean field has an is prefix while its accessors are isShowStatus and setShowStatus,
     * so bean-style tools see a property called showStatus.
     */
    private boolean isShowStatus;
    private String subIcon;
    /**
     * Each child is itself an Achievement and may carry its own sub_achievements. Code that walks
     * the tree must handle a null list at any level. The list is stored by reference, and nothing
     * here stops an entry from appearing inside its own subtree.
     */
    private List<Achievement> sub_achievements;
    private int t;
    private int type;

    public int getAc() {
        return ac;
    }

    public String getDesc() {
        return desc;
    }

    public int getDisOrder() {
        return disOrder;
    }

    public String getFa() {
        return fa;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getIllustration() {
        return illustration;
    }

    public String getLa() {
        return la;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public String getSubIcon() {
        return subIcon;
    }

    public List<Achievement> getSub_achievements() {
        return sub_achievements;
    }

    public int getT() {
        return t;
    }

    public int getType() {
        return type;
    }

    public boolean isShowStatus() {
        return isShowStatus;
    }

    public void setAc(int ac) {
        this.ac = ac;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDisOrder(int disOrder) {
        this.disOrder = disOrder;
    }

    public void setFa(String fa) {
        this.fa = fa;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIllustration(String illustration) {
        this.illustration = illustration;
    }

    public void setLa(String la) {
        this.la = la;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setShowStatus(boolean showStatus) {
        isShowStatus = showStatus;
    }

    public void setSubIcon(String subIcon) {
        this.subIcon = subIcon;
    }

    public void setSub_achievements(List<Achievement> sub_achievements) {
        this.sub_achievements = sub_achievements;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setType(int type) {
        this.type = type;
    }
}
