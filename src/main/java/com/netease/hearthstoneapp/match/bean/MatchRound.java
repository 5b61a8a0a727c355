/*
 * Pairs a round name with its list of MatchRoundDetail groups; the getter returns the stored list
 * itself, so edits made by callers change this round.
 */
package com.netease.hearthstoneapp.match.bean;

import java.util.ArrayList;

/**
 * 赛制模型
 * */
public class MatchRound {
	private String round_name;
	private ArrayList<MatchRoundDetail> round_detail;
	public ArrayList<MatchRoundDetail> getRound_detail() {
		return round_detail;
	}
	public String getRound_name() {
		return round_name;
	}
	public void setRound_detail(ArrayList<MatchRoundDetail> round_detail) {
		this.round_detail = round_detail;
	}
	public void setRound_name(String round_name) {
		this.round_name = round_name;
	}
}
