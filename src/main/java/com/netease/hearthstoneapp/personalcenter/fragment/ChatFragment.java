/*
 * Shows the signed-in user's recent conversations and routes taps on them to the matching chat
 * screen. RecentContactManager, a shared singleton, is given this fragment's adapter and calls
 * back into it: onPositionSelected drives the empty and logged-out views, updateItem fills each
 * row, and onRecentAdded and onRecentUpdated pass new lists through a MsgTypeFilter. onCreateView
 * must run before onActivityCreated, which binds views from rootView, registers a broadcast
 * receiver and sets the data listener; onDestroyView undoes the adapter, manager and receiver
 * registrations. Broadcasts handle group icon refreshes, deleting a contact's row and saving a
 * notice when a friend is added.
 */
package com.netease.hearthstoneapp.personalcenter.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.chat.MsgTypeFilter;
import com.netease.hearthstoneapp.personalcenter.activity.GroupMsgActivity;
import com.netease.hearthstoneapp.personalcenter.activity.MsgBroadActivity;
import com.netease.hearthstoneapp.personalcenter.activity.P2pMsgActivity;
import com.netease.hearthstoneapp.personalcenter.activity.SysMsgActivity;
import com.netease.hearthstoneapp.personalcenter.activity.VerificationMsgActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import app.account.SessionState;
import app.friend.notify.FairyMessageSender;
import app.friend.notify.FriendNotifyConstants;
import app.head.loader.HeadImageLoader;
import app.net.api.UserApi;
import app.team.store.TeamDao;
import app.buddy.BuddyBroadcastActions;
import app.customer.db.CustomerDao;
import app.customer.db.GroupDbHelper;
import app.chat.recent.model.RecentContactsListener;
import app.chat.recent.RecentContactAdapter;
import app.chat.recent.RecentContactManager;
import app.chat.recent.RecentPositionListener;
import app.unread.UnreadCounter;

import java.util.List;

import ne.sh.chat.model.ChatMessageTags;
import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.group.model.bean.Group;

