/*
 * Tests the collected-decks page and the "my game decks" page against a StandInServer. setUp
 * resets login state, loads the deck docs and the collection lists, then logs user "10001" in to
 * both the account and the data service. The deletion test marks two of the user's three decks and
 * deletes them. It then expects one row left, two collection records left in the store, the
 * server's message as a toast, and the middle deck still shown. The second test lists the user's
 * game deck summaries, then answers with sc 403 and expects the page to finish and the login to be
 * dropped.
 */
package com.netease.hearthstoneapp.deck.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.SessionInitializer;
import app.config.login.LoginStatus;
import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J29 (collected decks, several chosen and deleted) and J28 (my game decks). */
@RunWith(RobolectricTestRunner.class)
public class DeckCollectionActivityTest {
	private StandInServer server;

	@Before
	public void setUp() {
		new SessionInitializer().start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
		new LoginTask().clearLoginFlags();
		LoginStatus.setLoggedIn(false);
		// DECK is a format string taking an integer id and a name.
		String d = DeckSearchActivityTest.DECK;
		// The collection answer has "$items" where the decks go and the delete answer has "$sc" as
		// its code; the store's lists supply the data behind them. Owner 10001 holds 501, 502 and
		// 503, while 10002 also holds 502.
		server = StandInServer.start(new Store().loadJson("{\"docs\": {"
				+ "\"/hstgcep/deck/collectdecks\": {\"sc\": \"200\", \"decks\": \"$items\"},"
				+ "\"/hstgcep/deck/deldeck\": {\"sc\": \"$sc\", \"msg\": \"已取消收藏\"}},"
				+ "\"lists\": {\"decks\": [" + String.format(d, 501, "快攻猎人") + "," + String.format(d, 502, "控制战士") + ","
				+ String.format(d, 503, "奥秘法") + "], \"deckcollect\": [{\"ids\": \"501\", \"owner\": \"10001\"},"
				+ "{\"ids\": \"502\", \"owner\": \"10001\"}, {\"ids\": \"503\", \"owner\": \"10001\"}, {\"ids\": \"502\", \"owner\": \"10002\"}]}}"));
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
		assertTrue(TestLogin.loginDataService());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void twoChosenDecksAreDeletedFromTheCollection() {
		DeckCollectionActivity activity = Robolectric.buildActivity(DeckCollectionActivity.class).setup().get();
		AppRun.settle(600);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_deck_collection_list)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		int first = list.getHeaderViewsCount();
		// Header and footer views are subtracted so only the three collected decks are counted.
		assertEquals(3, adapter.getCount() - first - list.getFooterViewsCount());

		// The title bar button is pressed before any checkbox is clicked.
		activity.findViewById(R.id.mian_title_bar_right_view).performClick();
		// The first and third rows, 快攻猎人 and 奥秘法, are marked, leaving 控制战士 as the expected
		// survivor.
		adapter.getView(first, null, list).findViewById(R.id.my_video_downlload_mycheckbox).performClick();
		adapter.getView(first + 2, null, list).findViewById(R.id.my_video_downlload_mycheckbox).performClick();
		activity.findViewById(R.id.hero_clean_btn).performClick();
		AppRun.settle(500);

		assertEquals(1, list.getAdapter().getCount() - first - list.getFooterViewsCount());
		// Four records minus the user's 501 and 503 leaves 2: the user's 502 and the other owner's
		// 502, which the deletion must not touch.
		assertEquals(2, server.store().list("deckcollect").size());
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRun.texts(activity).contains("控制战士"));
	}

	@Test
	public void myGameDecksAreListedAndAnExpiredSessionClosesThePage() {
		// Replaces the summary answer before the page starts; the first deck's matchCount of 10 is
		// what "场数：10" checks below.
		server.store().put("/hstgcep/data/deck/summary", "{\"sc\": \"200\", \"data\": ["
				+ "{\"deckId\": \"1\", \"deckName\": \"快攻猎人\", \"heroId\": \"3\", \"matchCount\": 10, \"matchWinCount\": 6, \"winPercent\": 60.0, \"complete\": 1},"
				+ "{\"deckId\": \"2\", \"deckName\": \"控制战士\", \"heroId\": \"1\", \"matchCount\": 4, \"matchWinCount\": 1, \"winPercent\": 25.0, \"complete\": 1}]}");
		MyGameDeckActivity.start5(RuntimeEnvironment.getApplication());
		// start5 starts the page from the application context, and AppRun.next hands back the
		// activity that was started.
		android.app.Activity mine = AppRun.next();
		AppRun.settle(500);
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_all_match_list)).getRefreshableView();
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(AppRun.texts(mine), AppRun.texts(mine).contains("场数：10"));

		// The same path now answers sc 403, and a freshly built page is expected to finish itself
		// and clear the data service login.
		server.store().put("/hstgcep/data/deck/summary", "{\"sc\": \"403\", \"msg\": \"登录已过期，请重新登录\"}");
		MyGameDeckActivity again = Robolectric.buildActivity(MyGameDeckActivity.class).setup().get();
		AppRun.settle(500);
		assertTrue(again.isFinishing());
		assertTrue(!LoginStatus.isLoggedIn());
	}
}
