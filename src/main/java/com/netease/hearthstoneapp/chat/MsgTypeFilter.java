/*
 * Filters chat messages and recent contacts by their message type against the shared
 * MessageTypes.messageTypes list. The list is loaded lazily by ensureFilterLoaded, which runs
 * initMessageTypes only while the list is empty.
 */
package com.netease.hearthstoneapp.chat;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import app.chat.message.MessageTypes;

import java.util.ArrayList;
import java.util.List;

public class MsgTypeFilter {
	public void ensureFilterLoaded() {
		if (MessageTypes.messageTypes.size() == 0) {
			MessageTypes.initMessageTypes();
		}
	}

	public boolean isMessageType(final IMMessage msg, final MsgTypeEnum type) {
		return msg.getMsgType().equals(type);
	}

	public boolean isContactType(RecentContact contact, final MsgTypeEnum type) {
		return contact.getMsgType().equals(type);
	}

	/**
	 * Returns false when the message's type appears in the list and true otherwise, loading the
	 * list first.
	 */
	public boolean isMessageAllowed(IMMessage msg) {
		ensureFilterLoaded();

		for (MsgTypeEnum rawType : MessageTypes.messageTypes) {
			if (isMessageType(msg, rawType)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Does not load the list itself; with an empty list every contact counts as allowed.
	 */
	public boolean isContactAllowed(RecentContact contact) {
		for (MsgTypeEnum rawType : MessageTypes.messageTypes) {
			if (isContactType(contact, rawType)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 移除消息类型不在 MessageTypes 列表中的联系人
	 */
	public void removeFilteredContacts(List<RecentContact> recentList) {
		ensureFilterLoaded();
		List<RecentContact> newList = new ArrayList<RecentContact>();
		if (recentList == null) {
			return;
		}
		for (RecentContact contact : recentList) {
			if (isContactAllowed(contact)) {
				newList.add(contact);
			}
		}
		// Removes in place: for contacts typed A, B, C with only A listed, B and C are removed and
		// A stays.
		recentList.removeAll(newList);
	}
}
