/*
 * Signs in 48001 with a profile listing team t1 and creates that team in NimServer.
 * GroupMsgActivity is then reached the way a user reaches it: MineMainFragment, its ChatFragment's
 * recent-contact list, then a tap on the first entry. Messages sent into the team beforehand
 * appear as history. Sending typed text adds one sent message and a third row marked success, and
 * an empty send is refused with a prompt.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.fragment.MineMainFragment;
import com.netease.hearthstoneapp.personalcenter.fragment.ChatFragment;
import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.account.SessionState;
import app.login.LoginTask;
import app.start.AppRun;
import app.start.TestLogin;
import ne.sh.chat.model.MsgListItem;
import standin.backend.StandInServer;
import standin.backend.Store;

/** J67: a team chat opened from the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class GroupMsgActivityTest {
	/**
	 * %1$s fills uid and paras, %2$s fills btg and name, so the two users in setUp each take one
	 * format call.
	 */
	private static final String CARD = "{\"uid\":\"%1$s\",\"btg\":\"%2$s\",\"name\":\"%2$s\",\"icon\":\"2\",\"gender\":\"0\",\"sig\":\"\","
			+ "\"addr\":\"0\",\"paras\":\"%1$s\",\"wow\":\"\",\"sc2\":\"\",\"hos\":\"\",\"d3\":\"\",\"hs\":\"1\"}";
	private StandInServer server;

	@Before
	public void setUp() {
		NimServer.reset();
		new LoginTask().clearLoginFlags();
		server = StandInServer.start(new Store().loadJson("{\"lists\":{\"users\":["
				+ String.format(CARD, "10002", "酒馆老板#2020") + "," + String.format(CARD, "10003", "旅店老板#3030") + "]},"
				+ "\"denied\":{\"/hosapp/\":\"login\"}}"));
		// The profile document must be in the store before signIn, so the groups it lists are
		// loaded when the session starts.
		TestLogin.offer(server.store(), "48001", "炉石玩家#5123");
		// the profile lists the user's groups
		server.store().put("/hosapp/getssprofile", "{\"bdyx\":\"1\",\"coins\":\"0\",\"icons\":\"1\",\"achieve\":{\"date\":\"\","
				+ "\"achieve\":\"\"},\"up\":{\"pn\":\"n\",\"madr\":\"null\"},\"uv\":\"$me\",\"groups\":[{\"gid\":\"t1\","
				+ "\"name\":\"酒馆同好会\",\"num\":\"3\",\"intro\":\"一起上分\",\"longitude\":\"0\",\"latitude\":\"0\","
				+ "\"location\":\"\",\"owner\":\"10002\",\"tag\":\"hos\",\"maxnum\":\"50\"}]}");
		TestLogin.signIn();
		assertTrue(SessionState.loginInfo.isLoggedIn());
		// The team is owned by 10002 with 48001 and 10003 as members, so both can post into t1 and
		// the signed-in user sees it.
		NimServer.createTeam("t1", "酒馆同好会", "10002", "一起上分", "", 50, Arrays.asList("48001", "10003"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * commitNow adds the fragment at once, and the settle lets its pager create its child
	 * fragments. The first recent-contact row is opened, and the started activity is taken with
	 * AppRun.next before its own loading settles.
	 */
	private static GroupMsgActivity openFromChatList() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineMainFragment()).commitNow();
		AppRun.settle(300);
		MineMainFragment mine = (MineMainFragment) host.getSupportFragmentManager().getFragments().get(0);
		for (Fragment f : mine.getChildFragmentManager().getFragments()) {
			if (f instanceof ChatFragment) {
				ListView list = (ListView) f.getView().findViewById(R.id.recent_contact);
				list.performItemClick(null, 0, 0);
				AppRun.settle(100);
				Activity next = AppRun.next();
				AppRun.settle(200);
				return (GroupMsgActivity) next;
			}
		}
		throw new AssertionError("no ChatFragment in the Mine pager");
	}

	@Test
	public void teamHistoryThenSend() {
		// Messages from two members arrive before the screen opens, so history holds 2 rows and
		// index 1 is the later one.
		NimServer.sendText("10003", "t1", SessionTypeEnum.Team, "今晚打比赛", null);
		NimServer.sendText("10002", "t1", SessionTypeEnum.Team, "八点集合", null);
		AppRun.settle(100);
		GroupMsgActivity chat = openFromChatList();
		assertTrue(AppRun.texts(chat), AppRun.texts(chat).contains("酒馆同好会"));
		assertEquals(2, chat.messageAdapter.getCount());
		assertEquals("八点集合", ((MsgListItem) chat.messageAdapter.getItem(1)).getMessage().getContent());

		((EditText) chat.findViewById(R.id.yx_et_input)).setText("收到");
		chat.findViewById(R.id.btn_send).performClick();
		AppRun.settle(200);
		// Only the send from the screen counts here; the two messages injected with sendText
		// before opening are not in sentMessages.
		List<IMMessage> sent = NimServer.sentMessages();
		assertEquals(1, sent.size());
		assertEquals("t1", sent.get(0).getSessionId());
		assertEquals(SessionTypeEnum.Team, sent.get(0).getSessionType());
		IMMessage mine = ((MsgListItem) chat.messageAdapter.getItem(2)).getMessage();
		assertEquals("收到", mine.getContent());
		assertEquals(MsgStatusEnum.success, mine.getStatus());
	}

	@Test
	public void emptyInputIsNotSent() {
		NimServer.sendText("10003", "t1", SessionTypeEnum.Team, "今晚打比赛", null);
		AppRun.settle(100);
		GroupMsgActivity chat = openFromChatList();
		// Send is pressed without typing, so the prompt appears, nothing reaches NimServer and the
		// history stays at one row.
		chat.findViewById(R.id.btn_send).performClick();
		AppRun.settle(100);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, NimServer.sentMessages().size());
		assertEquals(1, chat.messageAdapter.getCount());
	}
}
