/*
 * Runs a one-to-one chat screen on top of BaseMsgActivity by filling its hooks: session type and
 * id, avatar loading, message filtering, text sending and send statistics. onCreate reads the
 * receiver IM id, title and friend id from the intent, then calls loadFriendSession. When the IM
 * id is absent, that method fetches the friend's card on a worker thread, stores it locally and
 * reloads the shared friend list. Either way, messageHandler then runs finishSetup on the UI
 * thread, which wires the sender and title bar and reconnects if needed. A friend-deleted
 * broadcast closes the screen, and both receivers registered in onCreate are released in
 * onDestroy.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.chat.FriendInfoLoader;
import com.netease.hearthstoneapp.chat.MsgTypeFilter;
import com.netease.hearthstoneapp.friend.navigation.Navigator;
import com.netease.hearthstoneapp.settings.SettingsKeys;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import app.account.SessionState;
import app.auth.login.LoginManager;
import app.auth.login.LoginMessageCallback;
import app.callback.MessageFilter;
import app.chat.callback.ContactListView;
import app.config.loading.LoadingIndicator;
import app.friend.manage.FriendListLoader;
import app.friend.store.FriendDao;
import app.friend.store.FriendDbHelper;
import app.head.loader.HeadImageLoader;
import app.messaging.ReceiverRegistry;
import app.net.api.UserApi;
import app.notify.NotificationHelper;
import app.util2.AnalyticsTracker;
import app.util2.PrefStore;
import app.util2.ViewUtils;

import ne.sh.chat.activity.BaseMsgActivity;
import ne.sh.chat.customMsg.attachment.FairyMsgAttachment;
import ne.sh.chat.model.MsgListItem;
import app.util2.TimeFormatter;

import org.json.JSONObject;

/**
 * Point-to-point private messaging interface.
 */
public class P2pMsgActivity extends BaseMsgActivity implements ContactListView, MessageFilter {
    private LoadingIndicator loadingHelper;
    /**
     * Decides which incoming messages this screen accepts, through accept.
     */
    private MsgTypeFilter msgFilter = new MsgTypeFilter();
    /*
     * 代表的是好友的id、本人的m_id。
     */
    private String receiverImId;
    /**
     * Shown as the title bar text; it falls back to "" when the "fBtlName" extra is absent.
     */
    private String chatTitle;
    private boolean showPersonalInfo;
    /**
     * Read from the "fId" extra. It is the key for the vcard fetch and the friend-table query, and
     * it becomes receiverImId after a successful fetch.
     */
    private String friendId;
    protected String selfAccount;

    @Override
    public void setNickname(TextView view, IMMessage message) {
    }

    @Override
    public void onMessageAction(MsgListItem item) {
        // do nothing..
    }

    @Override
    public boolean shouldShowMenu(MsgListItem item) {
        return false;
    }

    @Override
    public int getMenuGroupId() {
        return R.color.context_text_color_pressed;
    }

    @Override
    public void onSysMessageClick(FairyMsgAttachment message) {

    }

