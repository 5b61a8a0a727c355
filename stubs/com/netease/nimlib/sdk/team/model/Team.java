// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.team.model;

/** A team as the server knows it. */
public interface Team {
    /**
     * The SDK interface also has getIcon, getType and more.
     */
    String getId();

    String getName();

    String getIntroduce();

    String getCreator();

    int getMemberCount();

    int getMemberLimit();

    /** Free text the app server attaches (JSON with latitude, longitude and location here). */
    String getExtServer();
}
