// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.team.constant;

/** A team property changed by an UpdateTeam notification. */
public enum TeamFieldEnum {
    /**
     * The SDK enum has more fields, such as ICON and Extension.
     */
    Name, Introduce, Announcement, VerifyType
}
