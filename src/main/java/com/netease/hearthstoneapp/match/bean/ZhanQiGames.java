/*
 * Holds one ZhanQi game: a score, an int turn number, a list of Players, a list of Minions and an
 * upload flag. Nothing ties hasUploadMinion to the minions list, so the flag can be true while
 * minions is null or empty.
 */
package com.netease.hearthstoneapp.match.bean;

import java.util.List;

/**
 * 对战详情信息
 */

public class ZhanQiGames {

    private int score;
    private int turnNumber;

    private boolean hasUploadMinion;
    private List<Minions> minions;
    private List<Players> players;

    public List<Minions> getMinions() {
        return minions;
    }

    public List<Players> getPlayers() {
        return players;
    }

    public int getScore() {
        return score;
    }

    public int getTurnNumber() {
        return turnNumber;
    }

    /**
     * By JavaBeans naming, this is prefixed is, so the property it exposes is named
     * hasUploadMinion; renaming the method changes that property name.
     */
    public boolean isHasUploadMinion() {
        return hasUploadMinion;
    }

    public void setHasUploadMinion(boolean hasUploadMinion) {
        this.hasUploadMinion = hasUploadMinion;
    }

    public void setMinions(List<Minions> minions) {
        this.minions = minions;
    }

    public void setPlayers(List<Players> players) {
        this.players = players;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTurnNumber(int turnNumber) {
        this.turnNumber = turnNumber;
    }


}
