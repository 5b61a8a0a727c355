/*
 * One match entry in a schedule, split into left and right sides that each carry a name, country,
 * avatar, player id, ban list and selected list. It also holds match-wide text fields, a sequence
 * list and a video list. It is Serializable and has only getters and setters, with no validation
 * or copying. MatchScheduleAdapter passes each instance to MatchApi.bindMatchItem to fill a child
 * row.
 */
package com.netease.hearthstoneapp.match.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchScheduleChild implements Serializable{
	/**
	 * Null until its setter runs, like every list in this class; readers must handle a missing
	 * list.
	 */
	private ArrayList<String> match_left_team_ban_list;
	/**
	 * The only field with a non-null default: an unset date id reads as the empty string, not
	 * null.
	 */
	private String match_dateid="";
	private ArrayList<String> match_right_team_ban_list;
	private ArrayList<String> match_left_team_role_selected_list;
	private ArrayList<String> match_right_team_role_selected_list;
	/**
	 * MatchSequence elements are written out when this object is serialized, so they must
	 * themselves be serializable for that to succeed.
	 */
	private ArrayList<MatchSequence> match_sequence_list;
	/**
	 * The score stays text and is not parsed or checked here.
	 */
	private String match_score;
	/**
	 * Flag id and flag type are separate strings, and nothing links them here.
	 */
	private String match_flag_id;
	/**
	 * The right-side fields mirror the left-side ones below, one for one.
	 */
	private String match_right_team_name;
	private String match_right_team_country;
	private String match_right_team_avatar;
	private String match_right_team_playerId;
	private String match_left_team_name;
	private String match_left_team_country;
	private String match_left_team_avatar;
	private String match_left_team_playerId;
	/**
	 * Kept as a string, like the hot_symbol fields on MatchScheduleDateType and
	 * MatchScheduleGroup.
	 */
	private String match_hot_symbol;
	private String match_intro;
	private String match_name;
	/**
	 * Kept as a raw string; no time format is enforced here.
	 */
	private String match_kickoff;
	private String match_status;
	/**
	 * MatchGameVideo is Serializable, so the videos travel with this object when it is serialized.
	 */
	private ArrayList<MatchGameVideo> matchGameVideos;
	private String match_id;
	private String match_flag_type;
	private String  match_liveurl;
	/**
	 * Getters hand back the stored objects themselves, so changing a returned list changes this
	 * entry.
	 */
	public ArrayList<MatchGameVideo> getMatchGameVideos() {
		return matchGameVideos;
	}
	public String getMatch_dateid() {
		return match_dateid;
	}
	public String getMatch_flag_id() {
		return match_flag_id;
	}
	public String getMatch_flag_type() {
		return match_flag_type;
	}
	public String getMatch_hot_symbol() {
		return match_hot_symbol;
	}
	public String getMatch_id() {
		return match_id;
	}
	public String getMatch_intro() {
		return match_intro;
	}
	public String getMatch_kickoff() {
		return match_kickoff;
	}
	public String getMatch_left_team_avatar() {
		return match_left_team_avatar;
	}
	public ArrayList<String> getMatch_left_team_ban_list() {
		return match_left_team_ban_list;
	}
	public String getMatch_left_team_country() {
		return match_left_team_country;
	}
	public String getMatch_left_team_name() {
		return match_left_team_name;
	}
	public String getMatch_left_team_playerId() {
		return match_left_team_playerId;
	}
	public ArrayList<String> getMatch_left_team_role_selected_list() {
		return match_left_team_role_selected_list;
	}
	public String getMatch_liveurl() {
		return match_liveurl;
	}
	public String getMatch_name() {
		return match_name;
	}
	public String getMatch_right_team_avatar() {
		return match_right_team_avatar;
	}
	public ArrayList<String> getMatch_right_team_ban_list() {
		return match_right_team_ban_list;
	}
	public String getMatch_right_team_country() {
		return match_right_team_country;
	}
	public String getMatch_right_team_name() {
		return match_right_team_name;
	}
	public String getMatch_right_team_playerId() {
		return match_right_team_playerId;
	}
	public ArrayList<String> getMatch_right_team_role_selected_list() {
		return match_right_team_role_selected_list;
	}
	public String getMatch_score() {
		return match_score;
	}
	public ArrayList<MatchSequence> getMatch_sequence_list() {
		return match_sequence_list;
	}
	/**
	 * Status is free text here; any meaning is applied by the code that reads it.
	 */
	public String getMatch_status() {
		return match_status;
	}
	public void setMatchGameVideos(ArrayList<MatchGameVideo> matchGameVideos) {
		this.matchGameVideos = matchGameVideos;
	}
	/**
	 * Passing null here replaces the empty-string default with null.
	 */
	public void setMatch_dateid(String match_dateid) {
		this.match_dateid = match_dateid;
	}
	public void setMatch_flag_id(String match_flag_id) {
		this.match_flag_id = match_flag_id;
	}
	public void setMatch_flag_type(String match_flag_type) {
		this.match_flag_type = match_flag_type;
	}
	public void setMatch_hot_symbol(String match_hot_symbol) {
		this.match_hot_symbol = match_hot_symbol;
	}
	public void setMatch_id(String match_id) {
		this.match_id = match_id;
	}
	public void setMatch_intro(String match_intro) {
		this.match_intro = match_intro;
	}
	public void setMatch_kickoff(String match_kickoff) {
		this.match_kickoff = match_kickoff;
	}
	public void setMatch_left_team_avatar(String match_left_team_avatar) {
		this.match_left_team_avatar = match_left_team_avatar;
	}
	/**
	 * The list is kept as given, not copied, so later changes by the caller show up here.
	 */
	public void setMatch_left_team_ban_list(
			ArrayList<String> match_left_team_ban_list) {
		this.match_left_team_ban_list = match_left_team_ban_list;
	}
	public void setMatch_left_team_country(String match_left_team_country) {
		this.match_left_team_country = match_left_team_country;
	}
	public void setMatch_left_team_name(String match_left_team_name) {
		this.match_left_team_name = match_left_team_name;
	}
	public void setMatch_left_team_playerId(String match_left_team_playerId) {
		this.match_left_team_playerId = match_left_team_playerId;
	}
	public void setMatch_left_team_role_selected_list(
			ArrayList<String> match_left_team_role_selected_list) {
		this.match_left_team_role_selected_list = match_left_team_role_selected_list;
	}
	public void setMatch_liveurl(String match_liveurl) {
		this.match_liveurl = match_liveurl;
	}
	public void setMatch_name(String match_name) {
		this.match_name = match_name;
	}
	public void setMatch_right_team_avatar(String match_right_team_avatar) {
		this.match_right_team_avatar = match_right_team_avatar;
	}
	public void setMatch_right_team_ban_list(
			ArrayList<String> match_right_team_ban_list) {
		this.match_right_team_ban_list = match_right_team_ban_list;
	}
	public void setMatch_right_team_country(String match_right_team_country) {
		this.match_right_team_country = match_right_team_country;
	}
	public void setMatch_right_team_name(String match_right_team_name) {
		this.match_right_team_name = match_right_team_name;
	}
	public void setMatch_right_team_playerId(String match_right_team_playerId) {
		this.match_right_team_playerId = match_right_team_playerId;
	}
	public void setMatch_right_team_role_selected_list(
			ArrayList<String> match_right_team_role_selected_list) {
		this.match_right_team_role_selected_list = match_right_team_role_selected_list;
	}
	public void setMatch_score(String match_score) {
		this.match_score = match_score;
	}
	/**
	 * Like the other list setters, this shares the caller's list.
	 */
	public void setMatch_sequence_list(ArrayList<MatchSequence> match_sequence_list) {
		this.match_sequence_list = match_sequence_list;
	}
	public void setMatch_status(String match_status) {
		this.match_status = match_status;
	}
	
	
	
	
	
}
