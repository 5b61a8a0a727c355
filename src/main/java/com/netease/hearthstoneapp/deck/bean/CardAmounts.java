/*
 * Serializable bean for one entry of a deck's card list: a copy count, plus the mana cost and
 * rarity held as strings.
 */
package com.netease.hearthstoneapp.deck.bean;

import java.io.Serializable;

public class CardAmounts implements Serializable {

	private int amount;
	private String manaCost;
	private String rarity;

	public int getAmount() {
		return amount;
	}

	public String getManaCost() {
		return manaCost;
	}

	public String getRarity() {
		return rarity;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setManaCost(String manaCost) {
		this.manaCost = manaCost;
	}

	public void setRarity(String rarity) {
		this.rarity = rarity;
	}

}
