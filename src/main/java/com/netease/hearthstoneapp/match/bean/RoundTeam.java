/*
 * Holds one team member in a Round: nickname, hero id, deck id and an int account id, where
 * Players and RoundZhanQi use long.
 */
package com.netease.hearthstoneapp.match.bean;

/**
 * 比赛局内的队伍成员
 */

public class RoundTeam {

    private String nickname;
    private String heroId;
    private String deckId;
    /**
     * An int holds ids up to 2147483647; a larger long id cast to int wraps to a different number.
     */
    private int accountId;

    public int getAccountId() {
        return accountId;
    }

    public String getDeckId() {
        return deckId;
    }

    public String getHeroId() {
        return heroId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setDeckId(String deckId) {
        this.deckId = deckId;
    }

    public void setHeroId(String heroId) {
        this.heroId = heroId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


}
