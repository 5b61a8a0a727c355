package app.team;

import com.netease.nimlib.sdk.team.model.Team;

public interface TeamSearchCallback {
    void onTeamFound(Team team);
    /**
     * Gets the SDK failure code unchanged from the search request, or -1 when the request threw.
     */
    void onFailed(int code);
}
