/*
 * Callback that delivers a team name through onResult and signals completion through onDone.
 */
package app.team.listener;

public interface TeamListener {
    public void onResult(String teamName);
    public void onDone();
}
