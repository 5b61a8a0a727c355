// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.io.Serializable;

/** A team notification about one changed team property. */
public class UpdateTeamAttachment extends NotificationAttachment {
    private static final long serialVersionUID = 1L;
    private final TeamFieldEnum field;
    private final Serializable value;

    public UpdateTeamAttachment(TeamFieldEnum field, Serializable value) {
        super(NotificationType.UpdateTeam);
        this.field = field;
        this.value = value;
    }

    public TeamFieldEnum getField() {
        return field;
    }

    /** The new value: an Integer for VerifyType, a String otherwise. */
    public Object getValue() {
        return value;
    }
}
