/*
 * Bundles one user's full data set: identity strings, rank text, achievement ids and objects,
 * lists of careers and patches, two groups of Statistic entries, an announcement and PKSpiderData
 * scores. NewAchievements and OthersBigData extend it unchanged, so all three share these fields
 * and accessors. Each setter stores the given reference as is, and each getter returns it. A list
 * the caller changes after setting is therefore seen by later readers.
 */
package com.netease.hearthstoneapp.bigdata.bean;

import com.netease.hearthstoneapp.pk.bean.PKSpiderData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * UserBigData data transfer bigdata into below.
 */

public class UserBigData2 implements Serializable{
    /**
     * Achievement ids come in two lists, ac_list and new_ac_list, which are set independently.
     * Nothing here checks how they relate to each other or to the achievement list.
     */
    private List<Integer> ac_list;
    private String accid;
    private List<Achievement> achievement;
    private Announcement announcement;
    private String btg;
    private List<Career> careers;
    /**
     * The fun_facts and game_statistics lists share the Statistic type but are separate fields, so
     * code filling or reading them must pick the right one by field, not by element type.
     */
    private List<Statistic> fun_facts;
    private List<Statistic> game_statistics;
    private String last_update;
    private String msg;
    private List<Integer> new_ac_list;
    private List<Patch> patchs;
    private String rank;
    /**
     * Both the rank and its score are kept as strings, so numeric comparison needs parsing by the
     * caller: compared as text, "1200" sorts before "950".
     */
    private String rank_score;
    private String sc;
    private ArrayList<PKSpiderData> score;
    private String uid;
    private String uname;

    public List<Integer> getAc_list() {
        return ac_list;
    }

    public String getAccid() {
        return accid;
    }

    public List<Achievement> getAchievement() {
        return achievement;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }

    public String getBtg() {
        return btg;
    }

    public List<Career> getCareers() {
        return careers;
    }

    public List<Statistic> getFun_facts() {
        return fun_facts;
    }

    public List<Statistic> getGame_statistics() {
        return game_statistics;
    }

    public String getLast_update() {
        return last_update;
    }

    public String getMsg() {
        return msg;
    }

    public List<Integer> getNew_ac_list() {
        return new_ac_list;
    }

    public List<Patch> getPatchs() {
        return patchs;
    }

    public String getRank() {
        return rank;
    }

    public String getRank_score() {
        return rank_score;
    }

    public String getSc() {
        return sc;
    }

    public ArrayList<PKSpiderData> getScore() {
        return score;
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

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setAchievement(List<Achievement> achievement) {
        this.achievement = achievement;
    }

    public void setAnnouncement(Announcement announcement) {
        this.announcement = announcement;
    }

    public void setBtg(String btg) {
        this.btg = btg;
    }

    public void setCareers(List<Career> careers) {
        this.careers = careers;
    }

    public void setFun_facts(List<Statistic> fun_facts) {
        this.fun_facts = fun_facts;
    }

    public void setGame_statistics(List<Statistic> game_statistics) {
        this.game_statistics = game_statistics;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNew_ac_list(List<Integer> new_ac_list) {
        this.new_ac_list = new_ac_list;
    }

    public void setPatchs(List<Patch> patchs) {
        this.patchs = patchs;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRank_score(String rank_score) {
        this.rank_score = rank_score;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public void setScore(ArrayList<PKSpiderData> score) {
        this.score = score;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
