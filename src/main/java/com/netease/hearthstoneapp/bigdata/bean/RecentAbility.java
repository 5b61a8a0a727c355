/*
 * Records a single recent match as flat values: ids for the game and both heroes, a time, a result
 * code, type labels and a streak count. All of them are exposed through plain getters and setters
 * with no validation.
 */
package com.netease.hearthstoneapp.bigdata.bean;

/**
 * class for recent ability
 */

public class RecentAbility {
    private String formatType;
    /**
     * The game id and match time are long rather than int, so values above 2147483647 are kept
     * without overflow.
     */
    private long gameId;
    private String gameType;
    /**
     * The result is stored as a raw int, and this class defines no meaning for its values, so
     * callers must agree on the coding.
     */
    private int matchResult;
    private long matchTime;
    private int myHeroId;
    private int opHeroId;
    private String typeName;
    private int winStreak;

    public String getFormatType() {
        return formatType;
    }

    public long getGameId() {
        return gameId;
    }

    public String getGameType() {
        return gameType;
    }

    public int getMatchResult() {
        return matchResult;
    }

    public long getMatchTime() {
        return matchTime;
    }

    public int getMyHeroId() {
        return myHeroId;
    }

    public int getOpHeroId() {
        return opHeroId;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getWinStreak() {
        return winStreak;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setMatchResult(int matchResult) {
        this.matchResult = matchResult;
    }

    public void setMatchTime(long matchTime) {
        this.matchTime = matchTime;
    }

    public void setMyHeroId(int myHeroId) {
        this.myHeroId = myHeroId;
    }

    public void setOpHeroId(int opHeroId) {
        this.opHeroId = opHeroId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setWinStreak(int winStreak) {
        this.winStreak = winStreak;
    }
}
