package com.netease.hearthstoneapp.match.bean;

/**
 * Plain holder of four int totals (champion count, round count, score and top-four count), each
 * read and written through a getter and setter with no checks; a fresh instance holds zeros.
 */
public class Bacon {
	private int championCount;
	private int roundCount;
	private int score;
	private int topFourCount;

	public int getChampionCount() {
		return championCount;
	}

	public int getRoundCount() {
		return roundCount;
	}

	public int getScore() {
		return score;
	}

	public int getTopFourCount() {
		return topFourCount;
	}

	public void setChampionCount(int championCount) {
		this.championCount = championCount;
	}

	public void setRoundCount(int roundCount) {
		this.roundCount = roundCount;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setTopFourCount(int topFourCount) {
		this.topFourCount = topFourCount;
	}
}
