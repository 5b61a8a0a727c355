/*
 * Checks that MessageActivity's two pages list the replies and the likes served for user 10001.
 * setUp serves the replies path with two messages and the likes path with one, all built from MSG,
 * and logs 10001 in. The test adds the data-service login, builds the activity and settles so both
 * pages load. list picks a page by its index in the activity's fragment manager and unwraps the
 * pull-to-refresh list inside it.
 */
package com.netease.hearthstoneapp.personalcenter.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.activity.MessageActivity;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J69: the replies and likes to the user, in MessageActivity's two pages. */
@RunWith(RobolectricTestRunner.class)
public class MessageCommentFragmentTest {
	/**
	 * The slots fill in the id, the text, the ding count and the type; the replies carry types 1
	 * and 2, and the like carries type 0.
	 */
	private static final String MSG = "{\"id\":\"%s\",\"cont\":\"%s\",\"ding\":%d,\"type\":\"%s\",\"topicId\":\"a101\","
			+ "\"topicName\":\"新手卡组推荐：快攻猎人\",\"updtime\":1797127200000,\"user\":{\"uid\":\"10002\",\"name\":\"酒馆老板#2020\",\"icon\":2}}";
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		server = StandInServer.start(new Store().load(StandInServer.sampleFile()).loadJson("{\"docs\":{"
				+ "\"/hstgcep/message/replies\":{\"sc\":\"200\",\"total\":1,\"page\":1,\"data\":["
				+ String.format(MSG, "c1", "说得对", 3, "1") + "," + String.format(MSG, "c2", "同意楼上", 0, "2") + "]},"
				+ "\"/hstgcep/message/likes\":{\"sc\":\"200\",\"total\":1,\"page\":1,\"data\":["
				+ String.format(MSG, "c3", "好文", 5, "0") + "]}}}"));
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ListView list(MessageActivity screen, int page) {
		// Index 0 is the replies page and index 1 the likes page, and both are
		// MessageCommentFragment.
		MessageCommentFragment f = (MessageCommentFragment) screen.getSupportFragmentManager().getFragments().get(page);
		return ((com.netease.ssapp.resource.pullrefresh.PullToRefreshListView) f.getView()
				.findViewById(R.id.my_message_listView)).getRefreshableView();
	}

	@Test
	public void repliesAndLikesListed() {
		assertTrue(TestLogin.loginDataService());
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		AppRun.settle(500);
		ListView replies = list(screen, 0);
		int headers = replies.getHeaderViewsCount();
		// Headers and footers are subtracted, so 2 means both served replies are shown.
		assertEquals(2, replies.getAdapter().getCount() - headers - replies.getFooterViewsCount());
		// The row at position headers is the first message, c1, and it must show the sender, the
		// reply phrase and the text.
		String row = AppRun.texts(replies.getAdapter().getView(headers, null, replies));
		assertTrue(row, row.contains("酒馆老板") && row.contains("回复了你") && row.contains("说得对"));
		ListView likes = list(screen, 1);
		assertEquals(1, likes.getAdapter().getCount() - likes.getHeaderViewsCount() - likes.getFooterViewsCount());
	}

}
