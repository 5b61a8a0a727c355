/*
 * Keeps one registration each of two BroadcastReceivers that react to messages or recent contacts
 * mentioning unknown users or groups. When such a broadcast arrives, the receiver passes the
 * comma-separated ids from its extras to MessageLoader, which fetches and stores them; once the
 * users are loaded it sends a follow-up broadcast, copying the original payload extras where there
 * are any, so the waiting screen can continue. Loading uses SessionState.appContext, so
 * SessionInitializer.start must have run first.
 */
package app.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.account.SessionState;
import app.buddy.BuddyBroadcastActions;

import java.io.Serializable;
import java.util.ArrayList;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

/**
 * Message 相关广播接收器的注册与注销。
 * - MessageReceiver：接收即时/本地消息时对未知成员做拉取 + 重发。
 * - UnknownMemberReceiver：响应最近联系人中的未知成员加载。
 */
public class ReceiverRegistry {

    private static ReceiverRegistry instance;

    /**
     * Only the latest receiver of each kind is kept; registering twice without unregistering
     * leaves the earlier one registered with no reference left to remove it.
     */
    private MessageReceiver messageReceiver;
    private UnknownMemberReceiver unknownReceiver;

    public static ReceiverRegistry getInstance() {
        if (instance == null) instance = new ReceiverRegistry();
        return instance;
    }

    /**
     * Pairs with unregisterMessageReceiver; the instant and local actions share this one receiver.
     */
    public void registerMessageReceiver(Context context) {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BuddyBroadcastActions.ON_UNKNOWN_BUDDY_INSTANCE);
        filter.addAction(BuddyBroadcastActions.ON_UNKNOWN_BUDDY_LOCAL);
        context.registerReceiver(messageReceiver, filter);
    }

    /**
     * Pairs with unregisterUnknownReceiver, which SessionInitializer.release calls.
     */
    public void registerUnknownReceiver(Context context) {
        unknownReceiver = new UnknownMemberReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BuddyBroadcastActions.ON_UNKNOWN_BUDDY_RECENT_CONTACT);
        context.registerReceiver(unknownReceiver, filter);
    }

    public void unregisterMessageReceiver(Context context) {
        // Exceptions are ignored, such as the IllegalArgumentException Android throws for a
        // receiver that is not registered, so a repeated call does not throw.
        try {
            if (messageReceiver != null) context.unregisterReceiver(messageReceiver);
        } catch (Exception e) {}
    }

    public void unregisterUnknownReceiver(Context context) {
        try {
            if (unknownReceiver != null) context.unregisterReceiver(unknownReceiver);
        } catch (Exception e) {}
    }

    /** 响应最近联系人的未知成员加载。 */
    private class UnknownMemberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The filter already limits actions; the check keeps the handler to the recent-contact
            // action.
            if (intent.getAction().equals(BuddyBroadcastActions.ON_UNKNOWN_BUDDY_RECENT_CONTACT)) {
                String unknowBuddys_instance = intent.getStringExtra("unknowBuddys_instance");
                String unknowTeams_instance = intent.getStringExtra("unknowTeams_instance");
                // Users and groups load independently: AFTER_UNKNOWN_BUDDY_RECENT_CONTACT is sent
                // once when users are merged and again by loadGroups, so listeners may see it
                // twice. An empty id string skips that part, including its broadcast.
                MessageLoader.getInstance().loadUserInfo(SessionState.appContext, unknowBuddys_instance,
                        new MessageLoader.ResultCallback() {
                            @Override
                            public void onLoaded(ArrayList<UserInformation> userInformations) {
                                System.out.println("step 4 获取到 userInformations=" + userInformations.size() + "并发送");
                                Intent intent = new Intent();
                                intent.setAction(BuddyBroadcastActions.AFTER_UNKNOWN_BUDDY_RECENT_CONTACT);
                                context.sendBroadcast(intent);
                            }
                        });
                MessageLoader.getInstance().loadGroups(unknowTeams_instance, context);
            }
        }
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // Instant-message path: the original intent is captured so its messages and flags can
            // be copied onto the follow-up.
            if (action.equals(BuddyBroadcastActions.ON_UNKNOWN_BUDDY_INSTANCE)) {
                String unknownBuddys = intent.getStringExtra("unknowBuddys_instance");
                System.out.println("get unkonw 接收到即时消息未知人员...");
                MessageLoader.getInstance().loadUserInfo(SessionState.appContext, unknownBuddys,
                        new MessageLoader.ResultCallback() {
                            @Override
                            public void onLoaded(ArrayList<UserInformation> userInformations) {
                                Intent intent2 = new Intent();
                                intent2.setAction(BuddyBroadcastActions.AFTER_DEAL_UNKNOWN_BUDDY_INSTANCE);
                                // The messages extra is passed through unchanged; both flags
                                // default to false when absent.
                                intent2.putExtra("messages_instance",
                                        (Serializable) intent.getSerializableExtra("messages_instance"));
                                intent2.putExtra("needScrollToBottom_instance",
                                        intent.getBooleanExtra("needScrollToBottom_instance", false));
                                intent2.putExtra("needRefresh_instance",
                                        intent.getBooleanExtra("needRefresh_instance", false));
                                // Restricting the package keeps the follow-up broadcast inside
                                // this app.
                                intent2.setPackage(context.getPackageName());
                                context.sendBroadcast(intent2);
                            }
                        });
            } else if (action.equals(BuddyBroadcastActions.ON_UNKNOWN_BUDDY_LOCAL)) {
                // Local-history path: same fetch, but the follow-up carries the loaded message
                // list, the request count (default 0) and the offset flag.
                String unknowBuddys_local = intent.getStringExtra("unknowBuddys_local");
                MessageLoader.getInstance().loadUserInfo(SessionState.appContext, unknowBuddys_local,
                        new MessageLoader.ResultCallback() {
                            @Override
                            public void onLoaded(ArrayList<UserInformation> userInformations) {
                                Intent intent2 = new Intent();
                                intent2.setAction(BuddyBroadcastActions.AFTER_DEAL_UNKNOWN_BUDDY_LOCAL);
                                intent2.putExtra("loadedMsgList_local",
                                        (Serializable) intent.getSerializableExtra("loadedMsgList_local"));
                                intent2.putExtra("requestCount_local",
                                        intent.getIntExtra("requestCount_local", 0));
                                intent2.putExtra("needOffset_local",
                                        intent.getBooleanExtra("needOffset_local", false));
                                intent2.setPackage(context.getPackageName());
                                context.sendBroadcast(intent2);
                            }
                        });
            }
        }
    }
}
