// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/** Teams (group chats) kept by the server. */
public interface TeamService {
    /** Fails with 803 when no such team exists. */
    InvocationFuture<Team> searchTeam(String teamId);

    /** The teams the logged-in account is a member of. */
    InvocationFuture<List<Team>> queryTeamList();
}
