/*
 * Keeps the message list of one chat session in step with the IM SDK. It pages history in through
 * queryMessageList and listens for incoming messages, status changes and attachment upload
 * progress, updating msgItems and the activity's adapter. Before showing messages it checks their
 * senders and member-change targets against the local customer database. When any are unknown, it
 * broadcasts them and defers display until MessageReceiver gets the matching AFTER_DEAL broadcast.
 * The full constructor must get a non-null activity, because it registers the receiver, subscribes
 * the observers and requests the first page; callers undo this with observeMessages(false, ...)
 * and unregisterReceiver.
 */
package app.chat.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.resourcelib.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.buddy.BuddyBroadcastActions;
import app.callback.MessageFilter;
import app.callback.MessageHandler;
import app.customer.db.CustomerDao;
import ne.sh.chat.activity.BaseMsgActivity;
import ne.sh.chat.model.MsgListItem;
import ne.sh.chat.ui.listview.ListViewUtil;
import ne.sh.chat.ui.listview.MessageListView;

public class MessageController {

    /**
     * Number of history messages asked for per page; it is also forwarded as the request count of
     * every loaded page, whatever count was given to loadMessages.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Broadcast action sent through the context given to observeMessages, once for each incoming
     * message that passes the filter, in any session.
     */
    public String newMsgAction = "onGetNewMsgNoti";

    /**
     * Set only by observeMessages with a non-null argument; while it is null, the per-message
     * new-message broadcast is skipped.
     */
    private Context context;

    /**
     * Receives every status change of this session, after the matching list item has been updated.
     */
    public MessageHandler statusListener;

    /**
     * Messages for which accept returns true are dropped, both incoming ones and ones loaded from
     * history.
     */
    public MessageFilter msgFilter;

    public MsgServiceObserve msgService;

    /**
     * Incoming messages and status events with any other session id are not applied to the list.
     */
    protected String sessionId;

    /**
     * 列表页面用来查询第一条的时间
     */
    protected MsgListItem firstItem;

    /**
     * True until the first successful history query; only that page scrolls to the bottom and sets
     * firstItem.
     */
    protected boolean firstLoad = true;

    protected BaseMsgActivity activity;
    /**
     * Listed items, oldest first: history pages are prepended and incoming messages appended. Its
     * size is the offset for the next history query.
     */
    public List<MsgListItem> msgItems = new ArrayList<MsgListItem>();

    protected MessageListView listView;

    private SessionTypeEnum sessionType;

    private MessageReceiver receiver;

