/*
 * Shows the team chat for one group on top of BaseMsgActivity, supplying the session id and type,
 * avatar loading, message filtering and the hooks the base class calls. onCreate reads the Group
 * from the intent before calling super.onCreate, so gid and groupName are already set when the
 * base setup runs, and then records whether the current user has the group stored locally. Sending
 * text checks the login status first and, when not logged in, asks for a reconnect and sends only
 * after the callback reports success. SettingsKeys.flagOne is cleared on create and destroy, and
 * when it is set onResume reloads the messages.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.startup.MainApplication;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.settings.SettingsKeys;
import com.netease.hearthstoneapp.chat.MsgTypeFilter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import app.auth.login.LoginManager;
import app.auth.login.LoginMessageCallback;
import app.callback.MessageFilter;
import app.chat.callback.ContactListView;
import app.account.SessionState;
import app.head.loader.HeadImageLoader;
import app.messaging.ReceiverRegistry;
import app.notify.NotificationHelper;
import app.team.store.TeamDao;
import app.util2.AnalyticsTracker;
import app.util2.PrefStore;
import app.util2.ViewUtils;

import ne.sh.chat.activity.BaseMsgActivity;
import ne.sh.chat.customMsg.attachment.FairyMsgAttachment;
import ne.sh.chat.model.MsgListItem;
import app.util2.TimeFormatter;

import netease.ssapp.frame.personalcenter.group.model.bean.Group;

/**
 * Team chat screen for one group, which arrives as a serializable Group in the "flag_board" extra.
 * The group's gid is the session id.
 */
