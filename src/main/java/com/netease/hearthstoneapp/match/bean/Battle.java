package com.netease.hearthstoneapp.match.bean;

/**
 * Holds match totals with mixed types: game counts are doubles, round counts are ints and
 * goalMargin is a string. Setters store values as given, so nothing keeps a win count at or below
 * its total. A fresh instance holds zeros and a null margin.
 */
public class Battle {
	private double gameCount;
	private double gameWinCount;
	private String goalMargin;
	private int roundCount;
	private int roundWinCount;

	public double getGameCount() {
		return gameCount;
	}

	public double getGameWinCount() {
		return gameWinCount;
	}

	public String getGoalMargin() {
		return goalMargin;
	}

	public int getRoundCount() {
		return roundCount;
	}

	public int getRoundWinCount() {
		return roundWinCount;
	}

	public void setGameCount(double gameCount) {
		this.gameCount = gameCount;
	}

	public void setGameWinCount(double gameWinCount) {
		this.gameWinCount = gameWinCount;
	}

	public void setGoalMargin(String goalMargin) {
		this.goalMargin = goalMargin;
	}

	public void setRoundCount(int roundCount) {
		this.roundCount = roundCount;
	}

	public void setRoundWinCount(int roundWinCount) {
		this.roundWinCount = roundWinCount;
	}
}