    /**
     * Handles incoming messages from all sessions. Filtered ones are skipped, and each remaining
     * one triggers a new-message broadcast. Only those of this session are appended, and under a
     * null or WOW app tag only when isVisibleMessage passes.
     */
    Observer<List<IMMessage>> incomingMsgObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            if (imMessages != null && !imMessages.isEmpty()) {

                // ListView刷新要根据当前滚动情况决定
                boolean needSortAndRefresh = false;
                // Taken before any items are added, so the list only follows new messages if the
                // user was already at the bottom.
                boolean needScrollToBottom = ListViewUtil.isAtBottom(listView);
                // 是否收到了未知好友的消息
                ArrayList<String> unknBuddys = new ArrayList<String>();

                for (IMMessage m : imMessages) {
                    // 过滤消息
                    if (msgFilter != null && msgFilter.accept(m)) {
                        continue;
                    }
                    
                    Intent intent = new Intent();
                    intent.setAction(newMsgAction);
                    if (context != null) {
                        context.sendBroadcast(intent);
                    }
                    if (m.getSessionId().equals(sessionId)) {
                        if (Constant.getAppTag() == null
                                || Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
                            if (isVisibleMessage(m)) {
                                msgItems.add(new MsgListItem(m));
                                collectUnknownAccounts(unknBuddys, m);
                                needSortAndRefresh = true;
                            }
                        } else {
                            msgItems.add(new MsgListItem(m));
                            collectUnknownAccounts(unknBuddys, m);
                            needSortAndRefresh = true;
                        }
                    }
                }
                // If a sender or member-change target is unknown, the whole batch goes out with
                // the joined accounts and both flags. notifyNewMessages then runs later from
                // MessageReceiver on AFTER_DEAL_UNKNOWN_BUDDY_INSTANCE, with the items already in
                // msgItems.
                if ((unknBuddys != null) && (unknBuddys.size() > 0)) {

                    String unknKeys = "";
                    for (String s : unknBuddys) {
                        unknKeys += s + ",";
                    }
                    // Drops the trailing comma; the list is non-empty here. For example, ["a","b"]
                    // builds "a,b," and becomes "a,b".
                    unknKeys = unknKeys.substring(0, unknKeys.length() - 1);

                    // 广播未知好友，等待处理
                    Intent intent = new Intent();
                    intent.setAction(BuddyBroadcastActions.ON_UNKNOWN_BUDDY_INSTANCE);
                    intent.putExtra("unknowBuddys_instance", unknKeys);
                    intent.putExtra("messages_instance", (Serializable) imMessages);
                    intent.putExtra("needScrollToBottom_instance", needScrollToBottom);
                    intent.putExtra("needRefresh_instance", needSortAndRefresh);
                    // Limiting the broadcast to this app's package keeps it from reaching other
                    // apps.
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                    // 消息列表的刷新信息延后处理
                } else {
                    // 有消息才通知 ListView 刷新
                    notifyNewMessages(needSortAndRefresh, imMessages, needScrollToBottom);
                }
            }
        }
    };

    // 消息状态变化监听
    Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            // Status events for other sessions are ignored entirely, including by statusListener.
            if (!msg.getSessionId().equals(sessionId)) {
                return;
            }
            // A result of -1 means the message is not listed, so the row refresh is skipped but
            // statusListener still runs.
            int index = findItemIndex(msg.getUuid());
            if (index >= 0 && index < msgItems.size()) {
                MsgListItem item = msgItems.get(index);
                // Copies the status onto the stored message instead of replacing the item, so its
                // progress and needShowTime survive.
                item.getMessage().setStatus(msg.getStatus());
                item.getMessage().setAttachStatus(msg.getAttachStatus());
                activity.refreshItem(index);
            }

            if (statusListener != null) {
                statusListener.handle(msg);
            }
        }
    };

    // 附件上传状态监听
    Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // There is no session check here; the uuid lookup restricts updates to listed
            // messages.
            int index = findItemIndex(progress.getUuid());
            if (index >= 0 && index < msgItems.size()) {
                MsgListItem item = msgItems.get(index);
                // Fraction transferred, from 0.0 to 1.0.
                item.progress = (float) progress.getTransferred() / progress.getTotal();
                // Redraws the row only when the truncated percentage is a multiple of 5. For
                // example, 300 of 1000 gives 30 and refreshes, while 310 of 1000 gives 31 and does
                // not.
                if (item.progress != 0 &&
                        (((int) (item.progress * 100)) % 5 == 0)) {
                    activity.refreshItem(index);
                } else if (item.progress == 0 && progress.getTransferred() == 0 && progress.getTotal() != 0) {
                    // A start event (nothing transferred of a known non-zero total) redraws the
                    // whole list and keeps it pinned to the bottom if it already was there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.messageAdapter.notifyDataSetChanged();
                        }
                    });

                    if (ListViewUtil.isAtBottom(listView)) {
                        ListViewUtil.scrollToBottom(listView);
                    }
                }
            }
        }
    };

    /**
     * Used by getInstance; it leaves activity, listView and the session unset, so nothing is
     * registered, observed or loaded.
     */
    public MessageController() {
    }

    /**
     * Fields are set first because registerReceiver needs activity and loadMessages uses
     * sessionId, sessionType and listView. Observers get a null context, so the new-message
     * broadcast stays off until observeMessages is called with one.
     */
    public MessageController(String sessionId, BaseMsgActivity a, MessageListView t,
                             SessionTypeEnum sessionType) {
        this.sessionId = sessionId;
        this.activity = a;
        this.listView = t;
        this.sessionType = sessionType;
        registerReceiver();
        observeMessages(true, null);
        loadMessages(PAGE_SIZE, true, true);
    }

    // 获取当前聊天信息的命名单例类，防止反复new
    public static MessageController instance = null;

    /**
     * Creates the shared instance with the empty constructor on first call. Because the public
     * field can also be assigned directly, whatever it holds is returned.
     */
    public static MessageController getInstance() {
        if (instance == null) {
            instance = new MessageController();
        }
        return instance;
    }

    public MessageHandler getStatusListener() {
        return statusListener;
    }

    /************ 查找item **************/

    protected int findItemIndex(String uuid) {
        // Linear scan from the oldest item; returns the first match or -1. TextUtils.equals also
        // treats two nulls as equal.
        for (int i = 0; i < msgItems.size(); i++) {
            if (TextUtils.equals(msgItems.get(i).getMessage().getUuid(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    /************************ 主要方法 *****************************/

    public void loadMessages(final int loadMessageCount, final boolean needNoti,
                             final boolean needSetDone) {
        // Uses msgItems.size() as the offset, so each call continues past what is already listed;
        // with 20 items listed, it asks from offset 20. On failure or exception the list view is
        // told 0 items loaded, with needSetDone false.
        NIMClient.getService(MsgService.class)
                .queryMessageList(sessionId, sessionType, msgItems.size(), loadMessageCount)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> imMessages) {
                        // firstLoad is consumed on the first success, so later pages never trigger
                        // the first-page refresh.
                        boolean needRefresh = firstLoad;
                        firstLoad = false;
                        if (imMessages != null) {
                            // Passes PAGE_SIZE, not loadMessageCount, as the request count.
                            dispatchLoadedMessages(imMessages, needRefresh, needNoti, PAGE_SIZE, needSetDone);
                        }
                    }

                    @Override
                    public void onFailed(int i) {
                        listView.onLoadFinished(0, loadMessageCount, false);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        listView.onLoadFinished(0, loadMessageCount, false);
                    }
                });
    }

    protected void notifyAdapterChanged() {
        // Posting with runOnUiThread lets this be called from any thread while the adapter change
        // still runs on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * true subscribes and false unsubscribes the three observers; the same observer fields are
     * passed both times, so removal matches. A null context keeps the one stored earlier.
     */
    public void observeMessages(boolean observe, Context context) {
        if (context != null) {
            this.context = context;
        }
        msgService = NIMClient.getService(MsgServiceObserve.class);
        msgService.observeReceiveMessage(incomingMsgObserver, observe);
        msgService.observeMsgStatus(statusObserver, observe);
        msgService.observeAttachmentProgress(progressObserver, observe);
    }

    public void setMsgFilter(MessageFilter msgFilter) {
        this.msgFilter = msgFilter;
    }

    public void setStatusListener(MessageHandler statusListener) {
        this.statusListener = statusListener;
    }

    /************************ 消息转换 *****************************/

    private List<MsgListItem> convertMessages(List<IMMessage> messages) {
        // Listed copies of incoming messages are removed first, so a refetched message moves to
        // its new position instead of appearing twice.
        removeDuplicates(messages);
        List<MsgListItem> items = new ArrayList<>();
        // Inserting each kept message at index 0 reverses the input order, so the last message of
        // the query result ends up first in msgItems.
        for (IMMessage irc : messages) {
            if (msgFilter != null && msgFilter.accept(irc)) {
                continue;
            }
            // 类型过滤

            if (Constant.getAppTag() == null
                    || Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
                if (isVisibleMessage(irc)) {
                    MsgListItem item = new MsgListItem(irc);
                    items.add(0, item);
                    msgItems.add(0, item);
                }
            } else {
                MsgListItem item = new MsgListItem(irc);
                items.add(0, item);
                msgItems.add(0, item);
            }
        }
        // The adapter is notified on every call, even when every message was filtered out.
        notifyAdapterChanged();
        return items;
    }

    /**
     * Adds each unknown account once, keeping the order in which they were first seen.
     */
    private void addUnknownAccounts(ArrayList<String> unknBuddys, List<String> accounts) {
        for (String t : accounts) {
            if (isUnknownAccount(t)) {
                if (!unknBuddys.contains(t))
                    unknBuddys.add(t);
            }
        }
    }

    /**
     * Removes at most one listed item per incoming message, the first for which isTheSame holds;
     * the break leaves the iterator right after the removal.
     */
    private void removeDuplicates(List<IMMessage> messages) {
        if (msgItems.size() > 0) {
            for (IMMessage msg : messages) {
                Iterator<MsgListItem> it = msgItems.iterator();
                while (it.hasNext()) {
                    MsgListItem itm = it.next();
                    if (itm.getMessage().isTheSame(msg)) {
                        msgItems.remove(itm);
                        break;
                    }
                }
            }
        }
    }

    /************************ 消息这里时间显示的处理 *****************************/

    /**
     * 时间显示，消息分组
     */
    private MsgListItem pickTimeAnchor(List<MsgListItem> items, MsgListItem anchor) {
        // Walks items in order; each item that shows a time becomes the anchor for the following
        // ones. Returns the last such item, or the given anchor if none shows a time.
        for (MsgListItem item : items) {
            if (updateTimeVisibility(item, anchor)) {
                anchor = item;
            }
        }
        return anchor;
    }

    /**
     * Notifications never show a time. With no anchor, the item shows one. Otherwise the time
     * shows only from 5 minutes after the anchor: with an anchor at 10:00:00, 10:04:59 is hidden
     * and 10:05:00 is shown and becomes the new anchor.
     */
    private boolean updateTimeVisibility(MsgListItem item, MsgListItem anchor) {
        final IMMessage msgAttachment = item.getMessage();
        if (msgAttachment.getMsgType() == MsgTypeEnum.notification) {
            item.needShowTime = false;
            return false;
        }
        if (anchor == null) {
            item.needShowTime = true;
            return true;
        }

        long time = anchor.getMessage().getTime();
        long currentTime = msgAttachment.getTime();
        long saparatorTime = currentTime - time;
        // Times are in milliseconds; 5 * 60 * 1000 is 300000.
        if (saparatorTime < 5 * 60 * 1000) {
            item.needShowTime = false;
            return false;
        }
        item.needShowTime = true;
        return true;
    }

    private void handleLoadedMessages(List<IMMessage> messages, boolean needRefresh,
                                      int loadMessageCount, boolean needSetDone) {
        // Starts as the raw count, then becomes the count kept after filtering, so onLoadFinished
        // hears how many items actually went in; an empty page reports 0.
        int size = messages.size();
        if (messages.size() > 0) {    // 逐条解析消息
            List<MsgListItem> items = convertMessages(messages);
            size = items.size();
            // The anchor restarts from null on each page, so the first kept non-notification item
            // of a page always shows its time.
            MsgListItem anchor = pickTimeAnchor(items, null);      // 时间分组
            if (needRefresh) {
                // Only the first page stores its last time anchor in firstItem.
                firstItem = anchor;
            }
        }

        if (needRefresh) {
            ListViewUtil.scrollToBottom(listView);
        }
        // Runs for empty pages too, so the list view gets its load callback on every successful
        // page that reaches here.
        listView.onLoadFinished(size, loadMessageCount, needSetDone);
    }

    /************************ 消息收发 *****************************/

    public class MessageReceiver extends BroadcastReceiver {

        /**
         * Resumes work deferred by the two unknown-account broadcasts. LOCAL continues a history
         * page with the count and flag it was sent with; the outgoing LOCAL broadcast carries no
         * first_local extra, so needRefresh is false unless the handler adds it. INSTANCE
         * continues incoming messages.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BuddyBroadcastActions.AFTER_DEAL_UNKNOWN_BUDDY_LOCAL)) {
                List<IMMessage> messages = (List<IMMessage>)intent.getSerializableExtra("loadedMsgList_local");
                boolean needRefresh = intent.getBooleanExtra("first_local", false);
                boolean needSetDone = intent.getBooleanExtra("needOffset_local", false);
                // Defaults to 0 when the extra is absent.
                int loadMessageCount = intent.getIntExtra("requestCount_local", 0);
                handleLoadedMessages(messages, needRefresh, loadMessageCount, needSetDone);
            } else if (action.equals(BuddyBroadcastActions.AFTER_DEAL_UNKNOWN_BUDDY_INSTANCE)) {
                List<IMMessage> messages = (List<IMMessage>) intent.getSerializableExtra("messages_instance");
                boolean needScrollToBottom = intent.getBooleanExtra("needScrollToBottom_instance", false);
                boolean needSortAndRefresh = intent.getBooleanExtra("needRefresh_instance", false);
                if (messages != null) {
                    notifyNewMessages(needSortAndRefresh, messages, needScrollToBottom);
                }
            }
        }
    }

    /**
     * 通知有新消息
     */
    private void notifyNewMessages(boolean needSortAndRefresh,
                                   List<IMMessage> imMessages, boolean needScrollToBottom) {
        // false means nothing was appended, so the adapter is left alone, but the status update
        // below still runs.
        if (needSortAndRefresh) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.messageAdapter.notifyDataSetChanged();
                }
            });
        }
        // 更新状态栏
        IMMessage msg = imMessages.get(imMessages.size() - 1);
        // Only the last message of the batch decides whether refreshOnStatus is called for this
        // session.
        if (msg.getSessionId().equals(sessionId)) {
            activity.refreshOnStatus(msg, needScrollToBottom);
        }
    }

    /**
     * 检查未知好友，有则广播交由处理，否则直接显示消息
     *
     * @param messages 消息列表
     * @param request  请求数量
     */
    private void dispatchLoadedMessages(List<IMMessage> messages, boolean needRefresh, boolean needNoti, int request, boolean needSetDone) {
        // 是否接到了未知好友的消息
        ArrayList<String> unknBuddys = new ArrayList<String>();
        // Scans every loaded message, including ones the filter will drop later.
        for (IMMessage message : messages) {
            collectUnknownAccounts(unknBuddys, message);
        }
        // With unknown accounts, the page goes out by the LOCAL broadcast and finishes in
        // MessageReceiver; otherwise it is handled at once.
        if ((unknBuddys != null) && (unknBuddys.size() > 0)) {     // 有未知好友
            // 合并字符串
            String unknKeys = "";
            for (String s : unknBuddys) {
                unknKeys += s + ",";
            }
            unknKeys = unknKeys.substring(0, unknKeys.length() - 1);

            // 发送广播，处理完成后由接收器执行后续操作
            Intent intent = new Intent();
            intent.setAction(BuddyBroadcastActions.ON_UNKNOWN_BUDDY_LOCAL);
            intent.putExtra("unknowBuddys_local", unknKeys);
            intent.putExtra("loadedMsgList_local", (Serializable) messages);
            // From loadMessages this is always PAGE_SIZE.
            intent.putExtra("requestCount_local", request);
            intent.putExtra("needOffset_local", needSetDone);
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
            // 消息列表的刷新信息延后处理
        } else {
            handleLoadedMessages(messages, needRefresh, request, needSetDone);
        }
    }

    private void collectUnknownAccounts(ArrayList<String> unknBuddys,
                                        IMMessage message) {
        // Member-change notifications contribute their target accounts; the sender is checked
        // after that in every case.
        if ((message.getAttachment()) instanceof NotificationAttachment) {
            NotificationAttachment attach = (NotificationAttachment) message.getAttachment();
            if (attach instanceof MemberChangeAttachment) {
                MemberChangeAttachment affachment2 = (MemberChangeAttachment) attach;
                addUnknownAccounts(unknBuddys, affachment2.getTargets());
            }
        }

        // The sender is added at most once per list.
        if (isUnknownAccount(message.getFromAccount()) && !unknBuddys.contains(message.getFromAccount())) {
            unknBuddys.add(message.getFromAccount());
        }
    }

    /**
     * 是否显示该消息：无扩展字段，或带有 fromApp 且不为 wow 时显示
     *
     * @param message
     * @return
     */
    private boolean isVisibleMessage(IMMessage message) {
        // Visible when there is no remote extension, or when it has a fromApp key whose value is
        // not "wow". For example, {"fromApp":"x"} is shown, while {"other":1}, which has no
        // fromApp, is hidden.
        return message.getRemoteExtension() == null
                || (message.getRemoteExtension() != null
                && message.getRemoteExtension().containsKey("fromApp")
                && (!message.getRemoteExtension().get("fromApp").equals("wow")));
    }

    /**
     * Three fixed account names count as known without a lookup. Any other, including null, is
     * looked up in CustomerDao with "hos" and is unknown when the result is null or the literal
     * string "null".
     */
    private boolean isUnknownAccount(String fromAccount) {
        if (fromAccount != null){
            if (fromAccount.equals("hoself3") || fromAccount.equals("hoself2") || fromAccount.equals("hoself1")){
                return false;
            }
        }
        // 查询数据库确认是否有当前好友
        String key = CustomerDao.getInstance(activity).getFidByImId(fromAccount, "hos");
        if ((key == null) || ((key != null) && (key.equals("null")))) {
            return true;
        }
        return false;
    }


    /**
     * The receiver object is created before the activity check, but it is registered only when
     * activity is set. On Android 13 and later, RECEIVER_NOT_EXPORTED keeps other apps' broadcasts
     * from reaching it.
     */
    void registerReceiver() {

         receiver = new MessageReceiver();

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BuddyBroadcastActions.AFTER_DEAL_UNKNOWN_BUDDY_INSTANCE);
        filter.addAction(BuddyBroadcastActions.AFTER_DEAL_UNKNOWN_BUDDY_LOCAL);
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * The parameter shadows the field and is the context used; it must be the one the receiver was
     * registered with.
     */
    public void unregisterReceiver(Context activity) {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

}
