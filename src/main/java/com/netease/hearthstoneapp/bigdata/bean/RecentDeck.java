/*
 * Summarises one deck's recent use: its id, name and hero id as strings, an int named complete,
 * and match and win counts next to a float win percentage.
 */
package com.netease.hearthstoneapp.bigdata.bean;

/**
 * class for recent deck
 */

public class RecentDeck {
    private int complete;
    private String deckId;
    private String deckName;
    private String heroId;
    private int matchCount;
    private int matchWinCount;
    /**
     * The percentage is set on its own and is not derived from matchWinCount and matchCount here.
     * After changing the counts, the caller must also set it: for example, 6 wins in 10 matches
     * needs a matching percentage written by hand.
     */
    private float winPercent;

    public int getComplete() {
        return complete;
    }

    public String getDeckId() {
        return deckId;
    }

    public String getDeckName() {
        return deckName;
    }

    public String getHeroId() {
        return heroId;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public int getMatchWinCount() {
        return matchWinCount;
    }

    public float getWinPercent() {
        return winPercent;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public void setDeckId(String deckId) {
        this.deckId = deckId;
    }

    public void setDeckName(String deckName) {
        this.deckName = deckName;
    }

    public void setHeroId(String heroId) {
        this.heroId = heroId;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    public void setMatchWinCount(int matchWinCount) {
        this.matchWinCount = matchWinCount;
    }

    public void setWinPercent(float winPercent) {
        this.winPercent = winPercent;
    }
}
