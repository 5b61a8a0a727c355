/*
 * Describes one group within a round: its name, intro text, an arrangement URL, and two string
 * lists of seed and promoted players. Getters return the stored lists themselves and setters keep
 * whatever list they are given, so caller and object share the same list.
 */
package com.netease.hearthstoneapp.match.bean;

import java.util.List;

public class MatchRoundDetail {
	private String group_name;
	/**
	 * Null until set; an unset list is not replaced by an empty one.
	 */
	private List<String> group_seed_players;
	private List<String>group_promote_players;
	private String group_arrangement_url;
	private String group_intro;
	public String getGroup_arrangement_url() {
		return group_arrangement_url;
	}
	public String getGroup_intro() {
		return group_intro;
	}
	public String getGroup_name() {
		return group_name;
	}
	public List<String> getGroup_promote_players() {
		return group_promote_players;
	}
	public List<String> getGroup_seed_players() {
		return group_seed_players;
	}
	public void setGroup_arrangement_url(String group_arrangement_url) {
		this.group_arrangement_url = group_arrangement_url;
	}
	public void setGroup_intro(String group_intro) {
		this.group_intro = group_intro;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public void setGroup_promote_players(List<String> group_promote_players) {
		this.group_promote_players = group_promote_players;
	}
	public void setGroup_seed_players(List<String> group_seed_players) {
		this.group_seed_players = group_seed_players;
	}
	
}
