/*
 * Shows the signed-in user's recent chat list and routes taps and long presses on it. The list
 * adapter and every click handler read the shared RecentContactCache.contacts list, so an adapter
 * position is also an index into that list. onCreateView inflates the layout, and
 * onActivityCreated then finds the views, binds the adapter, registers ChatReceiver and sets this
 * fragment as RecentContactManager's data listener. onDestroyView undoes both registrations.
 * Broadcasts received by ChatReceiver refresh the list, delete a conversation or save a notice
 * about a new friend. RecentContactManager calls back into onPositionSelected, which switches
 * between the logged-out, empty and list views.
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

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.chat.MsgTypeFilter;
import com.netease.hearthstoneapp.personalcenter.activity.GroupMsgActivity;
import com.netease.hearthstoneapp.personalcenter.activity.MsgBroadActivity;
import com.netease.hearthstoneapp.personalcenter.activity.P2pMsgActivity;
import com.netease.hearthstoneapp.personalcenter.activity.SysMsgActivity;
import com.netease.hearthstoneapp.personalcenter.activity.VerificationMsgActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import app.buddy.BuddyBroadcastActions;
import app.chat.recent.adapter.RecentContactAdapter;
import app.chat.recent.adapter.RecentContactCache;
import app.chat.recent.adapter.RecentContactLoader;
import app.chat.recent.callback.AvatarLoader;
import app.customer.db.CustomerDao;
import app.customer.db.GroupDbHelper;
import app.chat.recent.model.RecentContactsListener;
import app.unread.UnreadCounter;
import app.chat.recent.RecentContactManager;
import app.chat.recent.RecentPositionListener;
import app.head.loader.HeadImageLoader;
import app.net.api.UserApi;
import app.friend.notify.FairyMessageSender;
import app.friend.notify.FriendNotifyConstants;
import app.account.SessionState;
import app.team.store.TeamDao;
import ne.sh.chat.model.ChatMessageTags;

import java.util.List;

import ne.sh.chat.ugdRcentcontact.recentBean.RecentContactBean_ugd;
import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.group.model.bean.Group;

public class ChatFragmentUgd extends NeFragment implements View.OnClickListener,
		RecentPositionListener, AdapterView.OnItemClickListener,
		AvatarLoader, AdapterView.OnItemLongClickListener, RecentContactsListener {
	
	private ListView recentListView;
	private View rootView;
	private RecentContactAdapter adapter;

	private LinearLayout emptyNotice;
	private View unloginView;
	private Button loginButton;
	/**
	 * Created with the fragment; initRecentList hands it the context and user id before the
	 * adapter is bound.
	 */
	private RecentContactLoader recentLoader = new RecentContactLoader();
	private MsgTypeFilter msgTypeFilter = new MsgTypeFilter();
	/**
	 * Created in registerReceiver and unregistered in onDestroyView.
	 */
	private ChatReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ps_fragment_chat, container, false);
		return rootView;
	}

	/**
	 * Chooses one of three states. Logged out shows only the login view. When logged in, the list
	 * is shown if count is positive or the list has a footer; otherwise the empty notice is shown.
	 * In the empty case the other two views are set to INVISIBLE rather than GONE, so they keep
	 * their layout space. Example: logged in, count 0 and no footer gives the empty notice.
	 */
	private void updateEmptyView(int count) {
		if(!SessionState.loginInfo.isLoggedIn()) {
			unloginView.setVisibility(View.VISIBLE);
			emptyNotice.setVisibility(View.GONE);
			recentListView.setVisibility(View.GONE);
		} else {
			if(count > 0 || recentListView.getFooterViewsCount() > 0) {
				unloginView.setVisibility(View.GONE);
				emptyNotice.setVisibility(View.GONE);
				recentListView.setVisibility(View.VISIBLE);
			} else {
				unloginView.setVisibility(View.INVISIBLE);
				emptyNotice.setVisibility(View.VISIBLE);
				recentListView.setVisibility(View.INVISIBLE);
			}
		}
	}

	// Built-in system conversations, which cannot be deleted
	private boolean isSystemAccount(RecentContactBean_ugd item) {
		// Compares the contact id only. onItemLongClick uses this to skip the delete broadcast,
		// and onItemClick opens a separate screen for each of these three ids.
		return "hoself3".equals(item.getContactId())
				|| "hoself2".equals(item.getContactId())
				|| "hoself1".equals(item.getContactId());

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registrations made in onActivityCreated. Without this, the receivers would
		// outlive the view and touch views that no longer exist.
		RecentContactManager.getInstance().unregisterReceiver(getActivity());
		getActivity().unregisterReceiver(receiver);
	}

	private void registerReceiver() {
		receiver = new ChatReceiver();
		IntentFilter filter = new IntentFilter();
		// These four action strings are the ones ChatReceiver.onReceive handles; an action added
		// here also needs a branch there.
		filter.addAction("GroupIconUpdate");
		filter.addAction("onNeedDeleteMsgNoti");
		filter.addAction("addANewFrd");
		filter.addAction("onNeedRefresh");
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot
		// deliver these actions to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	/**
	 * The adapter wraps RecentContactCache.contacts directly, not a copy, so the click handlers'
	 * get(pos) calls see the same rows the list displays.
	 */
	private void initRecentList(String userId) {
		recentLoader.initObservers(getContext(), userId);
		recentListView.setClickable(true);
		recentListView.setOnItemClickListener(this);
		recentListView.setOnItemLongClickListener(this);
		adapter = new RecentContactAdapter(RecentContactCache.contacts, getContext());
		adapter.setListener(this);
		recentListView.setAdapter(adapter);
	}

	private void initViews() {
		unloginView = rootView.findViewById(R.id.personalcenter_v2_unlogin_chat);
		emptyNotice = (LinearLayout) rootView
				.findViewById(R.id.nothingHappenedNotice);
		recentListView = (ListView) rootView.findViewById(R.id.recent_contact);
		recentListView.setDivider(null);
		loginButton = (Button) unloginView.findViewById(R.id.LoginBtn);
		loginButton.setOnClickListener(this);
		// Resets the manager's loaded flag each time the views are built, before the recent list
		// is initialised.
		RecentContactManager.getInstance().loaded = false;

		// Must run after the view lookups above, because initRecentList configures recentListView.
		initRecentList(SessionState.userProfile.getInformation().getUid());
	}

	/**
	 * Opens the group screen for the team at pos. It first looks for a locally stored group
	 * through TeamDao. If there is none, it syncs teams for the current user and rebuilds a Group
	 * from GroupDbHelper's ContentValues: each value goes through toString, and longitude and
	 * latitude through Double.parseDouble. Both paths pass the Group as "flag_board" and use
	 * FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top is reused.
	 */
	private void openGroupChat(int pos) {
		String contactId = RecentContactCache.contacts.get(pos).getContactId();
		Group group = TeamDao.getInstance()
				.getHosGroup(getActivity(), contactId);
		if (group != null) {
			Intent intent = new Intent(this.getActivity(),
					GroupMsgActivity.class);
			intent.putExtra("flag_board", group);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

		} else {
			TeamDao.getInstance().syncTeams(getActivity(),
					SessionState.userProfile.getInformation().getUid());
			ContentValues values = GroupDbHelper.getInstance(getActivity())
					.getGroupValues(getActivity(), contactId);
			Group group1 = new Group(values.get("gid")
					.toString(), values.get("name").toString(),
					values.get("num").toString(), values.get(
							"intro").toString(), Double
							.parseDouble(values.get("longitude")
									.toString()), Double
							.parseDouble(values.get("latitude")
									.toString()), values.get(
							"location").toString(),
					values.get("owner").toString(), values.get(
							"uid").toString(), values.get(
							"maxnum").toString());

			Intent intent = new Intent(this.getActivity(),
					GroupMsgActivity.class);
			intent.putExtra("flag_board", group1);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * The contact id is the receiver's IM id; the display name and fid are looked up in
	 * CustomerDao by that id, with "hos" as the second argument to the fid lookup.
	 */
	private void openP2pChat(int pos) {
		Intent intent = new Intent(this.getActivity(), P2pMsgActivity.class);
		intent.putExtra("receiverIMID",
				RecentContactCache.contacts.get(pos).getContactId());
		intent.putExtra(
				"fBtlName",
				CustomerDao.getInstance(getActivity()).getNameByImId(
						RecentContactCache.contacts.get(pos).getContactId()));
		intent.putExtra(
				"fId",
				CustomerDao.getInstance(getActivity()).getFidByImId(
						RecentContactCache.contacts.get(pos).getContactId(),
						"hos"));
		intent.putExtra("needShowPersonalInfo", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void openSysMsg(int pos) {
		Intent intent = new Intent(this.getActivity(), SysMsgActivity.class);
		intent.putExtra("receiverIMID",
				RecentContactCache.contacts.get(pos).getContactId());
		intent.putExtra("needShowPersonalInfo", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: views and adapter must exist before the receiver or the data listener can
		// trigger refreshes that use them.
		initViews();
		registerReceiver();
		RecentContactManager.getInstance().setDataListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LoginBtn) {
			UserApi.startLoginActivity();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dispatches on session type. P2P and Team open their chat screens. For type None, the
		// contact id selects a system screen, and that screen's unread count is reset to 0 and the
		// adapter notified so its badge clears. Any other session type opens nothing.
		if (RecentContactCache.contacts.get(pos).getSessionTypeEnum() == SessionTypeEnum.P2P) {
			openP2pChat(pos);
		} else if (RecentContactCache.contacts.get(pos).getSessionTypeEnum() == SessionTypeEnum.Team) {
			openGroupChat(pos);
		} else if (RecentContactCache.contacts.get(pos).getSessionTypeEnum() == SessionTypeEnum.None) {
			switch (RecentContactCache.contacts.get(pos).getContactId()) {
			case "hoself3":
				openSysMsg(pos);
				UnreadCounter.getInstance().saveSysLetterCount(0);
				adapter.notifyDataSetChanged();
				break;
			case "hoself2":
				UnreadCounter.getInstance().saveVerificationCount(0);
				adapter.notifyDataSetChanged();
				startActivity(
						new Intent(getActivity(), VerificationMsgActivity.class));
				break;
			case "hoself1":
				UnreadCounter.getInstance().saveDraroDexCount(0);
				adapter.notifyDataSetChanged();
				startActivity(
						new Intent(getActivity(), MsgBroadActivity.class));
				break;
			}
		}
		// Sent after every tap, whatever the session type or branch taken.
		Intent intentInvoke = new Intent();
		intentInvoke.setAction("onClickMsgNoti");
		getActivity().sendBroadcast(intentInvoke);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {

		// The bounds check ignores positions past the cached list, such as a footer row. The
		// method returns true in every case, consuming the long press so no item click follows it.
		if (pos < RecentContactCache.contacts.size()) {
			if (isSystemAccount(RecentContactCache.contacts.get(pos))) {
				return true;
			}

			// Deletion is requested by broadcasting the row position; the handler of
			// DELETE_RECENT_CHAT_ITEM is expected to do the delete.
			Intent intent = new Intent();
			intent.putExtra("position", pos);
			intent.setAction(BuddyBroadcastActions.DELETE_RECENT_CHAT_ITEM);
			getActivity().sendBroadcast(intent);
		}
		return true;
	}

	public class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions show the list and rebind the adapter to the current cache contents.
			if (action.equals("GroupIconUpdate") || action.equals("onNeedRefresh")) {
				recentListView.setVisibility(View.VISIBLE);
				adapter.changeData(RecentContactCache.contacts);
			} else if (action.equals("onNeedDeleteMsgNoti")) {
				final String fid = intent.getStringExtra("fid");
				// Asynchronous SDK query. Only onSuccess acts; the failure and exception callbacks
				// leave the list unchanged.
				NIMClient.getService(MsgService.class).queryRecentContacts()
						.setCallback(new RequestCallback<List<RecentContact>>() {
							@Override
							public void onFailed(int code) {
								
							}

							@Override
							public void onSuccess(List<RecentContact> recents) {
								// Deletes only the first SDK contact whose id equals fid.
								for(RecentContact re : recents){
									if(re.getContactId().equals(fid)){
										RecentContactManager.getInstance()
												.deleteRecentContact(re);
										break;
									}
								}
								// Removes the first matching cache row. The break right after
								// remove is required, because continuing a for-each loop over a
								// list just modified would throw ConcurrentModificationException.
								for(RecentContactBean_ugd item : RecentContactCache.contacts){
									if(item.getContactId().equals(fid)){
										RecentContactCache.contacts.remove(item);
										break;
									}
								}
								adapter.changeData(RecentContactCache.contacts);
							}

							@Override
							public void onException(Throwable exception) {

							}
						});
			} else if (action.equals("addANewFrd")) {
				String uid = intent.getStringExtra("uid");
				// A missing uid extra is ignored; otherwise the fixed added-friend text is saved
				// as a plain notice message for that uid.
				if (uid != null) {
					new FairyMessageSender().saveTextMessage(uid,
							FriendNotifyConstants.addedFriendText, true,
							ChatMessageTags.PLAIN_NOTICE_TAG, false);
				}
			}
		}
	}

	@Override
	public void onPositionSelected(int index) {
		// The index received from RecentContactManager is used as the row count, so 0 with no
		// footer shows the empty notice.
		updateEmptyView(index);
	}

	@Override
	public void loadAvatar(ImageView view, RecentContactBean_ugd item) {
		// Nothing is loaded when imguri is null or the session type is neither P2P nor Team. For
		// P2P, imguri is parsed as an integer head id, and an empty string maps to 500. A
		// non-numeric imguri throws NumberFormatException, which the catch swallows, so the
		// ImageView keeps whatever it showed. Team rows load the group icon by contact id.
		try {
			if (item.getImguri() != null && item.getSessionTypeEnum().equals(SessionTypeEnum.P2P)) {
				HeadImageLoader.getInstance().displayHeadWithOptions(
						getContext(), view,
						item.getImguri() != null ? (item.getImguri().equals("") ? 500
								: Integer.valueOf(item.getImguri())) : 500,
						item.getContactId(), false, null);
			} else if(item.getImguri() != null && item.getSessionTypeEnum().equals(SessionTypeEnum.Team)){
				HeadImageLoader.getInstance().displayGroupIcon(
						view, item.getContactId());
			}
		} catch (Exception e) {
			// no avatar
		}
	}

	@Override
	public void onRecentAdded(List<RecentContact> msgs) {
		// The SDK's list is passed to msgTypeFilter.removeFilteredContacts; this method does
		// nothing else with it.
		msgTypeFilter.removeFilteredContacts(msgs);
	}

	@Override
	public void onRecentUpdated(List<RecentContact> msgs) {
		msgTypeFilter.removeFilteredContacts(msgs);
	}
}
