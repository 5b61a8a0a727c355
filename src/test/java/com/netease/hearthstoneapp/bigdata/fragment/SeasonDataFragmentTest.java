/*
 * Covers the season-data part of MainActivity's bigdata tab and MonthlyReportActivity. The first
 * test checks this month's heading and the stat cards in order, then opens the reports list. In
 * that list, a month without games shows its error view and opens nothing, while a month with
 * games opens WebViewShareActivity with its report URL. A data-service login the server refuses
 * must show a toast, stay logged out, and hide both loading overlays. A 403 on the report list
 * must close the activity and clear the session.
 */
package com.netease.hearthstoneapp.bigdata.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.activity.MonthlyReportActivity;
import com.netease.hearthstoneapp.common.activity.MainActivity;
import com.netease.hearthstoneapp.common.activity.WebViewShareActivity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.config.login.LoginStatus;
import app.start.AppRun;
import app.util2.Toaster;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J45: this month's season statistics, the monthly reports list and a month's report page. */
@RunWith(RobolectricTestRunner.class)
public class SeasonDataFragmentTest {
	/**
	 * REPORT takes monthKey, monthName, arenaCount and standardCount. wildCount and aiCount are
	 * always 0, so a report with both filled-in counts at 0 has no games at all.
	 */
	private static final String REPORT = "{\"monthKey\": \"%s\", \"monthName\": \"%s\", \"monthImage\": \"\", \"arenaCount\": %d, \"standardCount\": %d,"
			+ " \"wildCount\": 0, \"aiCount\": 0}";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		TestLogin.reset();
		Field toast = Toaster.class.getDeclaredField("lastMessage"); // a repeated toast is dropped for a second
		toast.setAccessible(true);
		// Clearing the static lastMessage lets the refusal toast appear even if an earlier test in
		// the same run showed the same text just before.
		toast.set(null, null);
		// The first report has 3 arena and 20 standard games. The second has none and is the one
		// expected to show monthly_report_error.
		server = StandInServer.start(new Store().loadJson("{\"denied\": {\"/hstgcep/data/\": {\"sc\": \"403\"}}, \"docs\": {"
				+ "\"/hstgcep/data/month/stat/star\": {\"sc\": \"200\", \"data\": {\"exp\": 0.5, \"deck\": 0.3, \"ability\": 0.9, \"activity\": 0.1, \"win\": 0.6}},"
				+ "\"/hstgcep/data/month/stat/current\": {\"sc\": \"200\", \"data\": [{\"title\": \"对战概况\", \"body\": [{\"cardName\": \"总场次\", \"cardType\": 0,"
				+ " \"cardValue\": \"120\"}, {\"cardName\": \"胜率\", \"cardType\": 0, \"cardValue\": \"55%\"}, {\"cardName\": \"最爱卡牌\", \"cardType\": 1,"
				+ " \"cardValue\": \"${base}/nos/ssapp/card/1.png\"}, {\"cardName\": \"最长连胜\", \"cardType\": 0, \"cardValue\": \"9\"}]},"
				+ " {\"title\": \"天梯\", \"body\": [{\"cardName\": \"最高段位\", \"cardType\": 0, \"cardValue\": \"传说\"}]}]},"
				+ "\"/hstgcep/data/month/stat/list\": {\"sc\": \"200\", \"data\": [" + String.format(REPORT, "202611", "11月", 3, 20) + ","
				+ String.format(REPORT, "202610", "10月", 0, 0) + "]}}}"));
		TestLogin.login(server.store(), "20001", "数据玩家#5188");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Drains every started intent and returns the last one whose component is the given class, or
	 * null if there is none. Because the queue is drained, a later call sees only activities
	 * started after this one.
	 */
	private static Intent started(Class<?> type) {
		Intent found = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	@Test
	public void seasonStatisticsShowAndAMonthWithGamesOpensItsReport() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_bigdata).performClick();
		AppRun.settle(1500);
		String texts = AppRun.texts(main);
		// The heading is built from the current month, so the expected text is formatted with the
		// same yyyy年MM月 pattern instead of being fixed.
		assertTrue(texts, texts.contains(new SimpleDateFormat("yyyy年MM月").format(new Date()) + "赛季"));
		// The texts are joined with " | ", as this expectation shows. The favourite-card entry has
		// cardType 1 and shows its value as an image, so only its name appears between 55% and
		// 最长连胜.
		assertTrue(texts, texts.contains("对战概况 | 总场次 | 120 | 胜率 | 55% | 最爱卡牌 | 最长连胜 | 9 | 天梯 | 最高段位 | 传说"));

		main.findViewById(R.id.season_data_yb_layout).performClick();
		Intent open = started(MonthlyReportActivity.class);
		Activity reports = Robolectric.buildActivity(MonthlyReportActivity.class, open).setup().get();
		AppRun.settle(800);
		ListView list = ((PullToRefreshListView) reports.findViewById(R.id.lv_all_match_list)).getRefreshableView();
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Position header count + 1 is the second report, the month without games.
		View empty = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.monthly_report_error).getVisibility());

		list.performItemClick(empty, list.getHeaderViewsCount() + 1, 0);
		// Clicking the empty month must start no report page.
		assertNull(started(WebViewShareActivity.class));
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		Intent page = started(WebViewShareActivity.class);
		// The URL carries the month key and the current session id, and ends with an empty
		// sharecode parameter.
		assertEquals(server.base() + "/web/touch/monthly-report?month=202611&sessionid=" + LoginStatus.getSessionId() + "&sharecode=",
				page.getStringExtra("web_url"));
		assertEquals("11月", page.getStringExtra("mShareTitle"));
	}

	@Test
	public void aRefusedDataServiceLoginIsToldAndNothingLoads() {
		// Removing the hs-20001 account makes the server refuse the data-service login that
		// opening the tab leads to.
		server.store().removeWhere("accounts", java.util.Collections.singletonMap("name", "hs-20001"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_bigdata).performClick();
		AppRun.settle(1500);
		assertEquals("获取数据失败，请稍后再试，或者退出APP重新尝试。", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginStatus.isLoggedIn());
		assertFalse(AppRun.texts(main).contains("总场次"));
		// the loading is taken off both pages
		for (int id : new int[]{R.id.season_data_list, R.id.legend_achievement_list}) {
			View list = main.findViewById(id);
			ViewGroup page = (ViewGroup) list.getParent();
			assertEquals(2, page.getChildCount()); // the list and the loading overlay put over it
			for (int i = 0; i < page.getChildCount(); i++) {
				// Every child other than the list itself, that is the loading overlay, must be
				// GONE.
				if (page.getChildAt(i) != list) {
					assertEquals(View.GONE, page.getChildAt(i).getVisibility());
				}
			}
		}
	}

	@Test
	public void anExpiredSessionClosesTheReportsAndIsCleared() {
		server.store().put("/hstgcep/data/month/stat/list", "{\"sc\": \"403\", \"msg\": \"登录已过期\"}");
		// Logging in before the activity is built means no login finishes during loading and sets
		// a fresh session after the 403.
		assertTrue(TestLogin.loginDataService());
		Activity reports = Robolectric.buildActivity(MonthlyReportActivity.class).setup().get();
		AppRun.settle(800);
		// isFinishing being true shows that the activity finished itself on the expired session.
		assertTrue(reports.isFinishing());
		assertFalse(LoginStatus.isLoggedIn());
	}
}
