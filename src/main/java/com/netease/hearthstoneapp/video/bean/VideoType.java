/*
 * Serializable bean for one video category: an id, column alias, name, update time and an update
 * flag, each read and written through plain accessors.
 */
package com.netease.hearthstoneapp.video.bean;

import java.io.Serializable;

public class VideoType implements Serializable {
    private String _id;
    private String columnAlias;
    /**
     * Starts true, so a new instance reports isUpdate() as true until setUpdate(false) is called.
     */
    private boolean isUpdate = true;
    private String name;
    private String updateTime;

    public String getColumnAlias() {
        return this.columnAlias;
    }

    /**
     * The id is stored in the field _id; getId and setId are the only way to reach it.
     */
    public String getId() {
        return this._id;
    }

    public String getName() {
        return this.name;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public boolean isUpdate() {
        return this.isUpdate;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdate(boolean update) {
        this.isUpdate = update;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
