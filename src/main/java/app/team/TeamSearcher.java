/*
 * Looks up a team by id through the NIM TeamService and forwards the outcome to a
 * TeamSearchCallback through one shared instance.
 */
package app.team;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

public class TeamSearcher {

    public static TeamSearcher instance;

    /**
     * Creates the instance on first call and returns that same object on later calls.
     */
    public static TeamSearcher getInstance(){
        if(instance == null){
            instance = new TeamSearcher();
        }
        return instance;
    }

    /**
     * Returns at once; the result arrives later through the SDK callback, which maps success to
     * onTeamFound, passes failure codes through unchanged, and reports exceptions as code -1.
     */
    public void searchTeam2(String teamId, final TeamSearchCallback callback){
        NIMClient.getService(TeamService.class).searchTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                callback.onTeamFound(team);
            }

            @Override
            public void onFailed(int i) {
                callback.onFailed(i);
            }

            @Override
            public void onException(Throwable throwable) {
                // The throwable is dropped, so callers see only -1 and cannot tell which exception
                // occurred.
                callback.onFailed(-1);
            }
        });
    }
}
