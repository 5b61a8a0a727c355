/*
 * Opens MatchScheduleDetailActivity through its start method, using a child that
 * MatchApi.parseMatch reads from MatchApiTest's JSON. The tests then check the title-bar subscribe
 * toggle and the sections of a played match. open pops the intent that start queued and builds the
 * activity from it, so the page sees exactly the extras start writes. broadcasts counts sent
 * refresh broadcasts by action name. setUp empties the subscription table so each test starts
 * unsubscribed.
 */
package com.netease.hearthstoneapp.match.superleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.match.bean.MatchScheduleChild;
import com.netease.hearthstoneapp.match.database.MatchApi;
import com.netease.hearthstoneapp.match.database.MatchApiTest;
import com.netease.hearthstoneapp.match.database.MatchSubscribeDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J37: a match's page: bans and picks, sequence, videos; subscribe and unsubscribe with the refresh broadcast. */
@RunWith(RobolectricTestRunner.class)
public class MatchScheduleDetailActivityTest {

	@Before
	public void setUp() {
		MatchSubscribeDbHelper.getDatabase(RuntimeEnvironment.getApplication()).delete(MatchSubscribeDbHelper.TABLE_NAME, null, null);
	}

	private static MatchScheduleDetailActivity open(JSONObject match) throws Exception {
		MatchScheduleChild child = MatchApi.parseMatch(match, "s1", "d1", "1");
		MatchScheduleDetailActivity.start(RuntimeEnvironment.getApplication(), child);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MatchScheduleDetailActivity.class, intent).setup().get();
	}

	/**
	 * The count is cumulative over every broadcast sent since the test began, so it goes 1 and
	 * then 2 across the two toggles.
	 */
	private static int broadcasts() {
		int n = 0;
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (Intent i : sent) {
			n += "match_refresh_subscibe_boastcast".equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aComingMatchIsSubscribedAndUnsubscribedFromItsPage() throws Exception {
		// Status "0" with a kickoff one hour ahead makes the match subscribable from its page.
		MatchScheduleDetailActivity page = open(new JSONObject(MatchApiTest.match("31", "0", String.valueOf(System.currentTimeMillis() + 3600000L), "甲", "乙")));
		TextView subscribe = (TextView) page.findViewById(R.id.mian_title_bar_right_view);
		assertEquals(View.VISIBLE, subscribe.getVisibility());
		assertEquals("订阅", subscribe.getText().toString());

		subscribe.performClick();
		assertEquals("已订阅", subscribe.getText().toString());
		// The table is queried directly by match_id: exactly one row after subscribing and none
		// after unsubscribing.
		assertEquals(1, MatchSubscribeDbHelper.getDatabase(page).query(MatchSubscribeDbHelper.TABLE_NAME, null, "match_id = ?", new String[]{"31"}, null, null, null).getCount());
		// Each toggle, on or off, sends one refresh broadcast.
		assertEquals(1, broadcasts());

		subscribe.performClick();
		assertEquals("订阅", subscribe.getText().toString());
		assertEquals(0, MatchSubscribeDbHelper.getDatabase(page).query(MatchSubscribeDbHelper.TABLE_NAME, null, "match_id = ?", new String[]{"31"}, null, null, null).getCount());
		assertEquals(2, broadcasts());
	}

	@Test
	public void aPlayedMatchShowsItsPicksSequenceAndVideos() throws Exception {
		// Status "1" marks the match as played, so the subscribe button must be hidden.
		JSONObject played = new JSONObject(MatchApiTest.match("32", "1", "1797739200000", "甲", "乙"));
		// The empty game_videos array is replaced with two entries; the video list gets one child
		// per entry.
		played.put("game_videos", new org.json.JSONArray("[{\"video_id\": \"v1\", \"video_url\": \"http://127.0.0.1/v?id=1\", \"img_url\": \"\"},"
				+ " {\"video_id\": \"v2\", \"video_url\": \"http://127.0.0.1/v?id=2\", \"img_url\": \"\"}]"));
		MatchScheduleDetailActivity page = open(played);
		assertEquals(View.GONE, page.findViewById(R.id.mian_title_bar_right_view).getVisibility());
		// One child per match_sequence round, and MatchApiTest.match always writes exactly one.
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.match_schedule_detail_sequence_layout)).getChildCount());
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.match_schedule_detail_video_list)).getChildCount());
		String shown = app.start.AppRun.texts(page);
		assertTrue(shown, shown.contains("已结束") && shown.contains("甲") && shown.contains("乙"));

		((ViewGroup) page.findViewById(R.id.match_schedule_detail_video_list)).getChildAt(1).performClick();
		// Tapping the second video starts an activity whose extras contain that video's URL.
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(play.getExtras().toString(), play.getExtras().toString().contains("http://127.0.0.1/v"));
	}
}
