/*
 * Holds one round's result as seven strings: a left side and a right side, each with the chosen
 * hero, its result and the player name, plus the round count. It implements Serializable, so every
 * field must stay serializable; all seven are String today, and a field of a non-serializable type
 * would make serializing an instance fail. No field is derived from another, and each setter
 * replaces exactly one value.
 */
package com.netease.hearthstoneapp.match.bean;

import java.io.Serializable;

/**
 * 每回合的对战表现
 */
public class MatchSequence implements Serializable {
    /**
     * 番打什么英雄(左边的人)
     */
    private String match_left_role_selected;
    /**
     * 番打英雄结果
     */
    private String match_left_result;
    /**
     * 番打玩家名字
     */
    private String match_left_player_name;

    /**
     * 反打什么英雄(右边的人)
     */
    private String match_right_role_selected;
    /**
     * 反打英雄结果
     */
    private String match_right_result;
    /**
     * 反打玩家名字
     */
    private String match_right_player_name;
    /**
     * 比赛回合数
     */
    private String match_round;


    /**
     * Getters return the stored String as is; a field that was never set reads null, because no
     * constructor or initializer assigns it.
     */
    public String getMatch_left_player_name() {
        return match_left_player_name;
    }

    public String getMatch_left_result() {
        return match_left_result;
    }

    public String getMatch_left_role_selected() {
        return match_left_role_selected;
    }

    public String getMatch_right_player_name() {
        return match_right_player_name;
    }

    public String getMatch_right_result() {
        return match_right_result;
    }

    public String getMatch_right_role_selected() {
        return match_right_role_selected;
    }

    /**
     * The round count is kept as text, so sorting by it compares characters: "10" comes before "9"
     * unless the caller parses it first.
     */
    public String getMatch_round() {
        return match_round;
    }

    /**
     * Setters accept any value, null included, with no checks, and the left and right sides are
     * set independently, so nothing here keeps the two sides in step.
     */
    public void setMatch_left_player_name(String match_left_player_name) {
        this.match_left_player_name = match_left_player_name;
    }

    public void setMatch_left_result(String match_left_result) {
        this.match_left_result = match_left_result;
    }

    public void setMatch_left_role_selected(String match_left_role_selected) {
        this.match_left_role_selected = match_left_role_selected;
    }

    public void setMatch_right_player_name(String match_right_player_name) {
        this.match_right_player_name = match_right_player_name;
    }

    public void setMatch_right_result(String match_right_result) {
        this.match_right_result = match_right_result;
    }

    public void setMatch_right_role_selected(String match_right_role_selected) {
        this.match_right_role_selected = match_right_role_selected;
    }

    public void setMatch_round(String match_round) {
        this.match_round = match_round;
    }

}
