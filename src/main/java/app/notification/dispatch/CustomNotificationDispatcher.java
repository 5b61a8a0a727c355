/*
 * Routes IM custom notifications to a NotificationHandler by the act field of their JSON content.
 * register wraps a handler in an Observer that calls dispatch, keeps it in a static map keyed by
 * handler, and subscribes or unsubscribes it with the IM SDK; the map lets unregistering pass the
 * same Observer object that was registered. dispatch parses the content once and tries the act
 * values in a fixed order, with onOtherNotification as the fallback.
 */
package app.notification.dispatch;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.notification.handler.NotificationHandler;

/**
 * 监听 IM 自定义通知，按内容 JSON 的 "act" 分发给 NotificationHandler：
 * ban 封号；addf 好友申请；acceptf 好友通过；delf 被删好友；
 * groupapply 入群申请；groupjoinaccept 入群通过；groupjoinrefuse 入群被拒；
 * groupownerdel 群主解散/移除；groupinviterefuse 群邀请被拒；
 * comment / at 或带 MsgBId 的留言（评论、@）；其余交给 onOtherNotification。
 */
public class CustomNotificationDispatcher {
    public static final String ACT_BAN = "ban";
    public static final String ACT_FRIEND_ADD = "addf";
    public static final String ACT_FRIEND_ACCEPT = "acceptf";
    public static final String ACT_FRIEND_DELETE = "delf";
    public static final String ACT_GROUP_APPLY = "groupapply";
    public static final String ACT_GROUP_JOIN_ACCEPT = "groupjoinaccept";
    public static final String ACT_GROUP_JOIN_REFUSE = "groupjoinrefuse";
    public static final String ACT_GROUP_OWNER_DELETE = "groupownerdel";
    public static final String ACT_GROUP_INVITE_REFUSE = "groupinviterefuse";
    public static final String ACT_COMMENT = "comment";
    public static final String ACT_AT = "at";

    // 同一个 handler 注册/注销时要用同一个 Observer
    private static final Map<NotificationHandler, Observer<CustomNotification>> observers =
            new HashMap<NotificationHandler, Observer<CustomNotification>>();

    public void register(final Context context, boolean register, final NotificationHandler handler) {
        Observer<CustomNotification> observer;
        synchronized (observers) {
            if (register) {
                // A handler that is already registered returns at once, so it never gets two
                // observers and two calls per notification.
                if (observers.containsKey(handler)) {
                    return;
                }
                observer = new Observer<CustomNotification>() {
                    @Override
                    public void onEvent(CustomNotification notification) {
                        dispatch(context, notification, handler);
                    }
                };
                observers.put(handler, observer);
            } else {
                // Unregistering a handler that was never registered returns without calling the
                // SDK.
                observer = observers.remove(handler);
                if (observer == null) {
                    return;
                }
            }
        }
        // Runs outside the lock; the map entry is already added or removed by the time the SDK is
        // called.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(observer, register);
    }

    static void dispatch(Context context, CustomNotification notification, NotificationHandler handler) {
        String act = "";
        boolean letter = false;
        // Content that is not JSON is logged and leaves act empty and letter false, so it ends up
        // in onOtherNotification.
        try {
            JSONObject obj = new JSONObject(notification.getContent());
            act = obj.optString("act");
            // Only the presence of MsgBId matters, not its value.
            letter = obj.has("MsgBId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ACT_BAN.equals(act)) {
            handler.onBanned(context, notification);
        } else if (ACT_FRIEND_ADD.equals(act)) {
            handler.onFriendAdded(context, notification);
        } else if (ACT_FRIEND_ACCEPT.equals(act)) {
            handler.onFriendAccepted(context, notification);
        } else if (ACT_FRIEND_DELETE.equals(act)) {
            handler.onFriendDeleted(context, notification);
        } else if (ACT_GROUP_APPLY.equals(act)) {
            handler.onGroupJoinRequested(context, notification);
        } else if (ACT_GROUP_JOIN_ACCEPT.equals(act)) {
            handler.onGroupJoinAccepted(context, notification);
        } else if (ACT_GROUP_JOIN_REFUSE.equals(act)) {
            handler.onGroupJoinRefused(context, notification);
        } else if (ACT_GROUP_OWNER_DELETE.equals(act)) {
            handler.onGroupOwnerDeleted(context, notification);
        } else if (ACT_GROUP_INVITE_REFUSE.equals(act)) {
            handler.onGroupInviteRefused(context, notification);
        } else if (ACT_COMMENT.equals(act) || ACT_AT.equals(act) || letter) {
            handler.onPostCommentOrAt(context, notification);
        } else {
            handler.onOtherNotification(context, notification);
        }
    }
}
