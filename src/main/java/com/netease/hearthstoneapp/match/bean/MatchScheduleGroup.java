/*
 * One event entry under a schedule date: a long date, an event id and name, an image string, a hot
 * symbol and two int positions. It is Serializable, so it can be written out inside a serialized
 * MatchScheduleDateType. Setters store values unchecked.
 */
package com.netease.hearthstoneapp.match.bean;

import java.io.Serializable;

public class MatchScheduleGroup implements Serializable{
	private long date;
	private String eventid;
	private String eventname;
	private String image;
	/**
	 * date_position and position are independent ints that default to zero; nothing here keeps
	 * them consistent.
	 */
	private int date_position;
	private String hot_symbol;
	private int position;
	public long getDate() {
		return date;
	}
	public int getDate_position() {
		return date_position;
	}
	public String getEventid() {
		return eventid;
	}
	public String getEventname() {
		return eventname;
	}
	public String getHot_symbol() {
		return hot_symbol;
	}
	public String getImage() {
		return image;
	}
	public int getPosition() {
		return position;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setDate_position(int date_position) {
		this.date_position = date_position;
	}
	public void setEventid(String eventid) {
		this.eventid = eventid;
	}
	public void setEventname(String eventname) {
		this.eventname = eventname;
	}
	public void setHot_symbol(String hot_symbol) {
		this.hot_symbol = hot_symbol;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	
}
