/*
 * Holds one game within a Round: an int result for each side, each side's deck id, begin and end
 * times as longs, and a turn number kept as text. Duration is not stored; it has to be computed as
 * endTime minus beginTime, in whatever unit the two times use.
 */
package com.netease.hearthstoneapp.match.bean;

/**
 * 每局对战的详细信息
 */

public class RoundGame {

    /**
     * result and opResult read 0 when unset, so an unset result cannot be told apart from a stored
     * 0.
     */
    private int result;
    private int opResult;
    private String opDeckId;
    private String deckId;
    private long beginTime;
    private long endTime;
    /**
     * turnNumber is a String here but an int in ZhanQiGames, so code shared between the two has to
     * convert.
     */
    private String turnNumber;

    public long getBeginTime() {
        return beginTime;
    }

    public String getDeckId() {
        return deckId;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getOpDeckId() {
        return opDeckId;
    }

    public int getOpResult() {
        return opResult;
    }

    public int getResult() {
        return result;
    }

    public String getTurnNumber() {
        return turnNumber;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setDeckId(String deckId) {
        this.deckId = deckId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setOpDeckId(String opDeckId) {
        this.opDeckId = opDeckId;
    }

    public void setOpResult(int opResult) {
        this.opResult = opResult;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTurnNumber(String turnNumber) {
        this.turnNumber = turnNumber;
    }

}
