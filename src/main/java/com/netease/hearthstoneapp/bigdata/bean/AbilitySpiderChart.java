/*
 * Holds five independent double scores with plain getters and setters; nothing bounds or
 * normalises them, and each reads 0.0 until its setter is called.
 */
package com.netease.hearthstoneapp.bigdata.bean;

/**
 * class for ability spider
 */

public class AbilitySpiderChart {
    /**
     * No field is derived from the others, so a caller that wants all five on one scale must scale
     * them before setting.
     */
    private double ability;
    private double win;
    private double activity;
    private double deck;
    private double exp;

    public double getAbility() {
        return ability;
    }

    public double getActivity() {
        return activity;
    }

    public double getDeck() {
        return deck;
    }

    public double getExp() {
        return exp;
    }

    public double getWin() {
        return win;
    }

    public void setAbility(double ability) {
        this.ability = ability;
    }

    public void setActivity(double activity) {
        this.activity = activity;
    }

    public void setDeck(double deck) {
        this.deck = deck;
    }

    public void setExp(double exp) {
        this.exp = exp;
    }

    public void setWin(double win) {
        this.win = win;
    }
}
