/*
 * Builds the match-related request and web page addresses from the base URLs in ServerUrls; each
 * value is fixed once the class is initialised. Request paths hang under serverBase plus "/match"
 * and web pages under appWebUrl plus "/touch/match". Callers either append an id or session value
 * to the templates ending in "=", or replace the placeholders.
 */
package com.netease.hearthstoneapp;

import app.config.ServerUrls;

/**
 * 赛事相关地址（由 ServerUrls 的基准地址拼出）。
 * 模板中 "*" 与 "#" 由调用方 replace 填入；以 "=" 结尾的由调用方接上 id。
 */
public class ApiUrls {

    private static final String matchUrl = ServerUrls.serverBase + "/match";
    private static final String touchUrl = ServerUrls.appWebUrl + "/touch";

    public static final String GAME_LIST_URL = matchUrl + "/game/list";
    /**
     * Ends with "sessionid=", so the caller's session string is appended directly; nothing here
     * encodes it.
     */
    public static final String APPLIED_GAME_LIST_URL = matchUrl + "/game/applied?sessionid=";
    public static final String GAME_DETAIL_URL = matchUrl + "/game/detail?id=*";
    public static final String TOURNAMENT_LIST_URL = matchUrl + "/tournament/list";
    public static final String TOURNAMENT_PLAYER_LIST_URL = matchUrl + "/tournament/mine?sessionid=";
    public static final String TOURNAMENT_EVENT_DETAIL_URL = matchUrl + "/tournament/event?id=";
    public static final String SCHEDULE_INDEX_URL = matchUrl + "/schedule/index?matchid=*";
    /**
     * This template has two placeholders: "*" takes the date and "#" the match id, and the caller
     * must replace each one separately.
     */
    public static final String SCHEDULE_DETAIL_URL = matchUrl + "/schedule/detail?date=*&matchid=#";
    public static final String SEARCH_URL = matchUrl + "/search?player=*";
    public static final String RECENT_FIGHT_URL = matchUrl + "/recent";
    public static final String GOLD_COLUMNS_URL = matchUrl + "/gold/columns?column=*";
    // 调用方接上 "/apply/" 或 "/live/" + 赛事 id + "?bnetid=..."
    public static final String SUBSCRIBE_MATCH_URL = matchUrl + "/subscribe";

    // 赛事页内的网页
    public static final String NEWS_URL = touchUrl + "/match/news?matchid=";
    public static final String QUIZ_URL = touchUrl + "/match/quiz?matchid=";
    public static final String HCT_VOTE_URL = touchUrl + "/match/vote?matchid=";
    /**
     * Here "*" takes the match id and "#" the bnetid; both must be replaced before the URL is
     * used.
     */
    public static final String MY_MATCH_SHARE_URL = touchUrl + "/match/share?matchid=*&bnetid=#";
    public static final String MY_REWARD_URL = touchUrl + "/match/reward?bnetid=";
    public static final String MY_LOTTERY_URL = touchUrl + "/match/lottery?bnetid=";
}
