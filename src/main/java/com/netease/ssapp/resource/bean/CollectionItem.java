/*
 * Serializable holder for one favourite or recently viewed entry, with a getter and setter per
 * field. Gson maps JSON keys to field names by default, so the snake_case names deck_code and
 * deck_author are the exact JSON keys read and written.
 */
package com.netease.ssapp.resource.bean;

import java.io.Serializable;

/**
 * 收藏/最近浏览条目（Gson）
 */
public class CollectionItem implements Serializable {
    private String id;
    private String title;
    private String type;
    private String deck_code;
    private String deck_author;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeck_code() {
        return deck_code;
    }

    public void setDeck_code(String deck_code) {
        this.deck_code = deck_code;
    }

    public String getDeck_author() {
        return deck_author;
    }

    public void setDeck_author(String deck_author) {
        this.deck_author = deck_author;
    }
}
