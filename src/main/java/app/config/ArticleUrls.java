/*
 * Fixed addresses for articles, search, videos and live streams, plus the local folder for
 * downloaded videos. The values are built when the class loads, so changing the server property
 * afterwards has no effect on them.
 */
package app.config;

import app.util2.FileUtils;

/**
 * 文章、视频、直播的地址（由 ServerUrls 的基准地址拼出）。
 * 带 "*" 的是模板，调用方用 replace("*", id) 填入；以 "?" 或 "=" 结尾的由调用方接参数。
 * articleBaseUrl / articleDirectory 是本地下载视频的目录。
 */
public class ArticleUrls {

    public static final String articleListUrl = ServerUrls.serverBase + "/article/list?";
    public static final String articleQueryUrl = ServerUrls.serverBase + "/article/query?";
    public static final String articleDetailUrl = ServerUrls.serverBase + "/article/detail?id=*";
    public static final String searchUrl = ServerUrls.serverBase + "/article/search?keyword=*";
    public static final String hotWordUrl = ServerUrls.serverBase + "/article/hotwords";
    public static final String videoColumnUrl = ServerUrls.serverBase + "/video/columns";
    /**
     * Needs two steps: replace "*" with the page number, then append the page size after
     * pagesize=.
     */
    public static final String liveTvListUrl = ServerUrls.serverBase + "/live/list?page=*&pagesize=";
    public static final String liveTvDetailUrl = ServerUrls.serverBase + "/live/detail?id=*";

    public static final String articleBaseUrl = FileUtils.STORAGE_ROOT + "hstgc/video/";
    /**
     * The same string as articleBaseUrl, under FileUtils.STORAGE_ROOT.
     */
    public static final String articleDirectory = articleBaseUrl;
}