public class GroupMsgActivity extends BaseMsgActivity implements ContactListView,
        MessageFilter {

    // 广播接收
    private ActionReceiver receiver;

    /**
     * The Group passed in the intent; onCreate copies its gid and name into the two fields below.
     */
    private Group group;
    private String groupName;
    private String gid;
    /**
     * Decides which messages accept lets through.
     */
    private MsgTypeFilter messageFilter = new MsgTypeFilter();

    /**
     * Looks the group up in TeamDao by session id and the current user's uid; a stored record
     * means true. onCreate uses the result for isInTeam.
     */
    private boolean hasRecentSession(String sessionId) {
        return TeamDao.getInstance().getGroup(MainApplication.getInstance(), sessionId,
                SessionState.userProfile.getInformation().getUid()) != null;
    }
    /**
     * Creates and registers the receiver; unregisterMsgReceiver undoes this in onDestroy.
     */
    private void registerMsgReceiver() {
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();

        registerReceiver(receiver, filter);
    }

    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {

            String action = intent.getAction();

        }
    }

    /**
     * Puts the group name in the title bar; the right title button gets the team info image but
     * stays hidden.
     */
    private void initView() {
        // 标题栏文字部分tv
        TextView top = (TextView) findViewById(R.id.main_title_bar_title);
        top.setText(groupName);
        rightTitleView.setBackgroundResource(R.drawable.chat_chatpage_teaminfo);
        rightTitleView.setVisibility(View.GONE);
        rightTitleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
    }

    private void unregisterMsgReceiver() {

        // The null check covers a destroy that happens before registerMsgReceiver has run.
        if (receiver != null) {

            unregisterReceiver(receiver);
        }
    }

    @Override
    public void sendTextContent(final String text) {
        // Any status other than LOGINED requests a reconnect. The text is sent only if the
        // callback message starts with "success"; otherwise a short toast is shown and the text is
        // not sent.
        if (LoginManager.getInstance().getStatus() != StatusCode.LOGINED) {
            NotificationHelper.getInstance().reconnectIfNeeded(getApplicationContext(), new LoginMessageCallback() {

                @Override
                public void onMessage(String message) {
                    if (message.startsWith("success")) {
                        sendInputText(text);
                    } else {
                        Toast.makeText(getApplicationContext(), "登录中请稍后", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        } else {
            sendInputText(text);
        }
    }

    @Override
    public boolean accept(IMMessage message) {
        return messageFilter.isMessageAllowed(message);
    }

    public void showLoadError() {
        Toast.makeText(getApplicationContext(), "获取圈子详情失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onEmpty() {
        // Records a send count for the group chat under the current user's uid; onError records
        // the same event.
        AnalyticsTracker.trackSendCount("群聊", SessionState.userProfile.getInformation()
                .getUid());
    }

    @Override
    public SessionTypeEnum getSessionType2() {
        return SessionTypeEnum.Team;
    }

    @Override
    public String getSessionId() {
        // The group id read from the intent in onCreate, used as the team session id.
        return gid;
    }

    @Override
    public void loadAvatar(int position, ImageView iv, MsgListItem item) {
        // Shows the head image of the message's sender account, passing the row position to the
        // loader.
        String uid = item.getMessage().getFromAccount();
        HeadImageLoader.getInstance().displayHead(this, iv, position, uid, false, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout flag and the group fields must be set before super.onCreate, which builds the
        // base chat screen.
        setSessionFlag(R.layout.menu_chat_chatpage_hs);
        // 获取群组id
        group = (Group) getIntent().getSerializableExtra("flag_board");
        gid = group.getGid();
        groupName = group.getName();
        // Paired with the unregister call in onDestroy.
        ReceiverRegistry.getInstance().registerMessageReceiver(this);
        super.onCreate(savedInstanceState);
        setMessageSender(this);
        isInTeam = hasRecentSession(gid);
        rightTitleView.setClickable(true);
        initView();
        registerMsgReceiver();
        // Cleared here so the first onResume does not reload unless something sets the flag in
        // between.
        SettingsKeys.flagOne = false;
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMsgReceiver();// 取消监听广播
        ReceiverRegistry.getInstance().unregisterMessageReceiver(this);
        SettingsKeys.flagOne = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        rightTitleView.setClickable(true);
        // Tells the NIM message service that this team session is the one being viewed.
        NIMClient.getService(MsgService.class).setChattingAccount(gid, getSessionType2());
        // Reload only when flagOne is set; this class itself only ever clears it.
        if (SettingsKeys.flagOne) {
            reloadMessages();
        }
    }

    @Override
    public int getMenuGroupId() {
        return R.color.context_text_color_pressed;
    }

    @Override
    public void onAvatarLongClick(IMMessage message) {
        // 设置群聊头像长按事件无效
    }

    @Override
    public void onAvatarClick(IMMessage message) {
        // Opens the sender's profile, passing the sender account as "fid".
        Intent i = new Intent(this, OthersInfoDetailActivity.class);
        i.putExtra("fid", message.getFromAccount());
        startActivity(i);
    }

    @Override
    public boolean shouldShowMenu(MsgListItem item) {
        // 设置群聊长按消息条目事件无效
        return false;
    }

    @Override
    public void onMessageAction(MsgListItem item) {

    }

    @Override
    public void setNickname(TextView name, IMMessage message) {
    }

    private void emptyHook() {

    }

    @Override
    public void onContentShown() {

        // First-time event: fires while the stored "onSendImage" value is "-1", then stores "1" so
        // it fires only once.
        if (PrefStore.getString("onSendImage").equals("-1")) {

            AnalyticsTracker.trackEvent2("P5_use_发送图片人数");

            PrefStore.putString("onSendImage", "1");
        }

        // Daily event: fires when at least one day has passed since the stored time, then stores
        // the current time. Long.parseLong throws if the stored value is not a number.
        String lastTime = PrefStore.getString("statisticsImageTime");

        if (TimeFormatter.hasDaysPassed(1, Long.parseLong(lastTime))) {

            PrefStore.putString("statisticsImageTime", TimeFormatter.currentTime() + "");

            AnalyticsTracker.trackEvent2("P5_use_每日发送图片人数");
        }

        // Counts every call.
        AnalyticsTracker.trackEvent2("P5_use_消息发送数量");
    }

    @Override
    public void onError() {
        AnalyticsTracker.trackSendCount("群聊", SessionState.userProfile.information.getUid());
    }

    @Override
    public void onSysMessageClick(FairyMsgAttachment attachment) {
    }

    /**
     * Sizes the input box from the screen width: 5/9 of it wide, 30dp tall, a left margin of 17/72
     * of the width and 13dp at the top. On a 1080px screen that is 600px wide with a 255px left
     * margin, and the expression button gets a 1/36 left margin of 30px. The multiplication comes
     * before the integer division, so little precision is lost.
     */
    public void initLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewUtils.getScreenWidth() * 5 / 9, ViewUtils.dpToPx(30.0F));
        layoutParams.setMargins(ViewUtils.getScreenWidth() * 17 / 72, ViewUtils.dpToPx(13.0F), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        inputEditText.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) expressionButton
                .getLayoutParams();
        layoutParams3.setMargins(ViewUtils.getScreenWidth() * 1 / 36, 0, 0, 0);
        expressionButton.setLayoutParams(layoutParams3);
    }

}