    /**
     * Built with the no-argument constructor on the thread creating the activity, so the worker
     * thread's results are processed on that thread. what 1 means the friend was fetched and
     * saved; any other value finishes setup with receiverImId unchanged.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {

                case 1:
                    // The fetched friend's id becomes the session id before finishSetup wires the
                    // title bar; "addANewFrd" is then broadcast so other screens learn of the new
                    // friend.
                    receiverImId = friendId;
                    finishSetup();

                    loadingHelper.hide();
                    Intent localIntent = new Intent("addANewFrd");
                    sendBroadcast(localIntent);
                    break;

                default:
                    loadingHelper.hide();
                    finishSetup();
                    break;
            }

        }

    };


    @Override
    public void sendTextContent(final String content) {
        // When not logged in, the text is sent only if reconnecting reports "success:...". Otherwise a
        // toast is shown and this content is not sent.
        if (LoginManager.getInstance().getStatus() != StatusCode.LOGINED) {
            NotificationHelper.getInstance().reconnectIfNeeded(getApplicationContext(), new LoginMessageCallback() {
                @Override
                public void onMessage(String message) {
                    if (message.startsWith("success")) {
                        sendInputText(content);
                    } else {
                        Toast.makeText(getApplicationContext(), "登录中请稍后", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            sendInputText(content);
        }
    }

    @Override
    public boolean accept(IMMessage message) {
        return msgFilter.isMessageAllowed(message);
    }

    @Override
    public void onEmpty() {
        // onEmpty and onError both record the same "单聊" send count for the current account.
        AnalyticsTracker.trackSendCount("单聊", selfAccount);
    }

    @Override
    public SessionTypeEnum getSessionType2() {
        return SessionTypeEnum.P2P;
    }

    @Override
    public String getSessionId() {
        // The session id stays null or "null" until a successful fetch replaces it with friendId.
        return receiverImId;
    }

    @Override
    public void onAvatarClick(IMMessage message) {
        // Opens OthersInfoDetailActivity rather than the 2 variant, with the send button hidden
        // and friend info read from local storage by sender uid.
        openFriendProfile(message.getFromAccount());

    }

    @Override
    public void onAvatarLongClick(IMMessage message) {
    }


    @Override
    public void loadAvatar(int defaultResId, ImageView avatarView, MsgListItem item) {
        String fromAccount = item.getMessage().getFromAccount();
        // Each avatar is looked up by the message sender's account, with defaultResId as the
        // placeholder and no completion callback.
        HeadImageLoader.getInstance().displayHead(this, avatarView, defaultResId, fromAccount, false, null);
    }

    /**
     * Sets isFriend to true when frienddb has at least one row matching the current friendId and
     * own uid. The targetName argument is only stored and is not part of the query.
     */
    private void checkFriendship(String targetName) {
        //reset the name
        this.targetName = targetName;
        FriendDbHelper dbHelper = FriendDbHelper.getInstance(getApplicationContext());

        SQLiteDatabase db = dbHelper.getDatabase();
        String whereClause = " fid = ? and uid = ?";
        String[] whereArgs = new String[]{friendId, selfAccount};
        Cursor c = db.query("frienddb", null, whereClause, whereArgs, null, null, null);

        if (c != null && c.moveToNext()) {
            isFriend = true;
        } else {
            isFriend = false;
        }
        c.close();
    }

    /**
     * The message sender is set before the title bar is built, and the reconnect runs without a
     * callback, so its result is not reported here.
     */
    private void finishSetup() {
        setMessageSender(this);
        setupTitleBar();
        SettingsKeys.flagOne = true;
        NotificationHelper.getInstance().reconnectIfNeeded(getApplicationContext(), null);
    }

