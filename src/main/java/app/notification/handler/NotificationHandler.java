/*
 * Callbacks that CustomNotificationDispatcher.dispatch calls, exactly one per received custom
 * notification, chosen by the act field of its JSON content. Each gets the context given at
 * registration and the raw notification, so it reads any further fields itself.
 */
package app.notification.handler;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * 自定义通知按类型分发后的处理
 */
public interface NotificationHandler {
    void onBanned(Context context, CustomNotification notification);

    void onFriendAdded(Context context, CustomNotification notification);

    void onFriendAccepted(Context context, CustomNotification notification);

    void onFriendDeleted(Context context, CustomNotification notification);

    void onGroupJoinRequested(Context context, CustomNotification notification);

    void onGroupJoinAccepted(Context context, CustomNotification notification);

    void onGroupJoinRefused(Context context, CustomNotification notification);

    void onGroupOwnerDeleted(Context context, CustomNotification notification);

    void onGroupInviteRefused(Context context, CustomNotification notification);

    /**
     * Also called for an unrecognised act when the content contains MsgBId.
     */
    void onPostCommentOrAt(Context context, CustomNotification notification);

    void onOtherNotification(Context context, CustomNotification notification);
}
