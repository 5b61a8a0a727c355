// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.Serializable;

/** A user profile as the server keeps it. */
final class NimUser implements NimUserInfo, Serializable {
    private static final long serialVersionUID = 1L;
    final String account;
    private final String avatar;
    private final String extension;

    NimUser(String account, String avatar, String extension) {
        this.account = account;
        this.avatar = avatar;
        this.extension = extension;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getExtension() {
        return extension;
    }
}
