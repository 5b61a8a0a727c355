/*
 * Hosts seven bottom tabs. Each tab's fragment is created lazily on first selection and cached in
 * fragments, indexed like TAB_IDS. onCreate wires the session, messaging, ad, login and push
 * listeners, and onDestroy unregisters them. loginReceiver answers login and logout broadcasts by
 * discarding the account-dependent fragments, so selectTab rebuilds them for the new account. PK
 * notifications and alert popups are fetched on background threads.
 */
package com.netease.hearthstoneapp.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.fragment.BigDataFragment2;
import com.netease.hearthstoneapp.common.fragment.BigDataFragmentNoLogin;
import com.netease.hearthstoneapp.common.fragment.DeckFragment;
import com.netease.hearthstoneapp.common.fragment.HomepageFragment;
import com.netease.hearthstoneapp.common.fragment.MatchAllFragment;
import com.netease.hearthstoneapp.common.fragment.MineMainFragment;
import com.netease.hearthstoneapp.common.fragment.MineMainFragment2;
import com.netease.hearthstoneapp.common.fragment.VideoMainFragment;
import com.netease.hearthstoneapp.adpop.AdReceiverManager;
import com.netease.hearthstoneapp.notice.dialog.PkNotifyDialog;
import com.netease.hearthstoneapp.pk.pkDataHelper.PkDataManager;
import com.netease.hearthstoneapp.pknotify.bean.PKNotifyData;
import com.netease.hearthstoneapp.popup.alert.AlertPopupChecker;
import com.netease.hearthstoneapp.push.PushBandHelper;
import com.netease.hearthstoneapp.push.PushNotifyHandler;
import com.netease.hearthstoneapp.video.VideoHelper;

import com.netease.nimlib.sdk.StatusCode;

import app.account.SessionInitializer;
import app.account.SessionState;
import app.auth.login.LoginManager;
import app.auth.login.OnlineStatusListener;
import app.broadcast.action.BroadcastActions;
import app.friend.notify.FriendNotificationHandler;
import app.friend.notify.SystemMessageObserver2;
import app.messaging.ReceiverRegistry;
import app.notify.NotificationHelper;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.logout.model.activity.BtlLogOutActivity;

/**
 * 主界面：底部标签页（首页、视频、卡组、赛事、数据、好友、我的）。
 */
public class MainActivity extends NeActivity implements View.OnClickListener {

