/*
 * Holds a union standing: a logo, a name, a score, an overall rank and a rank within the union.
 * rank is an int here, while RecordStatistics and RankTop keep rank as a String, so moving a rank
 * between them needs parsing or formatting.
 */
package com.netease.hearthstoneapp.match.bean;

/**
 * 联赛战绩
 */

public class UnionStatistics {

    private String logo;
    private int score;
    private int rank;
    private int rankInUnion;
    private String name;

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public int getRankInUnion() {
        return rankInUnion;
    }

    public int getScore() {
        return score;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRankInUnion(int rankInUnion) {
        this.rankInUnion = rankInUnion;
    }

    public void setScore(int score) {
        this.score = score;
    }

}
