// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg.constant;

/** What a team notification message reports. */
public enum NotificationType {
    InviteMember, KickMember, LeaveTeam, DismissTeam, UpdateTeam, PassTeamApply, TransferOwner, AddTeamManager, RemoveTeamManager, AcceptInvite
}
