// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

/** User profiles: a local cache filled from the server. */
public interface UserService {
    /** From the local cache; null when not fetched yet. */
    NimUserInfo getUserInfo(String account);

    /**
     * The SDK service also has other calls, such as updateUserInfo and getUserInfoList.
     */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
