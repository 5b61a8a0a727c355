/*
 * One schedule date: a long date value, a string date id, a hot symbol, an int position and the
 * list of MatchScheduleGroup entries on that date. It is Serializable, and since
 * MatchScheduleGroup is too, the group list is serialized along with it.
 */
package com.netease.hearthstoneapp.match.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchScheduleDateType implements Serializable{
	private long date;
	private String dateid;
	private String  hot_symbol;
	private int position;
	private ArrayList<MatchScheduleGroup> matchScheduleGroups;
	public long getDate() {
		return date;
	}
	public String getDateid() {
		return dateid;
	}
	
	public String getHot_symbol() {
		return hot_symbol;
	}
	/**
	 * Returns the stored list itself, which is null until set.
	 */
	public ArrayList<MatchScheduleGroup> getMatchScheduleGroups() {
		return matchScheduleGroups;
	}
	public int getPosition() {
		return position;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setDateid(String dateid) {
		this.dateid = dateid;
	}
	
	public void setHot_symbol(String hot_symbol) {
		this.hot_symbol = hot_symbol;
	}
	public void setMatchScheduleGroups(
			ArrayList<MatchScheduleGroup> matchScheduleGroups) {
		this.matchScheduleGroups = matchScheduleGroups;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
}
