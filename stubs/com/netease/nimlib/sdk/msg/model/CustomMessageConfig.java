// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** Per-message switches. */
public class CustomMessageConfig implements Serializable {
    /**
     * The SDK class has more switches than these two, such as enablePush and enableHistory.
     */
    private static final long serialVersionUID = 1L;
    /** Whether the message raises its session's unread count. */
    public boolean enableUnreadCount = true;
    /** Whether the server keeps the message for the account's other devices. */
    public boolean enableRoaming = true;
}
