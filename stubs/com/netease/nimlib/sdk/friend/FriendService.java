// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.friend;

import java.util.List;

/** Friend relations of the logged-in account. */
public interface FriendService {
    /** The accounts the logged-in account has blocked (an ArrayList). */
    List<String> getBlackList();
}
