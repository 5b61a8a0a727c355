/*
 * Tests the comment screen of one article against a local server whose topiccomments list holds
 * two comments built from the template C. open starts CommentDetailActivity for topic a101 from a
 * throwaway host activity, takes the launched screen from AppRun, and settles so the comment
 * fragment loads its list. rows removes header and footer views, so its counts match comments
 * only. Posting needs the data-service login from TestLogin.loginDataService, and the third test
 * leaves it out to see the refusal.
 */
package com.netease.hearthstoneapp.personalcenter.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.nimlib.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J69: an article's comments listed and a new comment posted. */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {
	/**
	 * One comment on a101 by user 10002, where the two %s fill in the id and the text.
	 */
	private static final String C = "{\"id\":\"%s\",\"topicId\":\"a101\",\"topicName\":\"新手卡组推荐：快攻猎人\",\"type\":\"1\",\"cont\":\"%s\",\"ding\":0,\"updtime\":1797127200000,"
			+ "\"user\":{\"uid\":\"10002\",\"name\":\"酒馆老板#2020\",\"icon\":2}}";
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		server = StandInServer.start(new Store().load(StandInServer.sampleFile()).loadJson("{\"lists\":{\"topiccomments\":["
				+ String.format(C, "c1", "第一") + "," + String.format(C, "c2", "写得好") + "]}}"));
		// Every test is logged in as 10001, the uid the posted comment's user must carry.
		TestLogin.login(server.store(), "10001", "炉石玩家#5123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static CommentDetailActivity open() {
		// a101 is the topicId every stored comment carries, so both seeded comments belong to this
		// screen.
		CommentDetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "1", "a101", "新手卡组推荐：快攻猎人", "", "", "");
		CommentDetailActivity screen = (CommentDetailActivity) AppRun.next();
		AppRun.settle(500);
		return screen;
	}

	private static ListView list(CommentDetailActivity screen) {
		// The list lives in the screen's first fragment, not in the activity's own layout.
		Fragment f = screen.getSupportFragmentManager().getFragments().get(0);
		return ((com.netease.ssapp.resource.pullrefresh.PullToRefreshListView) f.getView()
				.findViewById(R.id.my_message_listView)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// The refresh list can add header and footer rows, so they are subtracted; for example,
		// two comments give 2 however many extras are present.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void commentsListedAndNewOnePosted() {
		assertTrue(TestLogin.loginDataService());
		CommentDetailActivity screen = open();
		assertEquals(2, rows(list(screen)));

		EditText input = (EditText) screen.findViewById(R.id.comment_detail_edit_text);
		input.setText("收藏了");
		screen.findViewById(R.id.comment_detail_comment_count_send).performClick();
		AppRun.settle(400);
		// The post is appended to the store, so the new comment sits at index 2, after c1 and c2.
		assertEquals(3, server.store().list("topiccomments").size());
		JsonObject posted = server.store().list("topiccomments").get(2).getAsJsonObject();
		assertEquals("收藏了", posted.get("cont").getAsString());
		assertEquals("10001", posted.getAsJsonObject("user").get("uid").getAsString());
		// The screen reloads after posting, so the list shows the new comment as well.
		assertEquals(3, rows(list(screen)));
	}

	@Test
	public void aReplyWithoutTargetNameGetsNoPrefix() {
		// c2, listed first, holds a reply that names no target
		server.store().list("topiccomments").get(1).getAsJsonObject()
				.add("children", JsonParser.parseString("[" + String.format(C, "c3", "同感") + "]"));
		// The store is edited before open(), so the first load already carries the child.
		ListView list = list(open());
		String row = AppRun.texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
		// The row's texts are joined, and the check fails if the missing target name was rendered
		// as the word null.
		assertTrue(row, row.contains("同感") && !row.contains("null"));
	}

	@Test
	public void blankCommentAndExpiredSessionAreTold() {
		CommentDetailActivity screen = open();
		screen.findViewById(R.id.comment_detail_comment_count_send).performClick();
		// The empty field is caught first and gets its own toast.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// no data-service session: the post is refused
		((EditText) screen.findViewById(R.id.comment_detail_edit_text)).setText("收藏了");
		screen.findViewById(R.id.comment_detail_comment_count_send).performClick();
		AppRun.settle(400);
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
		// The unchanged count of two shows the refused post appended nothing.
		assertEquals(2, server.store().list("topiccomments").size());
	}
}
