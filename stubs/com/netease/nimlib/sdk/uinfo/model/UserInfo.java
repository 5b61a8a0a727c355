// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.uinfo.model;

/** A user's public profile. */
public interface UserInfo {
    /**
     * The SDK interface also has getAccount and getName.
     */
    String getAvatar();
}
