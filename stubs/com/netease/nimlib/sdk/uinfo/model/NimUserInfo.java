// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.uinfo.model;

/** A user's profile as kept by the IM server, with the app server's extension text. */
public interface NimUserInfo extends UserInfo {
    /**
     * The SDK interface also has getSignature, getEmail and more.
     */
    String getExtension();
}
