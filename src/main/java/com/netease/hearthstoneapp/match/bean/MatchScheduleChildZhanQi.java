/*
 * Pairs one ZhanQiPlayer with a score kept as text; both stay null until their setters run.
 */
package com.netease.hearthstoneapp.match.bean;

public class MatchScheduleChildZhanQi {
	private ZhanQiPlayer player;
	private String score;
	public ZhanQiPlayer getPlayer() {
		return player;
	}
	public String getScore() {
		return score;
	}
	public void setPlayer(ZhanQiPlayer player) {
		this.player = player;
	}
	public void setScore(String score) {
		this.score = score;
	}
	
}
