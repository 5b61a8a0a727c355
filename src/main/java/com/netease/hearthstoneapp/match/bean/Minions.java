/*
 * Describes one piece on a ZhanQi board: attack and health as ints, a tag string, a name and a
 * Card reference. Attack and health default to 0 until set, so an unset piece reads as 0/0 rather
 * than as missing.
 */
package com.netease.hearthstoneapp.match.bean;

/**
 * 战棋棋子
 */

public class Minions {

    private int attack;
    private int health;
    private String localizedTags;
    private Card minionCard;
    private String name;

    public int getAttack() {
        return attack;
    }

    public int getHealth() {
        return health;
    }

    public String getLocalizedTags() {
        return localizedTags;
    }

    /**
     * Returns the stored Card reference itself, not a copy, so changes made through it are seen by
     * this object.
     */
    public Card getMinionCard() {
        return minionCard;
    }

    public String getName() {
        return name;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public void setLocalizedTags(String localizedTags) {
        this.localizedTags = localizedTags;
    }

    public void setMinionCard(Card minionCard) {
        this.minionCard = minionCard;
    }

    public void setName(String name) {
        this.name = name;
    }

}
