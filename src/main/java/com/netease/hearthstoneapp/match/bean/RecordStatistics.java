/*
 * Groups a rank string, a surpass percentage, a UnionStatistics record and Battle and Bacon
 * references for one Record. The object fields start null and surpass starts at 0.0, which reads
 * the same as a real zero.
 */
package com.netease.hearthstoneapp.match.bean;

/**
 * 统计信息
 */

public class RecordStatistics {

    /**
     * 排位
     */
    private String rank;
    private Battle battle;
    /**
     * 超越百分比
     */
    private double surpass;
    private Bacon bacon;
    /**
     * 联赛战绩
     */
    private UnionStatistics unionStatistics;

    public Bacon getBacon() {
        return bacon;
    }

    public Battle getBattle() {
        return battle;
    }

    public String getRank() {
        return rank;
    }

    /**
     * surpass is returned as stored; whether 0.5 means half or half a percent depends on whoever
     * set it.
     */
    public double getSurpass() {
        return surpass;
    }

    public UnionStatistics getUnionStatistics() {
        return unionStatistics;
    }

    public void setBacon(Bacon bacon) {
        this.bacon = bacon;
    }

    public void setBattle(Battle battle) {
        this.battle = battle;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setSurpass(double surpass) {
        this.surpass = surpass;
    }

    public void setUnionStatistics(UnionStatistics unionStatistics) {
        this.unionStatistics = unionStatistics;
    }
}
