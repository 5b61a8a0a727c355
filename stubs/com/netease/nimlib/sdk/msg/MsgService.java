// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/** Messages, history and recent contacts of the logged-in account. */
public interface MsgService {
    /** No chat is open: every incoming message counts as unread and may be notified. */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    /** The chat the user is looking at: its messages count as read ("all": no notifications at all). */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /** Stores the message in its session; the outcome comes through observeMsgStatus. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Stores a locally built message as if it had arrived; notify also tells the receive observers. */
    InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify);

    /** Newest first, skipping the offset newest ones. */
    InvocationFuture<List<IMMessage>> queryMessageList(String sessionId, SessionTypeEnum sessionType, int offset, int limit);

    InvocationFuture<List<RecentContact>> queryRecentContacts();

    void deleteChattingHistory(IMMessage message);

    /** Removes the conversation from the recent contacts; its history stays. */
    void deleteRecentContact(RecentContact recent);

    void deleteRecentContact2(String account, SessionTypeEnum sessionType);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    /** Fetches the attachment (or its thumbnail); the outcome comes through observeMsgStatus. */
    AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb);

    InvocationFuture<Void> sendCustomNotification(CustomNotification notification);
}
