/*
 * Serializable bean describing one deck: author, class id, deck code, date, its card amounts, dust
 * figures, popularity and flags. It has only getters and setters, so any rule on the values lives
 * with whoever fills them.
 */
package com.netease.hearthstoneapp.deck.bean;

import java.io.Serializable;
import java.util.List;

public class Decks implements Serializable {

	private String author;
	private List<CardAmounts> cardAmounts;
	private int classId;
	private String code;
	/**
	 * Held as an int.
	 */
	private int date;
	/**
	 * Boxed Integer, so an absent dust cost stays null instead of defaulting to 0 as the int
	 * fields do.
	 */
	private Integer dustCost;
	private boolean famous;
	private int hot;
	private int id;
	/**
	 * Also boxed, so null and 0 remain distinguishable.
	 */
	private Integer lackOfDust;
	private String name;
	private boolean newdeck;
	private String tags;
	private String type;
	/**
	 * The only field with an initializer; it starts unchecked unless setChecked is called.
	 */
	private boolean isChecked = false;

	public String getAuthor() {
		return author;
	}

	public List<CardAmounts> getCardAmounts() {
		return cardAmounts;
	}

	public int getClassId() {
		return classId;
	}

	public String getCode() {
		return code;
	}

	public int getDate() {
		return date;
	}

	public Integer getDustCost() {
		return dustCost;
	}

	public int getHot() {
		return hot;
	}

	public int getId() {
		return id;
	}

	public Integer getLackOfDust() {
		return lackOfDust;
	}

	public String getName() {
		return name;
	}

	public String getTags() {
		return tags;
	}

	public String getType() {
		return type;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isFamous() {
		return famous;
	}

	public boolean isNewdeck() {
		return newdeck;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * Stores the list reference as given, so later changes to that list show through
	 * getCardAmounts.
	 */
	public void setCardAmounts(List<CardAmounts> cardAmounts) {
		this.cardAmounts = cardAmounts;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public void setDustCost(Integer dustCost) {
		this.dustCost = dustCost;
	}

	public void setFamous(boolean famous) {
		this.famous = famous;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLackOfDust(Integer lackOfDust) {
		this.lackOfDust = lackOfDust;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewdeck(boolean newdeck) {
		this.newdeck = newdeck;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setType(String type) {
		this.type = type;
	}

}
