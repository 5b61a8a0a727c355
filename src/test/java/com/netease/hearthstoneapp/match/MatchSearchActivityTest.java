/*
 * Searches matches by player name and checks the grouped result list. search() builds a fresh
 * activity, types the name, taps search and settles, so each call starts from a new screen. The
 * first test serves two date groups holding two and one matches, and checks the group and child
 * counts. It also checks one group label and one child's right team. The second test checks the
 * toasts for a blank name and for a name with no matches.
 */
package com.netease.hearthstoneapp.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.bean.MatchScheduleChild;
import com.netease.hearthstoneapp.match.database.MatchApiTest;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.start.AppRun;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J31: a player search lists the found matches grouped by date. */
@RunWith(RobolectricTestRunner.class)
public class MatchSearchActivityTest {
	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	private MatchSearchActivity search(String player) {
		MatchSearchActivity activity = Robolectric.buildActivity(MatchSearchActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.search_edit)).setText(player);
		activity.findViewById(R.id.search_btn).performClick();
		AppRun.settle(600);
		return activity;
	}

	@Test
	public void foundMatchesAreGroupedByDate() {
		// Two groups with different dateids: the first holds matches "1" and "2", the second holds
		// match "3".
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/match/search?player=甲\": {\"result\": ["
				+ "{\"game_time\": \"1797739200000\", \"game_name\": \"冬季公开赛\", \"type\": \"0\", \"flag_id\": \"m1\", \"dateid\": \"d1\", \"match_list\": ["
				+ MatchApiTest.match("1", "1", "1797739200000", "甲", "乙") + "," + MatchApiTest.match("2", "1", "1797742800000", "甲", "丙") + "]},"
				+ "{\"game_time\": \"1797868800000\", \"game_name\": \"冬季公开赛\", \"type\": \"0\", \"flag_id\": \"m1\", \"dateid\": \"d2\", \"match_list\": ["
				+ MatchApiTest.match("3", "1", "1797825600000", "丁", "甲") + "]}]}}}"));
		MatchSearchActivity activity = search("甲");
		ExpandableListAdapter adapter = ((PullToRefreshExpandableListView) activity.findViewById(R.id.match_schedule_pull_list))
				.getRefreshableView().getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		// Only the start of the group label is checked. The full label is passed as the failure
		// message.
		assertTrue(adapter.getGroup(1).toString(), adapter.getGroup(1).toString().startsWith("2026-12-21"));
		// Child (0, 1) is the second match of the first group.
		assertEquals("丙", ((MatchScheduleChild) adapter.getChild(0, 1)).getMatch_right_team_name());
		assertTrue(AppRun.texts(activity), AppRun.texts(activity).contains("乙"));
	}

	@Test
	public void aBlankNameIsNotSearchedAndNothingFoundSaysSo() {
		// A bare path with an empty result answers any name searched here.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {\"/match/search\": {\"result\": []}}}"));
		search("  ");
		// Whitespace only counts as blank, so no search runs and a toast asks for a name.
		assertEquals("请输入选手名字", ShadowToast.getTextOfLatestToast());
		search("无名");
		// A real name with an empty result shows a different toast. Each call builds its own
		// activity, so the latest toast belongs to this search.
		assertEquals("未搜索到结果", ShadowToast.getTextOfLatestToast());
	}
}
