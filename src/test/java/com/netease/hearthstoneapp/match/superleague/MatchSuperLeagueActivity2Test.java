/*
 * Robolectric tests of the super league's schedule. A season's index gives one pager page per date
 * and, for each date, its events; a detail request per date fills each event with its matches. The
 * right drawer lists the dates and jumps the pager to one. An empty season shows the introduction,
 * and a missing or partly broken season shows the error layout. Each test starts its own
 * StandInServer, and tearDown stops it.
 */
package com.netease.hearthstoneapp.match.superleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.bean.MatchList;
import com.netease.hearthstoneapp.match.database.MatchApiTest;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.start.AppRun;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J36: the super league's date pages with their events and matches, and the month drawer. */
@RunWith(RobolectricTestRunner.class)
public class MatchSuperLeagueActivity2Test {
	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds the match the activity expects in its "MatchListBean" extra and waits 1200 ms for the
	 * index and detail requests.
	 */
	private static MatchSuperLeagueActivity2 open(String id) {
		MatchList match = new MatchList();
		match.setId(id);
		match.setName("大师职业赛");
		match.setType("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchSuperLeagueActivity2.class).putExtra("MatchListBean", match);
		MatchSuperLeagueActivity2 activity = Robolectric.buildActivity(MatchSuperLeagueActivity2.class, intent).setup().get();
		AppRun.settle(1200);
		return activity;
	}

	@Test
	public void eachDayListsItsEventsAndTheDrawerJumpsToADay() {
		// The placeholders are the event id and the event name.
		String event = "{\"eventid\": \"%s\", \"eventname\": \"%s\", \"image\": \"\"}";
		// Date d1 has events e1 (2 matches) and e2 (1 match); date d2 has e3 with no matches.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/match/gold/columns\": {\"data\": [{\"name\": \"赛程\", \"columns\": \"schedule\"}, {\"name\": \"竞猜\", \"columns\": \"vote\"}]},"
				+ "\"/match/schedule/index?matchid=s1\": {\"game_name\": \"大师职业赛\", \"season\": ["
				+ "{\"dateid\": \"d1\", \"date\": 1797739200000, \"hot_symbol\": \"1\", \"data\": [" + String.format(event, "e1", "A组") + "," + String.format(event, "e2", "B组") + "]},"
				+ "{\"dateid\": \"d2\", \"date\": 1797825600000, \"hot_symbol\": \"0\", \"data\": [" + String.format(event, "e3", "决赛") + "]}]},"
				+ "\"/match/schedule/detail?date=d1&matchid=s1\": {\"e1\": [" + MatchApiTest.match("21", "1", "1797739200000", "甲", "乙") + ","
				+ MatchApiTest.match("22", "1", "1797742800000", "丙", "丁") + "], \"e2\": [" + MatchApiTest.match("23", "1", "1797746400000", "戊", "己") + "]},"
				+ "\"/match/schedule/detail?date=d2&matchid=s1\": {\"e3\": []}}}"));
		MatchSuperLeagueActivity2 activity = open("s1");
		View page = activity.superLeagueScheduleFragment.getView();
		ViewPager days = (ViewPager) page.findViewById(R.id.match_schedule_viewPager);
		assertEquals(2, days.getAdapter().getCount());

		ExpandableListAdapter events = null;
		for (Fragment f : activity.superLeagueScheduleFragment.getChildFragmentManager().getFragments()) {
			// Picks the first page's list fragment by identity, which works only if getItem(0)
			// returns the instance the child manager holds; if none matches, events stays null and
			// the next assertion throws.
			if (f instanceof MatchScheduleListFragment && f.getView() != null && f == ((android.support.v4.app.FragmentPagerAdapter) days.getAdapter()).getItem(0)) {
				events = ((PullToRefreshExpandableListView) f.getView().findViewById(R.id.match_schedule_pull_list)).getRefreshableView().getExpandableListAdapter();
			}
		}
		// Groups are the day's events and children are their matches.
		assertEquals(2, events.getGroupCount());
		assertEquals(2, events.getChildrenCount(0));
		assertEquals(1, events.getChildrenCount(1));
		assertTrue(AppRun.texts(activity).contains("A组"));

		// The drawer's first child holds one view per date, so its last child is the last date.
		ViewGroup drawer = (ViewGroup) ((ViewGroup) page.findViewById(R.id.main_right_drawer_layout)).getChildAt(0);
		View lastDay = drawer.getChildAt(drawer.getChildCount() - 1);
		lastDay.performClick();
		AppRun.settle(100);
		// Clicking the last date moves the pager to page 1.
		assertEquals(1, days.getCurrentItem());
	}

	@Test
	public void aSeasonWithoutDaysShowsTheIntroductionAndABrokenOneTheError() {
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/match/gold/columns\": {\"data\": [{\"name\": \"赛程\", \"columns\": \"schedule\"}]},"
				+ "\"/match/schedule/index?matchid=s2\": {\"game_name\": \"新赛季\", \"game_description\": \"即将开赛\", \"season\": []},"
				+ "\"/match/schedule/index?matchid=s3\": {\"game_name\": \"坏数据\"},"
				+ "\"/match/schedule/index?matchid=s4\": {\"game_name\": \"半坏\", \"season\": [{\"dateid\": \"d1\", \"date\": 1797739200000, \"hot_symbol\": \"0\", \"data\": []},"
				+ " {\"dateid\": \"d2\", \"date\": 1797825600000, \"hot_symbol\": \"0\", \"data\": [{\"eventid\": \"e3\"}]}]}}}"));
		// An empty season with a description shows the introduction and no error.
		View page = open("s2").superLeagueScheduleFragment.getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.match_super_league_introduction_layout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.error_layout_top).getVisibility());
		// A season field that is missing entirely shows the error layout.
		View broken = open("s3").superLeagueScheduleFragment.getView();
		assertEquals(View.VISIBLE, broken.findViewById(R.id.error_layout_top).getVisibility());
		// a day that breaks off halfway is an error too, not a shorter season
		View halfBroken = open("s4").superLeagueScheduleFragment.getView();
		assertEquals(View.VISIBLE, halfBroken.findViewById(R.id.error_layout_top).getVisibility());
	}
}
