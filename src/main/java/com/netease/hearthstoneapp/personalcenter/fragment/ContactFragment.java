/*
 * Shows the signed-in user's friends, taken from SessionState.friends, in a pull-to-refresh list
 * under a header row. The header holds the add-friend entry, the friend count and the empty
 * notices. onCreateView builds the views, and onActivityCreated registers ContactReceiver and
 * either binds the adapter and refresh listener or shows the logged-out layout. A pull down starts
 * a background network refresh whose result reaches the handler as message 1 (success) or 2
 * (failure). Both the handler and the receiver end in updateFriendCount, which rebinds the adapter
 * and updates the count text and empty notices.
 */
package com.netease.hearthstoneapp.personalcenter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.chat.FriendInfoLoader;
import com.netease.hearthstoneapp.personalcenter.activity.AddFriendActivity;
import com.netease.hearthstoneapp.personalcenter.activity.OthersInfoDetailActivity;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.buddy.BuddyBroadcastActions;
import app.util2.AnalyticsTracker;
import app.util2.Toaster;
import app.friend.store.FriendDao;
import app.friend.manage.FriendListLoader;
import app.friend.list.adapter.FriendListAdapter;
import app.account.SessionState;

import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;

public class ContactFragment extends NeFragment implements View.OnClickListener {

	private PullToRefreshListView refreshListView;
	private View headView;
	private ListView contactListView;
	private LinearLayout unloginLayout;

	private Button loginButton;
	private RelativeLayout addFriendLayout;
	private FriendListAdapter friendAdapter;
	private TextView friendCountView;
	private LinearLayout emptyNotice;
	private LinearLayout nothingPicNotice;
	private FriendListLoader friendLoader;
	private ContactReceiver receiver;
	private ImageView bgImage;
	private ImageView bgFrame;

