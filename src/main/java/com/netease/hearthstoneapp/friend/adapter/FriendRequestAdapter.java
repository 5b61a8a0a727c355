/*
 * Shows incoming friend requests in a pinned-header list. The user part of each row is drawn
 * through FriendViewBinder, and each row adds either an accept button or an already-replied label.
 * Taps on the button are sent to the handler as message what 1, with the row position in arg1 and
 * the requester uid in obj. The adapter also serves as the list's scroll listener, so the pinned
 * header is repositioned on every scroll.
 */
package com.netease.hearthstoneapp.friend.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.netease.hearthstoneapp.R;

import app.friend.list.adapter.FriendItemHolder;
import app.friend.list.adapter.FriendViewBinder;
import app.head.picker.HeadSelectListener;
import app.util2.AnalyticsTracker;

import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;
import ne.sh.utils.view.PinnedHeaderListView;

import netease.ssapp.frame.personalcenter.friend.model.bean.RefFriendBean;
import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class FriendRequestAdapter extends NeBaseAdapter<RefFriendBean> implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * This listener is passed to FriendViewBinder for head-image clicks. It stays null until
	 * setListener is called, so it should be set before the list first renders.
	 */
	private HeadSelectListener listener;
	private Handler  handler;

	public FriendRequestAdapter(List<RefFriendBean> data, Context ctx,Handler handler) {
		super(data, ctx);
		this.handler = handler;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {

		FriendItemHolder holder = null;
		if (convertView == null) {
			holder = new FriendItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.frienditem_common_hs, null);
			FriendViewBinder.findViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (FriendItemHolder) convertView.getTag();
		}

		bindItem(position, holder);
		return convertView;
	}

	private void bindItem(final int position, FriendItemHolder holder) {
		RefFriendBean  refFriend = data.get(position);
		final UserInformation userInfo = refFriend.getUserInformation();
		FriendViewBinder.bind(context, userInfo, holder, listener);
		//判断是否已回复
		if(refFriend.isReply()){
			holder.applyButton.setVisibility(View.GONE);
			holder.appliedText.setVisibility(View.VISIBLE);
		}else{
			// Both views are set in each branch because rows are recycled between requests.
			holder.applyButton.setVisibility(View.VISIBLE);
			holder.appliedText.setVisibility(View.GONE);
			holder.applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsTracker.trackEvent2("P5_click_\u63a8\u8350\u597d\u53cb\u7533\u8bf7");
					Message msg = handler.obtainMessage();
					msg.arg1 = position;
					msg.obj = userInfo.getUid();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});
		}
		
	}

	public void setListener(HeadSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The cast requires this adapter to be registered as the scroll listener of a
		// PinnedHeaderListView; any other AbsListView throws ClassCastException here.
		PinnedHeaderListView listView =(PinnedHeaderListView) view;
		listView.configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public int getPinnedHeaderState(int section) {
		// Section 0 gets state 0 and every later section gets state 1; for example, section 2
		// yields 1.
		return section>=1?1:0;
	}

	@Override
	public void configurePinnedHeader(View header, int section, int textVisible) {
		
	}

}