	/**
	 * Order matters: each id's position here is the tab index used by selectTab, fragments and the
	 * cases in createFragment.
	 */
	private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_video, R.id.main_tab_deck,
			R.id.main_tab_match, R.id.main_tab_bigdata, R.id.main_tab_friend, R.id.main_tab_mine};
	private static final int TAB_BIGDATA = 4;
	private static final int TAB_FRIEND = 5;
	/** 随账号变化的标签：登录、登出后重建 */
	private static final int[] ACCOUNT_TABS = {TAB_BIGDATA, TAB_FRIEND, TAB_IDS.length - 1};

	/** 赛事标签上的红点，MatchAllFragment 读取 */
	public ImageView matchNotification;
	/** 数据标签上的红点，BigDataFragment / SeasonDataFragment 读取 */
	public ImageView bigDataNotification;
	public NotificationHelper notificationHelper = NotificationHelper.getInstance();

	/**
	 * One slot per tab. Null means the fragment was not yet created, or was discarded after an
	 * account change.
	 */
	private final NeFragment[] fragments = new NeFragment[TAB_IDS.length];
	/**
	 * -1 means no tab is shown, which also lets selectTab get past its same-tab early return.
	 */
	private int currentTab = -1;
	private final AdReceiverManager adReceiverManager = new AdReceiverManager();
	private final FriendNotificationHandler friendNotificationHandler = new FriendNotificationHandler();
	private final SystemMessageObserver2 systemMessageObserver = new SystemMessageObserver2();

	/** 登录、登出后重建随账号变化的标签（数据标签在登录页和数据页之间切换） */
	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (int tab : ACCOUNT_TABS) {
				if (fragments[tab] != null) {
					if (currentFragment == fragments[tab]) {
						currentFragment = null;
					}
					// commitAllowingStateLoss lets the removal go through even if the broadcast
					// arrives after the activity state was saved.
					getSupportFragmentManager().beginTransaction().remove(fragments[tab]).commitAllowingStateLoss();
					fragments[tab] = null;
				}
				// If the discarded tab is the visible one, resetting currentTab lets selectTab
				// create and show a fresh fragment at once. Hidden tabs are rebuilt on their next
				// tap.
				if (currentTab == tab) {
					currentTab = -1;
					selectTab(tab);
				}
			}
			// Only a login reloads PK notifications; a logout just rebuilds the tabs.
			if (BroadcastActions.AFTER_LOGIN_GET_ALL_INFO.equals(intent.getAction())) {
				loadPkNotify();
			}
		}
	};

	/** IM 被踢出或密码错误时，与封号一样登出 */
	private final OnlineStatusListener onlineStatusListener = new OnlineStatusListener() {
		@Override
		public void onStatusChanged(StatusCode statusCode) {
			// Every status change reported to this listener starts the logout page; the status
			// code is not inspected.
			BtlLogOutActivity.start(MainActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		matchNotification = (ImageView) findViewById(R.id.main_match_notification);
		bigDataNotification = (ImageView) findViewById(R.id.main_bigdata_notification);
		// All tab buttons share this activity as their listener; onClick maps the view id back to
		// the tab index.
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}

		new SessionInitializer().start(getApplicationContext(), "YOUR_APP_KEY");
		ReceiverRegistry.getInstance().registerUnknownReceiver(this);
		friendNotificationHandler.registerHandler(this, true);
		systemMessageObserver.observeSystemMessages(true);
		adReceiverManager.register(this);
		LoginManager.getInstance().addOnlineStatusObserver(onlineStatusListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.AFTER_LOGIN_GET_ALL_INFO);
		filter.addAction(BroadcastActions.AFTER_LOGOUT);
		// Android 13 added the flag that marks a receiver as exported or not; older versions only
		// accept the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, filter);
		}

		// The home tab is shown first. At startup the current login state decides whether PK
		// notifications load now; later logins reach loadPkNotify through loginReceiver.
		selectTab(0);
		if (SessionState.loginInfo.isLoggedIn()) {
			loadPkNotify();
		}

		new PushBandHelper().initPush(this);
		// 从推送通知进入时，LauncherActivity 把推送参数带到这里
		if (getIntent().hasExtra("ext")) {
			new PushNotifyHandler().handleClick(this, getIntent());
		}
		final AlertPopupChecker alertPopupChecker = new AlertPopupChecker(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The checker is created on the UI thread with this activity; only checkPopup runs
				// in the background.
				alertPopupChecker.checkPopup();
			}
		}).start();
		VideoHelper.uploadPlayStatistics(getApplicationContext(), null);
	}

	@Override
	protected void onDestroy() {
		// Every listener registered in onCreate is removed here; a registered receiver left behind
		// would outlive the activity.
		adReceiverManager.unregister(this);
		unregisterReceiver(loginReceiver);
		LoginManager.getInstance().removeOnlineStatusObserver();
		systemMessageObserver.observeSystemMessages(false);
		friendNotificationHandler.registerHandler(this, false);
		new SessionInitializer().release(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		// Tapping the current tab does nothing. Callers that need a rebuild reset currentTab
		// first.
		if (index == currentTab) {
			return;
		}
		if (fragments[index] == null) {
			fragments[index] = createFragment(index);
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		currentTab = index;
		switchContent(R.id.main_content, fragments[index]);
	}

	private NeFragment createFragment(int index) {
		switch (index) {
			case 0:
				return new HomepageFragment();
			case 1:
				return new VideoMainFragment();
			case 2:
				return new DeckFragment();
			case 3:
				return new MatchAllFragment();
			case TAB_BIGDATA:
				// The login state is read when the fragment is created, which is why loginReceiver
				// discards it on login and logout.
				return SessionState.loginInfo.isLoggedIn() ? new BigDataFragment2() : new BigDataFragmentNoLogin();
			case TAB_FRIEND:
				return new MineMainFragment();
			default:
				return new MineMainFragment2();
		}
	}

	/** 后台读取账号的 PK 通知，有通知时弹出 */
	private void loadPkNotify() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PKNotifyData notify = PkDataManager.getInstance().loadPkNotify(getApplicationContext());
				// A null result or an empty data list means no dialog.
				if (notify != null && notify.getData() != null && !notify.getData().isEmpty()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The activity may have finished during loading. Showing a dialog on a
							// finishing activity fails, so it is skipped.
							if (!isFinishing()) {
								new PkNotifyDialog(MainActivity.this, notify).show();
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 进入插件赛事页后去掉赛事标签上的红点
	 */
	public void clearMatchPlugNotification() {
		matchNotification.setVisibility(View.GONE);
	}
}
