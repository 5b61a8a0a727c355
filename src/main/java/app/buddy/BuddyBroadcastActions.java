/*
 * Holds the intent action strings for friend-related broadcasts. They cover deleting a friend or a
 * recent-chat item, refreshing a head image, and paired signals for an unknown buddy met in local,
 * instance or recent-contact data and for when its handling is done. DELETE_FRIEND and
 * DELETE_RECENT_CHAT_ITEM reuse the BroadcastActions values, so receivers of either constant match
 * the same intents.
 */
package app.buddy;

import app.broadcast.action.BroadcastActions;

/**
 * 好友相关的广播 action
 */
public class BuddyBroadcastActions {
	// 删除好友
	public static final String DELETE_FRIEND = BroadcastActions.DELETE_FRIEND;
	// 删除最近聊天列表项
	public static final String DELETE_RECENT_CHAT_ITEM = BroadcastActions.DELETE_RECENT_CHAT_ITEM;
	// 头像更新通知
	public static final String REFRESH_HEAD_IMAGE_NOTIFICATION = "refreshHeadImageNotification";
	// 遇到未知好友（本地/实例/最近联系人），需要拉取资料
	public static final String ON_UNKNOWN_BUDDY_LOCAL = "onUnknownBuddyLocal";
	public static final String ON_UNKNOWN_BUDDY_INSTANCE = "onUnknownBuddyInstance";
	public static final String ON_UNKNOWN_BUDDY_RECENT_CONTACT = "onUnknownBuddyRecentContact";
	// 未知好友资料处理完成
	public static final String AFTER_DEAL_UNKNOWN_BUDDY_LOCAL = "afterDealUnknownBuddyLocal";
	public static final String AFTER_DEAL_UNKNOWN_BUDDY_INSTANCE = "afterDealUnknownBuddyInstance";
	public static final String AFTER_UNKNOWN_BUDDY_RECENT_CONTACT = "afterUnknownBuddyRecentContact";
}
