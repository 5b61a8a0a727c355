/*
 * Plain data bean for a comparison between two users. Fields ending in 1 and 2 hold paired values
 * such as uids, icons and ability and achievement strings, one for each user. Three lists hold
 * PKAchievement, PKAbility and PKSpiderData entries. There is no logic or validation, and every
 * field stays null until its setter is called.
 */
package com.netease.hearthstoneapp.pk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implementing Serializable lets an instance go through Java serialization, but that succeeds only
 * if every element held in its lists is serializable too.
 */
public class PKData implements Serializable{
    String ability1;
    String ability2;
    String achieve1;
    String achieve2;
    /**
     * Filled through setAchievement; getAchievement returns this same list object.
     */
    ArrayList<PKAchievement> achievement;
    String btg1;
    String btg2;
    /**
     * Holds PKAbility entries even though the field is named gamewin.
     */
    ArrayList<PKAbility> gamewin;
    String icon1;
    String icon2;
    String msg;
    String sc;
    ArrayList<PKSpiderData> score;
    String uid1;
    String uid2;

    public String getAbility1() {
        return ability1;
    }

    public String getAbility2() {
        return ability2;
    }

    public String getAchieve1() {
        return achieve1;
    }

    public String getAchieve2() {
        return achieve2;
    }

    /**
     * List getters return the stored list itself, not a copy, so changes made through the result
     * alter this object.
     */
    public ArrayList<PKAchievement> getAchievement() {
        return achievement;
    }

    public String getBtg1() {
        return btg1;
    }

    public String getBtg2() {
        return btg2;
    }

    public ArrayList<PKAbility> getGamewin() {
        return gamewin;
    }

    public String getIcon1() {
        return icon1;
    }

    public String getIcon2() {
        return icon2;
    }

    public String getMsg() {
        return msg;
    }

    public String getSc() {
        return sc;
    }

    public ArrayList<PKSpiderData> getScore() {
        return score;
    }

    public String getUid1() {
        return uid1;
    }

    public String getUid2() {
        return uid2;
    }

    public void setAbility1(String ability1) {
        this.ability1 = ability1;
    }

    public void setAbility2(String ability2) {
        this.ability2 = ability2;
    }

    public void setAchieve1(String achieve1) {
        this.achieve1 = achieve1;
    }

    public void setAchieve2(String achieve2) {
        this.achieve2 = achieve2;
    }

    /**
     * List setters keep the caller's list reference; later changes the caller makes to that list
     * show up here.
     */
    public void setAchievement(ArrayList<PKAchievement> achievement) {
        this.achievement = achievement;
    }

    public void setBtg1(String btg1) {
        this.btg1 = btg1;
    }

    public void setBtg2(String btg2) {
        this.btg2 = btg2;
    }

    public void setGamewin(ArrayList<PKAbility> gamewin) {
        this.gamewin = gamewin;
    }

    public void setIcon1(String icon1) {
        this.icon1 = icon1;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public void setScore(ArrayList<PKSpiderData> score) {
        this.score = score;
    }

    public void setUid1(String uid1) {
        this.uid1 = uid1;
    }

    public void setUid2(String uid2) {
        this.uid2 = uid2;
    }
}
