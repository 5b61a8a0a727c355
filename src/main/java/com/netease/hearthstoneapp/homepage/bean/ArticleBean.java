/*
 * Serializable article reference with an id, title and URL, built either empty or copied from a
 * VideoMovieNew.
 */
package com.netease.hearthstoneapp.homepage.bean;

import com.netease.hearthstoneapp.video.bean.VideoMovieNew;
import java.io.Serializable;

/**
 * 文章
 */
public class ArticleBean implements Serializable {
    private String id;
    private String title;
    private String url;

    public ArticleBean() {
    }

    /**
     * Takes the video's share URL as the article URL. A null video throws NullPointerException.
     */
    public ArticleBean(VideoMovieNew video) {
        this.id = video.getId();
        this.title = video.getTitle();
        this.url = video.getShareUrl();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
