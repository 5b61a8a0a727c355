/*
 * Bundles one user's data: identity strings, rank and update text, achievement ids and objects, a
 * list of PKSpiderData scores and one Statistic object. Each field is set and read directly, with
 * no default beyond null.
 */
package com.netease.hearthstoneapp.bigdata.bean;

import com.netease.hearthstoneapp.pk.bean.PKSpiderData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * UserBigData data transfer bigdata into below.
 */

public class UserBigData implements Serializable{

    /**
     * Achievement ids are kept as Integer objects, separate from the achievement list below.
     * Nothing links an id here to an Achievement entry, so any matching between them is up to the
     * caller.
     */
    private List<Integer> ac_list;

    private List<Achievement> achievement;

    private String last_update;

    private String msg;

    private String rank;

    private String sc;

    private ArrayList<PKSpiderData> score;

    private Statistic statistic;

    private String uid;

    private String uname;

    public List<Integer> getAc_list() {
        return ac_list;
    }

    public List<Achievement> getAchievement() {
        return achievement;
    }

    public String getLast_update() {
        return last_update;
    }

    public String getMsg() {
        return msg;
    }

    public String getRank() {
        return rank;
    }

    public String getSc() {
        return sc;
    }

    public ArrayList<PKSpiderData> getScore() {
        return score;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setAc_list(List<Integer> ac_list) {
        this.ac_list = ac_list;
    }

    /**
     * The setter accepts only an ArrayList while the field and getter are typed as List, so a
     * caller holding another List implementation must copy it into an ArrayList first.
     */
    public void setAchievement(ArrayList<Achievement> achievement) {
        this.achievement = achievement;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public void setScore(ArrayList<PKSpiderData> score) {
        this.score = score;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
