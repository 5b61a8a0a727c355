package app.team;

import com.netease.nimlib.sdk.team.model.Team;

public interface TeamSearchCallback {
    void onTeamFound(Team team);
    /**
     * Gets the SDK failure code unchanged from the search request.
     */
    void onFailed(int code);
}
