/*
 * Keeps one shared list of recent IM conversations for a screen. init binds an adapter, a data
 * listener and an activity, registers a receiver for new-message and refresh broadcasts, starts
 * the SDK recent-contact observer and runs a full query. Full queries replace the list, observer
 * events merge changed entries, and every change goes through refresh, which sorts and notifies
 * the adapter. unregisterReceiver undoes both registrations.
 */
package app.chat.recent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import app.chat.recent.model.RecentContactsListener;
import app.team.RecentContactSorter;

/**
 * 最近会话列表的数据：从 IM 读取、监听变化、删除，结果放进 RecentContactAdapter。
 * 数据监听者（聊天页）先收到 onRecentAdded / onRecentUpdated，可就地过滤列表，然后列表才显示。
 */
public class RecentContactManager {
    private static RecentContactManager instance;

    /** 首次读取完成 */
    public boolean loaded = false;

    /**
     * This is the very list handed to the adapter in init, so it is only ever changed in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private final List<RecentContact> items = new ArrayList<RecentContact>();
    private RecentContactAdapter adapter;
    private Context receiverContext;
    private RecentContactsListener dataListener;
    /**
     * Tracks whether recentObserver is registered, so unregisterReceiver removes it only once.
     */
    private boolean observing = false;

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            onRecentChanged(changed);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 有新消息或需要刷新时重新读取
            load();
        }
    };

    public static synchronized RecentContactManager getInstance() {
        if (instance == null) {
            instance = new RecentContactManager();
        }
        return instance;
    }

    public void init(RecentContactAdapter adapter, Activity activity, RecentContactsListener listener) {
        this.adapter = adapter;
        this.dataListener = listener;
        adapter.setRecentContacts(items);
        // Drops the receiver and observer from an earlier init before registering again, so
        // calling init twice does not register twice.
        unregisterReceiver(receiverContext);
        receiverContext = activity;
        IntentFilter filter = new IntentFilter();
        filter.addAction(RecentMsgActions.ACTION_GET_NEW_MSG);
        filter.addAction(RecentMsgActions.ACTION_NEED_REFRESH);
        activity.registerReceiver(receiver, filter);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        observing = true;
        load();
    }

    public void setDataListener(RecentContactsListener listener) {
        this.dataListener = listener;
    }

    private void load() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> result) {
                // A null result becomes an empty list, which then clears the items; the copy lets
                // the listener edit its list without touching the SDK's.
                List<RecentContact> loadedList = result == null ? new ArrayList<RecentContact>() : new ArrayList<RecentContact>(result);
                if (dataListener != null) {
                    // The listener sees loadedList before it is copied into items, so entries it
                    // removes there never reach the adapter.
                    dataListener.onRecentAdded(loadedList);
                }
                items.clear();
                items.addAll(loadedList);
                loaded = true;
                refresh();
            }

            // Failures and exceptions are ignored: items and loaded keep their previous values.
            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    private void onRecentChanged(List<RecentContact> changed) {
        if (changed == null) {
            return;
        }
        for (RecentContact contact : changed) {
            int index = indexOf(contact);
            if (index >= 0) {
                // A known conversation is replaced where it stands; its final position is set by
                // the sort in refresh.
                items.set(index, contact);
            } else {
                items.add(contact);
            }
        }
        // Here the listener gets items itself, so any filtering it does changes the displayed list
        // directly.
        if (dataListener != null) {
            dataListener.onRecentUpdated(items);
        }
        refresh();
    }

    private int indexOf(RecentContact contact) {
        for (int i = 0; i < items.size(); i++) {
            RecentContact item = items.get(i);
            // A conversation is identified by contact id plus session type, so the same id in a
            // personal and a team session gives two entries.
            if (item.getContactId().equals(contact.getContactId()) && item.getSessionType() == contact.getSessionType()) {
                return i;
            }
        }
        return -1;
    }

    private void refresh() {
        // Sorting runs on every change, before the adapter is notified.
        RecentContactSorter.sort(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Listeners that also implement RecentPositionListener get the list size after each
        // refresh.
        if (dataListener instanceof RecentPositionListener) {
            ((RecentPositionListener) dataListener).onPositionSelected(items.size());
        }
    }

    private void removeLocal(RecentContact contact) {
        int index = indexOf(contact);
        if (index >= 0) {
            items.remove(index);
        }
        // Refreshes even when no entry matched.
        refresh();
    }

    /**
     * 删除一条最近会话
     */
    public void deleteRecentContact(RecentContact contact) {
        // The local entry is removed right away, without waiting on the SDK, so the list updates
        // at once.
        NIMClient.getService(MsgService.class).deleteRecentContact(contact);
        removeLocal(contact);
    }

    /**
     * 按帐号和会话类型删除最近会话（用户在列表里确认删除）
     */
    public void deleteRecentContact2(RecentContact contact) {
        // Same local removal as above, but the SDK call is given the contact id and session type
        // instead of the object.
        NIMClient.getService(MsgService.class).deleteRecentContact2(contact.getContactId(), contact.getSessionType());
        removeLocal(contact);
    }

    /**
     * 停止接收刷新广播和会话变化（页面销毁时）
     */
    public void unregisterReceiver(Context context) {
        if (receiverContext != null) {
            try {
                // Unregisters from the context saved in init; an IllegalArgumentException for a
                // receiver that is already gone is swallowed.
                receiverContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // 已注销
            }
            receiverContext = null;
        }
        if (observing) {
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
            observing = false;
        }
    }
}
