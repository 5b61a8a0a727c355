/*
 * Identifies a deck used in a round by id, name, hero id and format type, all stored as strings.
 * RoundGame and RoundTeam point to a deck only through a deckId string, never through a RoundDeck
 * object.
 */
package com.netease.hearthstoneapp.match.bean;

/**
 * 分局用到的卡组信息
 */

public class RoundDeck {

    private String deckId;
    private String deckName;
    private String heroId;
    private String formatType;

    public String getDeckId() {
        return deckId;
    }

    public String getDeckName() {
        return deckName;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getHeroId() {
        return heroId;
    }

    public void setDeckId(String deckId) {
        this.deckId = deckId;
    }

    public void setDeckName(String deckName) {
        this.deckName = deckName;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public void setHeroId(String heroId) {
        this.heroId = heroId;
    }
}