    /**
     * Paired with the unregisterReceiver call in onDestroy.
     */
    private void registerFriendDeleteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("alrDeletFriend");
        registerReceiver(friendDeleteReceiver, filter);

    }

    private void loadSession() {
    }

    BroadcastReceiver friendDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any "alrDeletFriend" broadcast closes this chat; the intent is not checked for which
            // friend was deleted.
            if (action.equals("alrDeletFriend")) {
                P2pMsgActivity.this.finish();
            }

        }
    };

    private void openFriendProfile(String uid) {
        Intent intent = new Intent(P2pMsgActivity.this, OthersInfoDetailActivity.class);
        intent.putExtra("show_sendbtn", false);
        // Friend details come from local storage for the uid, and "fid" repeats that uid for the
        // profile screen.
        intent.putExtra("userInformation", new FriendInfoLoader().findFriendInfo(P2pMsgActivity.this, uid));
        intent.putExtra("fid", uid);
        startActivity(intent);
    }

    private void loadFriendSession() {
        // Load the friend list
        if (receiverImId == null || receiverImId.equals("null")) {
            //first try to get it from server
            loadingHelper.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any failure, including a null response that makes the JSONObject constructor
                    // throw, is caught and posts what 2, so the loading indicator is still hidden.
                    String vcardJson = UserApi.getVcardInfo(friendId);
                    try {
                        JSONObject jsonObject = new JSONObject(vcardJson);
                        // The friend is saved first and the shared friend list is reloaded
                        // afterwards, so SessionState.friends includes the new entry before the
                        // handler runs.
                        FriendDao.getInstance(SessionState.appContext).saveFriendFromJson(P2pMsgActivity.this, jsonObject, selfAccount);
                        SessionState.friends = new FriendListLoader().getFriendList(selfAccount);
                        messageHandler.sendEmptyMessage(1);

                    } catch (Exception e) {
                        messageHandler.sendEmptyMessage(2);
                        e.printStackTrace();
                    }


                }
            }).start();

        } else {
            messageHandler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSessionFlag(R.layout.menu_chat_chatpage_hs);

        receiverImId = getIntent().getStringExtra("receiverIMID");
        chatTitle = getIntent().getStringExtra("fBtlName");
        chatTitle = chatTitle == null ? "" : chatTitle;
        friendId = getIntent().getStringExtra("fId");
        // Requires a logged-in profile in SessionState; the uid serves as the owner key in the
        // friend table and in the send statistics.
        selfAccount = SessionState.userProfile.getInformation().getUid();
        showPersonalInfo = getIntent().getBooleanExtra("needShowPersonalInfo", false);

        // Released in onDestroy.
        ReceiverRegistry.getInstance().registerMessageReceiver(this);


        super.onCreate(savedInstanceState);
        // Android 状态栏透明化
        statusBarHelper.setTranslucent(this) ;
        // Created before loadFriendSession, which may show it at once.
        loadingHelper = new LoadingIndicator(this.getWindow().getDecorView(), true);
        //loadFriendSession here before set up title
        loadFriendSession();
        registerFriendDeleteReceiver();

        // Resizes the base class's input box and expression button, which exist only after
        // super.onCreate.
        layoutTitleBar();
    }

    /**
     * 初始化标题栏
     */
    private void setupTitleBar() {

        TextView mainTitleBarTitle = (TextView)findViewById(R.id.main_title_bar_title);
        mainTitleBarTitle.setText(chatTitle);
        // The profile icon appears only when the "needShowPersonalInfo" extra is true. The click
        // listener is attached anyway but cannot fire while the view is GONE.
        if (showPersonalInfo) {
            ViewUtils.setBackgroundWithMargin(rightTitleView, R.drawable.icon_title_profile, 0);
            rightTitleView.setVisibility(View.VISIBLE);
        } else {
            rightTitleView.setVisibility(View.GONE);
        }
        rightTitleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The profile is opened by receiverImId, which may be the fetched friend id.
                Navigator.openUserDetail(P2pMsgActivity.this, receiverImId, null, true);
                AnalyticsTracker.trackEvent2("P5_click_他人主页IM");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiverRegistry.getInstance().unregisterMessageReceiver(this);
        BroadcastReceiver lReceiver = friendDeleteReceiver;
        if (lReceiver != null) unregisterReceiver(lReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackEvent2("P5_page_IM");
        try {
            // Marks this P2P session as the active chat with the SDK; any exception thrown by the
            // call is ignored.
            NIMClient.getService(MsgService.class).setChattingAccount(receiverImId, getSessionType2());

        } catch (Exception ex) {
        }


    }

    @Override
    public void onContentShown() {
        // "-1" acts as a not-yet-counted marker: the first-use event is tracked once, and the
        // value is then set to "1" so it is not tracked again.
        if (PrefStore.getString("onSendImage").equals("-1")) {
            AnalyticsTracker.trackEvent2("P5_use_发送图片人数");
            PrefStore.putString("onSendImage", "1");
        }
        //每日发送一次
        if (TimeFormatter.hasDaysPassed(1, Long.parseLong(PrefStore.getString("statisticsImageTime")))) {
            // The stored value is a time in string form and is read back with Long.parseLong, so
            // it must stay numeric. Writing the current time restarts the one-day window.
            PrefStore.putString("statisticsImageTime", "" + TimeFormatter.currentTime());
            AnalyticsTracker.trackEvent2("P5_use_每日发送图片人数");
        }
        // Unlike the two gated events above, this one is tracked on every call.
        AnalyticsTracker.trackEvent2("P5_use_消息发送数量");
    }

    @Override
    public void onError() {
        AnalyticsTracker.trackSendCount("单聊", selfAccount);
    }

    public void layoutTitleBar() {

        // Sizes follow the screen width. On a 1080 px screen the input box is 600 px wide (5/9)
        // with a 255 px left margin (17/72), and 30 dp high with a 13 dp top margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.getScreenWidth() * 5 / 9, ViewUtils.dpToPx(30.0F));
        params.setMargins(ViewUtils.getScreenWidth() * 17 / 72, ViewUtils.dpToPx(13.0F), 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        inputEditText.setLayoutParams(params);

        RelativeLayout.LayoutParams parentLayoutParams = (RelativeLayout.LayoutParams) expressionButton.getLayoutParams();
        // The expression button keeps its existing layout params and only changes its left margin
        // to 1/36 of the screen width, e.g. 30 px on a 1080 px screen.
        parentLayoutParams.setMargins(ViewUtils.getScreenWidth() * 1 / 36, 0, 0, 0);
        expressionButton.setLayoutParams(parentLayoutParams);
    }

}
