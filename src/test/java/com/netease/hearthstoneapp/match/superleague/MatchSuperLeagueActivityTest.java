/*
 * Starts the older MatchSuperLeagueActivity and MatchOpenTournamentActivity through their static
 * start and launch methods. Each test pops the intent queued by that method and builds the
 * activity from it, so these tests cover what those methods put into the intent. Each test loads
 * its own server documents, and tearDown stops the server afterwards.
 */
package com.netease.hearthstoneapp.match.superleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.database.MatchApiTest;
import com.netease.hearthstoneapp.match.opentournament.MatchOpenTournamentActivity;
import com.netease.hearthstoneapp.match.opentournament.MatchOpenTournamentScheduleFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.start.AppRun;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J42: the older match screens, started by their own launch methods (nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
public class MatchSuperLeagueActivityTest {
	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Only the id and name are set; no type or product is given to the older screens.
	 */
	private static MatchList match(String id, String name) {
		MatchList match = new MatchList();
		match.setId(id);
		match.setName(name);
		return match;
	}

	@Test
	public void theOlderSuperLeagueShowsItsDaysAndTheirEvents() {
		String event = "{\"eventid\": \"%s\", \"eventname\": \"%s\", \"image\": \"\"}";
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/match/schedule/index?matchid=s1\": {\"game_name\": \"大师职业赛\", \"season\": ["
				+ "{\"dateid\": \"d1\", \"date\": 1797739200000, \"hot_symbol\": \"0\", \"data\": [" + String.format(event, "e1", "A组") + "]},"
				+ "{\"dateid\": \"d2\", \"date\": 1797825600000, \"hot_symbol\": \"0\", \"data\": [" + String.format(event, "e2", "决赛") + "]}]},"
				+ "\"/match/schedule/detail?date=d1&matchid=s1\": {\"e1\": [" + MatchApiTest.match("41", "1", "1797739200000", "甲", "乙") + "]},"
				+ "\"/match/schedule/detail?date=d2&matchid=s1\": {\"e2\": []}}}"));
		// The third argument is passed as null.
		MatchSuperLeagueActivity.start(RuntimeEnvironment.getApplication(), match("s1", "大师职业赛"), null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MatchSuperLeagueActivity page = Robolectric.buildActivity(MatchSuperLeagueActivity.class, intent).setup().get();
		// Waits for the season index and the day detail requests before reading the pager.
		AppRun.settle(1500);
		assertEquals(2, ((ViewPager) page.findViewById(R.id.match_schedule_viewPager)).getAdapter().getCount());
		String shown = AppRun.texts(page);
		// The row text joins both players with " | " and shows the played status that status "1"
		// produces.
		assertTrue(shown, shown.contains("甲 | 乙") && shown.contains("已结束"));
	}

	@Test
	public void theOlderOpenTournamentShowsItsSchedule() {
		// m1 sets every top-level field explicitly, with empty image, live and rule URLs and one
		// round with no groups.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/match/game/detail?id=m1\": {\"id\": \"m1\", \"info_img_url\": \"\", \"live_url\": \"\", \"game_url\": \"\", \"game_name\": \"冬季公开赛\","
				+ " \"schedule\": {\"match_url\": \"\", \"match_list\": [" + MatchApiTest.match("51", "1", "1797739200000", "甲", "乙") + "],"
				+ " \"match_round\": [{\"round_name\": \"小组赛\", \"round_detail\": []}]}}}}"));
		MatchOpenTournamentActivity.launch(RuntimeEnvironment.getApplication(), match("m1", "公开赛"));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MatchOpenTournamentActivity page = Robolectric.buildActivity(MatchOpenTournamentActivity.class, intent).setup().get();
		AppRun.settle(800);
		// The older activity uses MatchOpenTournamentScheduleFragment rather than the newer
		// variants.
		assertTrue(page.scheduleFragment instanceof MatchOpenTournamentScheduleFragment);
		String shown = AppRun.texts(page);
		assertTrue(shown, shown.contains("冬季公开赛") && shown.contains("乙"));
	}
}