public class ChatFragment extends NeFragment implements View.OnClickListener, RecentPositionListener,
		AdapterView.OnItemClickListener, RecentContactAdapter.RecentItemRenderer, AdapterView.OnItemLongClickListener,
		RecentContactsListener {

	private ChatReceiver msgReceiver;
	private View rootView;
	private View unloginChatView;
	private LinearLayout emptyNoticeLayout;
	private ListView recentContactList;
	private RecentContactAdapter recentContactAdapter;
	private Button loginButton;
	private MsgTypeFilter contactPresenter = new MsgTypeFilter();
	private ImageView bgImage;
	private ImageView bgFrameImage;

	/**
	 * The three built-in contact ids; these rows get a generic head, open dedicated screens in
	 * onItemClick, and are never offered for deletion on long press.
	 */
	private boolean isFixedContact(RecentContact msg) {
		return "hoself3".equals(msg.getContactId()) || "hoself1".equals(msg.getContactId())
				|| "hoself2".equals(msg.getContactId()) ;
	}

	/**
	 * Three states. Logged out: only the login prompt shows. Logged in with i <= 0 and no footer
	 * views: the empty notice shows and the list is INVISIBLE, keeping its layout space. Otherwise
	 * the list shows; for example i = 0 with one footer still counts as non-empty.
	 */
	private void updateEmptyView(int i) {
		if (!SessionState.loginInfo.isLoggedIn()) {
			unloginChatView.setVisibility(View.VISIBLE);
			emptyNoticeLayout.setVisibility(View.GONE);
			recentContactList.setVisibility(View.GONE);
			bgFrameImage.setVisibility(View.GONE);
			bgImage.setVisibility(View.GONE);
		} else {
			if (i <= 0 && recentContactList.getFooterViewsCount() <= 0) {
				unloginChatView.setVisibility(View.INVISIBLE);
				emptyNoticeLayout.setVisibility(View.VISIBLE);
				recentContactList.setVisibility(View.INVISIBLE);
				bgFrameImage.setVisibility(View.VISIBLE);
				bgImage.setVisibility(View.VISIBLE);
			} else {
				unloginChatView.setVisibility(View.GONE);
				emptyNoticeLayout.setVisibility(View.GONE);
				recentContactList.setVisibility(View.VISIBLE);
				bgFrameImage.setVisibility(View.VISIBLE);
				bgImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Must be paired with the unregisterReceiver in onDestroyView. From Android 13 (TIRAMISU) the
	 * flagged overload is used, and RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
	 */
	private void initReceiver() {
		msgReceiver = new ChatReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("GroupIconUpdate");
		filter.addAction("onNeedDeleteMsgNoti");
		filter.addAction("addANewFrd");
		filter.addAction(BuddyBroadcastActions.DELETE_FRIEND);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(msgReceiver, filter);
		}

	}

	private void initRecentList() {
		// The fragment is passed both as the adapter's listener and, below, as its item renderer,
		// so every row is filled through updateItem.
		recentContactAdapter = new RecentContactAdapter(getActivity(), this);
		recentContactAdapter.setLayoutId(R.layout.menu_chat_news_listview_second_item_hs);
		recentContactAdapter.setItemRenderer(this);
		RecentContactManager.getInstance().init(recentContactAdapter, getActivity(), this);

		recentContactList.setClickable(true);
		recentContactList.setAdapter(recentContactAdapter);
		recentContactList.setOnItemClickListener(this);
		recentContactList.setOnItemLongClickListener(this);
	}

	private void initViews() {
		unloginChatView = rootView.findViewById(R.id.personalcenter_v2_unlogin_chat);
		bgImage = (ImageView)rootView.findViewById(R.id.iv_bg);
		bgFrameImage = (ImageView)rootView.findViewById(R.id.iv_bg_frame);
		emptyNoticeLayout = (LinearLayout) rootView.findViewById(R.id.nothingHappenedNotice);
		recentContactList = (ListView) rootView.findViewById(R.id.recent_contact);
		recentContactList.setDivider(null);

		loginButton = (Button) unloginChatView.findViewById(R.id.LoginBtn);
		loginButton.setOnClickListener(this);

		// The manager is a singleton that outlives this view, so its loaded flag is cleared before
		// it is handed the new adapter.
		RecentContactManager.getInstance().loaded = false;
		initRecentList();
	}

	private void openTeamSession(int position) {

		String uid = recentContactAdapter.recentContacts.get(position).getContactId();

		// When the local team store has no entry, teams are synced and a Group is built from the
		// GroupDbHelper row, with longitude and latitude parsed as doubles. Both branches open
		// GroupMsgActivity with the group under "flag_board", and FLAG_ACTIVITY_SINGLE_TOP reuses
		// an instance already on top.
		Group group_new = TeamDao.getInstance().getHosGroup(getActivity(), uid);

		if (group_new == null) {
			TeamDao.getInstance().syncTeams(getActivity(), SessionState.userProfile.getInformation().getUid());
			ContentValues values = GroupDbHelper.getInstance(getActivity()).getGroupValues(getActivity(), uid);

			Group group = new Group(values.get("gid").toString(), values.get("name").toString(),
					values.get("num").toString(), values.get("intro").toString(), Double.parseDouble(values.get(
							"longitude").toString()),
					Double.parseDouble(values.get("latitude").toString()), values.get("location").toString(), values
					.get("owner").toString(), values.get("uid").toString(), values.get("maxnum").toString());

			Intent intent = new Intent(getActivity(), GroupMsgActivity.class);
			intent.putExtra("flag_board", group);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), GroupMsgActivity.class);
			intent.putExtra("flag_board", group_new);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	private void openP2pSession(int position) {
		Intent intent = new Intent(getActivity(), P2pMsgActivity.class);
		intent.putExtra("receiverIMID", recentContactAdapter.recentContacts.get(position).getContactId());
		// Name and fid are looked up from the IM contact id in CustomerDao, the fid with the "hos"
		// argument, and passed along as extras.
		String fName = CustomerDao.getInstance(getActivity()).getNameByImId(
				recentContactAdapter.recentContacts.get(position).getContactId());
		intent.putExtra("fBtlName", fName);
		String fid = CustomerDao.getInstance(getActivity()).getFidByImId(
				recentContactAdapter.recentContacts.get(position).getContactId(), "hos");
		intent.putExtra("fId", fid);
		intent.putExtra("needShowPersonalInfo", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void openSysMsg(int position) {
		Intent intent = new Intent(getActivity(), SysMsgActivity.class);
		intent.putExtra("receiverIMID", recentContactAdapter.recentContacts.get(position).getContactId());
		intent.putExtra("needShowPersonalInfo", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Team rows get the group name and icon. The three fixed ids get a head from headUrl with -1
	 * as the resource. Any other contact gets headResid and headUrl, plus a name from CustomerDao
	 * when one is found; if none is, nameTV keeps the text the adapter already set. Exceptions on
	 * the non-team path are caught and ignored, leaving the row partly filled.
	 */
	private void updateSessionItem(int position, TextView nameTV, ImageView headIV, int headResid, String headUrl) {

		String accountId = recentContactAdapter.recentContacts.get(position).getContactId();

		if (recentContactAdapter.recentContacts.get(position).getSessionType() == SessionTypeEnum.Team) {
			String name = GroupDbHelper.getInstance(getActivity()).getGroupName(
					getActivity().getApplicationContext(), accountId);
			nameTV.setText(name);
			HeadImageLoader.getInstance().displayGroupIcon(headIV, accountId);
		} else {
			try {
				switch (recentContactAdapter.recentContacts.get(position).getContactId()) {
				case "hoself3":
					HeadImageLoader.getInstance().displayHead(getActivity(), headIV, -1, headUrl, false, null);
					break;
				case "hoself1":

					HeadImageLoader.getInstance().displayHead(getActivity(), headIV, -1, headUrl, false, null);
					break;
				case "hoself2":

					HeadImageLoader.getInstance().displayHead(getActivity(), headIV, -1, headUrl, false, null);
					break;

				default:
					String possibleName = CustomerDao.getInstance(getActivity()).getNameByImId(accountId);
					HeadImageLoader.getInstance().displayHead(getActivity(), headIV, headResid,
							headUrl, false, null);

					if (possibleName != null) {
						nameTV.setText(possibleName);
					}
					break;
				}

			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must come first: it creates the adapter that the manager and later callbacks
		// use.
		initViews();
		initReceiver();
		RecentContactManager.getInstance().setDataListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LoginBtn) {
			UserApi.startLoginActivity();
		}
	}

	@Override
	public void onRecentAdded(List<RecentContact> items) {
		// Added and updated lists both go through the same MsgTypeFilter call.
		contactPresenter.removeFilteredContacts(items);
	}

	@Override
	public void onRecentUpdated(List<RecentContact> recentContacts) {
		contactPresenter.removeFilteredContacts(recentContacts);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ps_fragment_chat, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Undoes the adapter, manager receiver and ChatReceiver registrations made during
		// onActivityCreated.
		super.onDestroyView();
		recentContactAdapter.release(getActivity());
		RecentContactManager.getInstance().unregisterReceiver(getActivity());
		getActivity().unregisterReceiver(msgReceiver);
	}

	/**
	 * Dispatches on session type. P2P and Team rows open their chat and send onClickMsgNoti only
	 * when the row had unread messages. Rows of type None are matched by the fixed ids; each opens
	 * its screen and, if its stored counter is above zero, resets it to 0, redraws the list and
	 * broadcasts. For example, a verification count of 3 on "hoself2" becomes 0 after one tap.
	 * Other None rows do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (recentContactAdapter.recentContacts.get(position).getSessionType() == SessionTypeEnum.P2P) {

			openP2pSession(position);

			if (recentContactAdapter.recentContacts.get(position).getUnreadCount() > 0) {
				sendClickMsgBroadcast();
			}

		} else if (recentContactAdapter.recentContacts.get(position).getSessionType() == SessionTypeEnum.Team) {

			openTeamSession(position);

			if (recentContactAdapter.recentContacts.get(position).getUnreadCount() > 0) {
				sendClickMsgBroadcast();
			}

		} else if (recentContactAdapter.recentContacts.get(position).getSessionType() == SessionTypeEnum.None) {

			switch (recentContactAdapter.recentContacts.get(position).getContactId()) {
			case "hoself3":
				openSysMsg(position);
				// These counters are read and reset through UnreadCounter, not through the
				// RecentContact's own unread count used for P2P and Team rows.
				if (UnreadCounter.getInstance().loadSysLetterCount() > 0) {
					UnreadCounter.getInstance().saveSysLetterCount(0);
					recentContactAdapter.notifyDataSetChanged();
					sendClickMsgBroadcast();
				}
				break;
			case "hoself2":
				Intent intent = new Intent(getActivity(), VerificationMsgActivity.class);
				startActivity(intent);

				if (UnreadCounter.getInstance().loadVerificationCount() > 0) {
					UnreadCounter.getInstance().saveVerificationCount(0);
					recentContactAdapter.notifyDataSetChanged();
					sendClickMsgBroadcast();
				}
				break;
			case "hoself1":
				Intent i = new Intent(getActivity(), MsgBroadActivity.class);
				startActivity(i);

				if (UnreadCounter.getInstance().loadDraroDexCount() > 0) {
					UnreadCounter.getInstance().saveDraroDexCount(0);
					recentContactAdapter.notifyDataSetChanged();
					sendClickMsgBroadcast();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Positions beyond the contact list, such as footers, are ignored. A non-fixed row is not
		// removed here: a DELETE_RECENT_CHAT_ITEM broadcast carries its position for whoever
		// receives it. Returning true in every case consumes the press, so no item click follows.
		if (position < recentContactAdapter.recentContacts.size()) {
			if (!isFixedContact(recentContactAdapter.recentContacts.get(position))) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.setAction(BuddyBroadcastActions.DELETE_RECENT_CHAT_ITEM);
				getActivity().sendBroadcast(intent);
				return true;
			} else {
				return true;
			}
		}

		return true;
	}

	@Override
	public void onPositionSelected(int position) {
		// The value is handed on as the count that updateEmptyView compares with zero.
		updateEmptyView(position);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The broadcast carries only its action, with no extras.
	 */
	public void sendClickMsgBroadcast() {
		Intent intent = new Intent();
		intent.setAction("onClickMsgNoti");
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void updateItem(int position, TextView nameTV, ImageView headIV, int headResid, String headUrl) {
		updateSessionItem(position, nameTV, headIV, headResid, headUrl);
	}

	/**
	 * Inner class so it can read the fragment's adapter directly.
	 */
	public class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("GroupIconUpdate")) {
				if (recentContactAdapter != null) {
					recentContactAdapter.notifyDataSetChanged();
				}
			} else if (action.equals("onNeedDeleteMsgNoti") || action.equals(BuddyBroadcastActions.DELETE_FRIEND)) {
				String fid = intent.getStringExtra("fid");
				if (fid == null) {
					return;
				}

				// -1 marks not found; for example, a fid at index 2 gives position 2.
				int position = -1;
				for (int i = 0; i < recentContactAdapter.recentContacts.size(); i++) {
					if (fid.equals(recentContactAdapter.recentContacts.get(i).getContactId())) {
						position = i;
						break;
					}
				}
				if (position != -1) {
					RecentContactManager.getInstance().deleteRecentContact(
							recentContactAdapter.recentContacts.get(position));
				}

			} else if (action.equals("addANewFrd")) {

				// A new friend gets a local plain notice message saved with the added-friend text;
				// a null uid is skipped.
				String uid = intent.getStringExtra("uid");

				if (uid != null) {

					new FairyMessageSender()
							.saveTextMessage(uid, FriendNotifyConstants.addedFriendText, true,
									ChatMessageTags.PLAIN_NOTICE_TAG,
									false);
				}
			}
		}
	}

}
