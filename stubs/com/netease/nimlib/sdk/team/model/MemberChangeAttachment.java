// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;
import java.util.List;

/** A team notification about members joining, leaving or being removed. */
public class MemberChangeAttachment extends NotificationAttachment {
    private static final long serialVersionUID = 1L;
    private final ArrayList<String> targets;

    public MemberChangeAttachment(NotificationType type, List<String> targets) {
        super(type);
        this.targets = new ArrayList<String>(targets);
    }

    /** The accounts the change is about. */
    public List<String> getTargets() {
        return targets;
    }
}
