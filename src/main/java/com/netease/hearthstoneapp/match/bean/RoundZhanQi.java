/*
 * Holds one player's ZhanQi session: an index, a nickname, an account id, a state code, an except
 * code and a list of ZhanQiGames, each of which carries its own players and minions. state and
 * exceptCode are bare ints with no named constants here, and both read 0 when unset.
 */
package com.netease.hearthstoneapp.match.bean;

import java.util.List;

/**
 * 战棋分局信息
 */

public class RoundZhanQi {

    private int index;
    private String nickname;
    private int state;
    private long accountId;
    private int exceptCode;
    /**
     * games is stored by reference and is null until setGames is called, so callers must check for
     * null before iterating it.
     */
    private List<ZhanQiGames> games;

    public long getAccountId() {
        return accountId;
    }

    public int getExceptCode() {
        return exceptCode;
    }

    public List<ZhanQiGames> getGames() {
        return games;
    }

    public int getIndex() {
        return index;
    }

    public String getNickname() {
        return nickname;
    }

    public int getState() {
        return state;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setExceptCode(int exceptCode) {
        this.exceptCode = exceptCode;
    }

    public void setGames(List<ZhanQiGames> games) {
        this.games = games;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setState(int state) {
        this.state = state;
    }

}
