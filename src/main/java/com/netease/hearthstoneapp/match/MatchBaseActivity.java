/*
 * Hosts the match-detail screens in one content frame and lets its fragments swap that frame. Each
 * show method acts only when its fragment field is set: it first saves a column key under
 * "match_columns_type_save" in PrefStore, then switches the frame. MatchFragment reads that key
 * back when it opens a match, so the column last shown is passed on to the next detail screen. The
 * public fields are state shared with hosted fragments; MatchGuessFragment reads match and reads
 * and writes bnetId.
 */
package com.netease.hearthstoneapp.match;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.opentournament.MatchOpenTournamentForMeFragment2;
import com.netease.hearthstoneapp.match.superleague.MatchSuperLeagueScheduleFragment;

import app.util2.PrefStore;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.commom.base.NeFragment;

public class MatchBaseActivity extends NeActivity {

    protected final int contentFrameId = R.id.content_frame;
    /**
     * Blank means not yet fetched: MatchGuessFragment requests it when logged in, and stores it
     * here so other guess fragments in the same activity reuse it.
     */
    public String bnetId = "";
    public MatchList match;
    public NeFragment scheduleFragment;
    public MatchSuperLeagueScheduleFragment superLeagueScheduleFragment;
    public MatchOpenTournamentForMeFragment2 applyFragment;
    public MatchGuessFragment newsFragment;
    public MatchGuessFragment voteFragment;
    public MatchGuessFragment officialVoteFragment;
    public String tag;

    public MatchBaseActivity() {
    }

    /**
     * A null fragment leaves both the frame and the saved column key unchanged.
     */
    public void showVote() {
        if(voteFragment != null) {
            PrefStore.putString("match_columns_type_save", "vote");
            switchContent(contentFrameId, voteFragment);
        }
    }

    public void showOfficialVote() {
        if(officialVoteFragment != null) {
            PrefStore.putString("match_columns_type_save", "officialVote");
            switchContent(contentFrameId, officialVoteFragment);
        }
    }

    public void showNews() {
        if(newsFragment != null) {
            PrefStore.putString("match_columns_type_save", "news");
            switchContent(contentFrameId, newsFragment);
        }
    }

    public void showApply() {
        if(applyFragment != null) {
            PrefStore.putString("match_columns_type_save", "apply");
            switchContent(contentFrameId, applyFragment);
        }
    }

    public void showSchedule() {
        if(scheduleFragment != null) {
            PrefStore.putString("match_columns_type_save", "schedule");
            switchContent(contentFrameId, scheduleFragment);
        }
    }

    /**
     * Saves the same "schedule" key as showSchedule, so the stored key does not tell the two
     * schedule kinds apart.
     */
    public void showSuperLeagueSchedule() {
        if(superLeagueScheduleFragment != null) {
            PrefStore.putString("match_columns_type_save", "schedule");
            switchContent(contentFrameId, superLeagueScheduleFragment);
        }
    }
}
