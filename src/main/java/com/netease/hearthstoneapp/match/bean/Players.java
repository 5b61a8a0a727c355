/*
 * Holds one player of a ZhanQiGames entry: account id, hero as both a name and a Card, logo,
 * nickname, rank and score. Every field is set and read on its own, so heroName and heroCard can
 * disagree if only one of them is updated.
 */
package com.netease.hearthstoneapp.match.bean;

/**
 * 同一回合对战的俩个玩家
 */

public class Players {

    private long accountId;
    private Card heroCard;
    private String heroName;
    private String logo;
    private String nickname;
    /**
     * rank and score are ints that read 0 until set, so an unset rank cannot be told apart from a
     * stored 0.
     */
    private int rank;
    private int score;

    public long getAccountId() {
        return accountId;
    }

    public Card getHeroCard() {
        return heroCard;
    }

    public String getHeroName() {
        return heroName;
    }

    public String getLogo() {
        return logo;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setHeroCard(Card heroCard) {
        this.heroCard = heroCard;
    }

    public void setHeroName(String heroName) {
        this.heroName = heroName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
