/*
 * Holds one round between a player and an opponent. Each side has a nickname, a score string, a
 * deck list and a team list; fields prefixed op mirror their unprefixed twins for the opponent,
 * and games lists the individual games. A RoundGame holds only deck id strings, so finding a
 * game's deck means searching decks or opDecks for a RoundDeck with the same deckId.
 */
package com.netease.hearthstoneapp.match.bean;

import java.util.List;

/**
 * 分局中的比赛数据
 */

public class Round {

    private String roundId;
    private String nickname;
    private String opNickname;
    /**
     * score and opScore are Strings, so "3" and "10" compare as text and have to be parsed before
     * any arithmetic.
     */
    private String score;
    private String opScore;
    /**
     * The five lists start null and are stored and returned by reference; a round with no games
     * reads null rather than an empty list unless a caller sets one.
     */
    private List<RoundDeck> decks;
    private List<RoundDeck> opDecks;
    private List<RoundTeam> team;
    private List<RoundTeam> opTeam;
    private List<RoundGame> games;

    public List<RoundDeck> getDecks() {
        return decks;
    }

    public List<RoundGame> getGames() {
        return games;
    }

    public String getNickname() {
        return nickname;
    }

    public List<RoundDeck> getOpDecks() {
        return opDecks;
    }

    public String getOpNickname() {
        return opNickname;
    }

    public String getOpScore() {
        return opScore;
    }

    public List<RoundTeam> getOpTeam() {
        return opTeam;
    }

    public String getRoundId() {
        return roundId;
    }

    public String getScore() {
        return score;
    }

    public List<RoundTeam> getTeam() {
        return team;
    }

    public void setDecks(List<RoundDeck> decks) {
        this.decks = decks;
    }

    public void setGames(List<RoundGame> games) {
        this.games = games;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpDecks(List<RoundDeck> opDecks) {
        this.opDecks = opDecks;
    }

    public void setOpNickname(String opNickname) {
        this.opNickname = opNickname;
    }

    public void setOpScore(String opScore) {
        this.opScore = opScore;
    }

    public void setOpTeam(List<RoundTeam> opTeam) {
        this.opTeam = opTeam;
    }

    public void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTeam(List<RoundTeam> team) {
        this.team = team;
    }

}
