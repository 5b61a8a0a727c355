/*
 * Holds one row of a ranking: a rank, a score, counts of rounds, round wins, champion finishes and
 * top-four finishes, a goal margin, a logo, a union name, and both a single nickname and a list of
 * nicknames. No member derives one count from another, so a ratio such as round wins over rounds
 * has to be computed by the caller, which must also handle a roundCount of 0.
 */
package com.netease.hearthstoneapp.match.bean;

import java.util.List;

/**
 * 排行信息
 */

public class RankTop {

    private int championCount;
    /**
     * goalMargin and rank are Strings, unlike the int counts, so a value such as "+3" or "1" is
     * stored and returned exactly as given, with no parsing.
     */
    private String goalMargin;
    private String logo;
    private String nickname;
    private String rank;
    private int roundCount;
    private int roundWinCount;
    private int score;
    private int topFourCount;
    private String unionName;
    /**
     * nicknames is separate from nickname and nothing keeps the two consistent; the list is stored
     * by reference, so a caller that later changes the list it passed in also changes this row.
     */
    private List<String> nicknames;

    public int getChampionCount() {
        return championCount;
    }

    public String getGoalMargin() {
        return goalMargin;
    }

    public String getLogo() {
        return logo;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Returns null if setNicknames was never called, so check for null before iterating.
     */
    public List<String> getNicknames() {
        return nicknames;
    }

    public String getRank() {
        return rank;
    }

    public int getRoundCount() {
        return roundCount;
    }

    public int getRoundWinCount() {
        return roundWinCount;
    }

    public int getScore() {
        return score;
    }

    public int getTopFourCount() {
        return topFourCount;
    }

    public String getUnionName() {
        return unionName;
    }

    public void setChampionCount(int championCount) {
        this.championCount = championCount;
    }

    public void setGoalMargin(String goalMargin) {
        this.goalMargin = goalMargin;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNicknames(List<String> nicknames) {
        this.nicknames = nicknames;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRoundCount(int roundCount) {
        this.roundCount = roundCount;
    }

    public void setRoundWinCount(int roundWinCount) {
        this.roundWinCount = roundWinCount;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTopFourCount(int topFourCount) {
        this.topFourCount = topFourCount;
    }

    public void setUnionName(String unionName) {
        this.unionName = unionName;
    }
}
