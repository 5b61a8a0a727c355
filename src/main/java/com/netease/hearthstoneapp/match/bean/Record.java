/*
 * Holds a player's record: total rounds, win count, use count, win rate, three "most" heroes each
 * given as a name plus a matching Card, and a nested RecordStatistics. Every value is stored as
 * given; winRate is not computed from winCount and totalRound, so all three have to be set
 * together to stay consistent.
 */
package com.netease.hearthstoneapp.match.bean;

/**
 * 战绩
 */

public class Record {

    private int totalRound;
    private String mostWinHero;
    private int useCount;
    /**
     * winRate is a plain double; with winCount 3 and totalRound 4 a caller could store 0.75 or 75,
     * since this class fixes no scale.
     */
    private double winRate;
    private int winCount;
    /**
     * Each hero name has a Card twin: mostWinHero with mostWinHeroCard, and likewise for rank and
     * use. Setting one leaves its twin unchanged.
     */
    private Card mostWinHeroCard;
    private String mostRankHero;
    private String mostUseHero;
    private Card mostRankHeroCard;
    private Card mostUseHeroCard;
    /**
     * statistics starts null, so getStatistics().getRank() throws NullPointerException until
     * setStatistics has been called.
     */
    private RecordStatistics statistics;

    public String getMostRankHero() {
        return mostRankHero;
    }

    public Card getMostRankHeroCard() {
        return mostRankHeroCard;
    }

    public String getMostUseHero() {
        return mostUseHero;
    }

    public Card getMostUseHeroCard() {
        return mostUseHeroCard;
    }

    public String getMostWinHero() {
        return mostWinHero;
    }

    public Card getMostWinHeroCard() {
        return mostWinHeroCard;
    }

    public RecordStatistics getStatistics() {
        return statistics;
    }

    public int getTotalRound() {
        return totalRound;
    }

    public int getUseCount() {
        return useCount;
    }

    public int getWinCount() {
        return winCount;
    }

    public double getWinRate() {
        return winRate;
    }

    public void setMostRankHero(String mostRankHero) {
        this.mostRankHero = mostRankHero;
    }

    public void setMostRankHeroCard(Card mostRankHeroCard) {
        this.mostRankHeroCard = mostRankHeroCard;
    }

    public void setMostUseHero(String mostUseHero) {
        this.mostUseHero = mostUseHero;
    }

    public void setMostUseHeroCard(Card mostUseHeroCard) {
        this.mostUseHeroCard = mostUseHeroCard;
    }

    public void setMostWinHero(String mostWinHero) {
        this.mostWinHero = mostWinHero;
    }

    public void setMostWinHeroCard(Card mostWinHeroCard) {
        this.mostWinHeroCard = mostWinHeroCard;
    }

    public void setStatistics(RecordStatistics statistics) {
        this.statistics = statistics;
    }

    public void setTotalRound(int totalRound) {
        this.totalRound = totalRound;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    public void setWinRate(double winRate) {
        this.winRate = winRate;
    }
}
