/*
 * Holds one card name, int type and value triple; despite the class name it is a single entry, and
 * the value is kept as a String, so any number arrives as text.
 */
package com.netease.hearthstoneapp.bigdata.bean;

/**
 * class for season data list
 */

public class SeasonDataList {
    private String cardName;
    private int cardType;
    private String cardValue;

    public String getCardName() {
        return cardName;
    }

    public int getCardType() {
        return cardType;
    }

    public String getCardValue() {
        return cardValue;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setCardValue(String cardValue) {
        this.cardValue = cardValue;
    }
}
