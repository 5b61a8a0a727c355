/*
 * Binds phone contacts to rows, where each contact is a map with "name", "uid" and "phoneNumber"
 * keys. Each row shows one of three actions, chosen by whether the uid is in FriendCacheLists.uids
 * or FriendCacheLists.recentIds. Clicks are not acted on here but are reported to the handler
 * given at construction.
 */
package com.netease.hearthstoneapp.friend.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.friend.cache.FriendCacheLists;

import com.netease.hearthstoneapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import ne.sh.utils.commom.base.NeBaseAdapter;

/**
 * 添加手机好友的Adapter
 */
public class ContactAdapter extends NeBaseAdapter<HashMap<String, Object>> {

	/**
	 * Receives click messages: what 3 carries a phone number to invite, and what 4 carries a uid
	 * to send a friend request to.
	 */
	Handler handler;

	public ContactAdapter(
			ArrayList<HashMap<String, Object>> data, Context ctx,Handler  handler) {
		super(data, ctx);
		this.handler = handler;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		ContactViewHolder holder = null;
		if (convertView == null) {
			holder = new ContactViewHolder();
			convertView = inflater.inflate(R.layout.pc_add_contact_item_hs, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.applyButton = (TextView) convertView
					.findViewById(R.id.tv_apply);
			holder.appliedText = (TextView) convertView
					.findViewById(R.id.tv_applyed);
			holder.inviteButton = (TextView) convertView
					.findViewById(R.id.tv_invite);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}

	private void bindView(ContactViewHolder holder, final int position) {
		String name = (String) data.get(position).get("name");
		final String uid = (String) data.get(position).get("uid");
		holder.name.setText(name);

		// A missing uid, or the literal string "null", means the contact has no account, so only
		// the invite button is shown.
		if (uid != null && !uid.equals("null")) {
			// A contact who is not yet a friend but is already in recentIds gets the applied text
			// and no buttons.
			if (!FriendCacheLists.uids.contains(uid)
					&& FriendCacheLists.recentIds.contains(uid)) {
				holder.inviteButton.setVisibility(View.GONE);
				holder.applyButton.setVisibility(View.GONE);
				holder.appliedText.setVisibility(View.VISIBLE);
			} else {
				// Every branch sets the visibility of all three views, because a recycled row may
				// still show the state of another contact.
				if (!FriendCacheLists.uids.contains(uid)) {
					holder.inviteButton.setVisibility(View.GONE);
					holder.applyButton.setVisibility(View.VISIBLE);
					holder.appliedText.setVisibility(View.GONE);
					holder.applyButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Message msg = handler.obtainMessage();
							msg.what = 4;
							// The uid is looked up by position when the button is tapped, so it
							// reflects the list contents at that moment.
							msg.obj = data.get(position).get("uid");
							handler.sendMessage(msg);
						}
					});
				} else {
					// A uid that is already in uids belongs to a friend, so the row shows only the
					// name.
					holder.inviteButton.setVisibility(View.GONE);
					holder.applyButton.setVisibility(View.GONE);
					holder.appliedText.setVisibility(View.GONE);
				}
			}
		} else {
			holder.inviteButton.setVisibility(View.VISIBLE);
			holder.applyButton.setVisibility(View.GONE);
			holder.appliedText.setVisibility(View.GONE);
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					msg.obj = data.get(position).get("phoneNumber");
					msg.what = 3;
					handler.sendMessage(msg);
				}
			});

		}
	}

	class ContactViewHolder {
		TextView name;
		TextView applyButton;
		TextView appliedText;
		TextView inviteButton;
	}
}
