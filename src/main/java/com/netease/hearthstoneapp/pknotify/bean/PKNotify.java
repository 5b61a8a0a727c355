/*
 * Serializable holder for one entry's uid, btg, icon and gender strings plus two integers, ability
 * and achieve, read and written only through plain getters and setters that do no checks.
 */
package com.netease.hearthstoneapp.pknotify.bean;

import java.io.Serializable;

public class PKNotify implements Serializable{
    String uid ;
    String btg ;
    String icon ;
    /**
     * ability and achieve start at 0 and the string fields start at null until their setters are
     * called.
     */
    int ability ;
    int achieve ;
    String gender ;
    public int getAbility() {
        return ability;
    }
    public int getAchieve() {
        return achieve;
    }
    public String getBtg() {
        return btg;
    }
    public String getGender() {
        return gender;
    }
    public String getIcon() {
        return icon;
    }
    public String getUid() {
        return uid;
    }
    public void setAbility(int ability) {
        this.ability = ability;
    }
    public void setAchieve(int achieve) {
        this.achieve = achieve;
    }
    public void setBtg(String btg) {
        this.btg = btg;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    

}