	/**
	 * Updates the list for three broadcast actions. For added and deleted friends, the loader is
	 * created lazily and told the current uid before the count is redrawn. For a deletion, the
	 * friend is first removed from FriendDao using the "fid" extra and the current uid, so the
	 * reload no longer includes them. A head-image refresh is handled only when friendAdapter
	 * exists, which is only on the logged-in path. It reloads SessionState.friends through a new
	 * FriendListLoader and rebinds the adapter.
	 */
	private class ContactReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("addANewFrd")) {
				if (friendLoader == null) {
					friendLoader = new FriendListLoader();
				}
				friendLoader.setCurrentFriend(SessionState.userProfile
						.getInformation().getUid());
				updateFriendCount();
			} else if (action
					.equals("alrDeletFriend")) {
				FriendDao
						.getInstance(getActivity())
						.deleteFriend(
								intent.getStringExtra("fid"),
								SessionState.userProfile.getInformation()
										.getUid());
				if (friendLoader == null) {
					friendLoader = new FriendListLoader();
				}
				friendLoader.setCurrentFriend(SessionState.userProfile
						.getInformation().getUid());
				updateFriendCount();
			} else if (action
					.equals(BuddyBroadcastActions.REFRESH_HEAD_IMAGE_NOTIFICATION)) {
				if (friendAdapter != null) {
					FriendListLoader loader = new FriendListLoader();
					SessionState.friends = loader
							.getFriendList(SessionState.userProfile
									.getInformation().getUid());
					friendAdapter.changeData(SessionState.friends);
				}
			}
		}
	}

	/**
	 * The network call runs on a new thread, and its result is reported to handler as message 1
	 * (success) or 2 (failure). View updates therefore happen in handleMessage, on the looper the
	 * handler was created with, not on this thread.
	 */
	private void refreshFriends() {
		if (friendLoader == null) {
			friendLoader = new FriendListLoader();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (friendLoader.refreshFriendsFromNetwork(getActivity(),
						SessionState.userProfile.getInformation().getUid())) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void registerReceiver() {
		receiver = new ContactReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("addANewFrd");
		filter.addAction(BuddyBroadcastActions.REFRESH_HEAD_IMAGE_NOTIFICATION);
		filter.addAction("alrDeletFriend");
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it; onDestroyView unregisters it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	private void initViews(View view) {
		// Inflated without a parent and added as the list header, so the header occupies position
		// 0 and the friend at list position p is SessionState.friends.get(p - 1).
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.ps_fragment_contact_headview_hs, null);
		addFriendLayout = (RelativeLayout) headView
				.findViewById(R.id.rela_addfriend);
		friendCountView = (TextView) headView.findViewById(R.id.tv_friendconut);
		emptyNotice = (LinearLayout) headView
				.findViewById(R.id.nothingHappenedNotice);
		nothingPicNotice = (LinearLayout) headView
				.findViewById(R.id.nothingpic_notice);
		bgImage = (ImageView) view.findViewById(R.id.bg_);
		bgFrame = (ImageView) view.findViewById(R.id.bg_frame);
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.chat_contacts_listview);
		// The inner ListView from the pull-to-refresh wrapper is the one given the adapter, header
		// and click listeners.
		contactListView = refreshListView.getRefreshableView();
		contactListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		contactListView.setDivider(null);
		contactListView.setVerticalScrollBarEnabled(false);
		contactListView.addHeaderView(headView);
		unloginLayout = (LinearLayout) view.findViewById(R.id.layout_unlogin);
		loginButton = (Button) view.findViewById(R.id.LoginBtn);
		loginButton.setOnClickListener(this);
		addFriendLayout.setOnClickListener(this);
		// ListView holds one item click listener, so the listener set in onActivityCreated
		// replaces this toast listener.
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					Toast.makeText(getActivity(),
							SessionState.friends.get(position - 1).getBtg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void openFriendDetail(int pos) {
		// pos is a list position, so one is subtracted to skip the header row.
		String fid = SessionState.friends.get(pos - 1).getUid();
		Intent intent = new Intent(getActivity(), OthersInfoDetailActivity.class);
		intent.putExtra("userInformation",
				new FriendInfoLoader().findFriendInfo(getActivity(), fid));
		intent.putExtra("fid", fid);
		startActivity(intent);
	}

	private void updateFriendCount() {
		// Returns early when the destroyed flag is set, so receiver or handler callbacks that
		// arrive late do not touch views. Example: with 3 friends the header reads "我的随身APP好友(3)"
		// and both empty notices are hidden. With 0 friends both notices are shown.
		if (destroyed) {
			return;
		}

		if (friendAdapter != null) {
			friendAdapter.changeData(SessionState.friends);
		}
		friendCountView.setText("我的随身APP好友("
				+ SessionState.friends.size() + ")");
		if (SessionState.friends.size() <= 0) {
			emptyNotice.setVisibility(View.VISIBLE);
			nothingPicNotice.setVisibility(View.VISIBLE);
		} else {
			emptyNotice.setVisibility(View.GONE);
			nothingPicNotice.setVisibility(View.GONE);
		}
	}

	private void setupRefresh() {
		// Only pull-down refresh is enabled, which is why onPullUpToRefresh does nothing.
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshFriends();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	private void showUnloginView() {
		refreshListView.setVisibility(View.GONE);
		unloginLayout.setVisibility(View.VISIBLE);
		bgImage.setVisibility(View.GONE);
		bgFrame.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered whether or not the user is logged in; the refresh listener
		// and adapter are set up only when logged in.
		registerReceiver();
		if (SessionState.loginInfo.isLoggedIn()) {
			setupRefresh();
			friendAdapter = new FriendListAdapter(SessionState.friends,
					getActivity());
			friendAdapter.setLayoutType(R.layout.frienditem_common_hs);
			contactListView.setAdapter(friendAdapter);
			updateFriendCount();
			bgImage.setVisibility(View.VISIBLE);
			bgFrame.setVisibility(View.VISIBLE);
		} else {
			showUnloginView();
		}
		// Item taps open friend details; position 0 is the header and is ignored.
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					openFriendDetail(position);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LoginBtn:
			startActivity(new Intent(getActivity(), BtlLoginActivity.class));
			break;
		case R.id.rela_addfriend:
			startActivity(new Intent(getActivity(), AddFriendActivity.class));
			// Records an analytics event after the add-friend screen is started.
			AnalyticsTracker.trackEvent2("P5_click_添加好友");
			break;

		}

	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that creates the fragment. Both messages end the pull-down animation, which is why
	 * refreshListView is checked for null first. Success then redraws the list and count; failure
	 * shows a network error toast.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (refreshListView != null) {
					refreshListView.onPullDownRefreshComplete();
					updateFriendCount();
				}
				break;
			case 2:
				if (refreshListView != null) {
					refreshListView.onPullDownRefreshComplete();
					Toaster.showResource(getActivity(),
							R.string.net_error_refresh);
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are found here, before onActivityCreated uses them.
		View view = inflater.inflate(R.layout.ps_fragment_contact, null);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregisters before super.onDestroyView; the null check covers a view destroyed before
		// registerReceiver ran.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
