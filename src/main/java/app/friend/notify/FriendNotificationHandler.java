package app.friend.notify;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.model.CustomNotification;

import app.account.SessionState;
import app.friend.store.FriendDao;
import app.drarodex.MessageBoardManager;
import app.drarodex.DraroDexStore;
import app.notification.dispatch.CustomNotificationDispatcher;
import app.notification.handler.NotificationHandler;
import app.push.AlarmScheduler;
import app.team.store.TeamDao;
import app.unread.UnreadCounter;
import app.util2.AppUtils;
import app.util2.TimeFormatter;

import ne.sh.chat.customMsg.attachment.FairyMsgAttachment;

import netease.ssapp.frame.personalcenter.letter.bean.Constant;
import netease.ssapp.frame.personalcenter.logout.model.activity.BtlLogOutActivity;

import org.json.JSONObject;

public class FriendNotificationHandler implements NotificationHandler {

    FriendVerifyNotifier friendVerifier = new FriendVerifyNotifier();

    @Override
    public void onBanned(Context context, CustomNotification notification) {
        Intent intent = new Intent(context, BtlLogOutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onFriendAdded(Context context, CustomNotification notification) {
        friendVerifier.onFriendVerifyNotification(context, notification);
    }

    @Override
    public void onFriendAccepted(Context context, CustomNotification notification) {
        try {
            JSONObject obj = new JSONObject(notification.getContent());
            JSONObject uv = obj.getJSONObject("uv");

            FriendDao.getInstance(context).saveFriendFromJson(context, uv, SessionState.account.getIAT());

            notifyNewFriendAdded(context);

            FairyMessageSender sender = new FairyMessageSender();
            sender.saveTextMessage(uv.get("uid").toString(),
                   FriendNotifyConstants.acceptedFriendText, false, null, true);

            AlarmScheduler.scheduleAlarmAt("1", AppUtils.getAppName(context),
                    uv.getString("btg") + "通过了你的好友请求",
                    Constant.Verification, TimeFormatter.currentTime() + 1000L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFriendDeleted(Context context, CustomNotification notification) {
        try {
            broadcastFriendDeleted(new JSONObject(notification.getContent()).getString("uid"));
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onGroupJoinRequested(Context context, CustomNotification notification) {
        boolean saved = MessageBoardManager.getInstance(context).saveUserMessage(notification.getContent(),
                SessionState.userProfile.getInformation().getUid());

        if (!saved) return;

        try {
            JSONObject obj = new JSONObject(notification.getContent());
            String teamId = obj.getString("gid");
            String msg = obj.getString("msg");

            String teamName = TeamDao.getInstance()
                    .getTeamNameOrSync(context, teamId, SessionState.userProfile.getInformation().getUid());

            AlarmScheduler.scheduleAlarmAt(
                    "1",
                    AppUtils.getAppName(context),
                    msg + teamName,
                    Constant.Verification,
                    TimeFormatter.currentTime() + 1000L
            );

            UnreadCounter.getInstance().incrementVerification();

            FairyMessageSender sender = new FairyMessageSender();
            sender.sendFairyMessage("hoself2", "VERIFYMSG",
                    new JSONObject(notification.getContent()).getString("msg").toString(),
                    String.valueOf(UnreadCounter.getInstance().loadVerificationCount()));

        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onGroupJoinAccepted(Context context, CustomNotification notification) {
        MessageBoardManager.getInstance(context).addGroupFromMessage(notification.getContent(),
                SessionState.userProfile.getInformation().getUid());
    }

    @Override
    public void onGroupJoinRefused(Context context, CustomNotification notification) {
        boolean inserted = MessageBoardManager.getInstance(context).saveGroupRequest(notification.getContent(),
                SessionState.userProfile.getInformation().getUid());

        if (!inserted)
            return;
        try {
            UnreadCounter.getInstance().incrementVerification();
            FairyMessageSender sender = new FairyMessageSender();
            sender.sendFairyMessage("hoself2", "VERIFYMSG",
                    new JSONObject(notification.getContent()).getString("msg").toString(),
                    String.valueOf(UnreadCounter.getInstance().loadVerificationCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGroupOwnerDeleted(Context context, CustomNotification notification) {
        MessageBoardManager.getInstance(context).loadGroupAsync(notification.getContent(),
                SessionState.userProfile.getInformation().getUid());
    }

    @Override
    public void onGroupInviteRefused(Context context, CustomNotification notification) {
        boolean saved = MessageBoardManager.getInstance(context).saveGroupNotice(notification.getContent(),
                SessionState.userProfile.getInformation().getUid());
        if (!saved)
            return;
        try {
            UnreadCounter.getInstance().incrementVerification();
            FairyMessageSender sender = new FairyMessageSender();
            sender.sendFairyMessage("hoself2", "VERIFYMSG",
                    new JSONObject(notification.getContent()).getString("msg").toString(),
                String.valueOf(UnreadCounter.getInstance().loadVerificationCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostCommentOrAt(Context context, CustomNotification notification) {
        boolean saved = DraroDexStore.getInstance(context).saveFromJson(notification.getContent(),
                notification.getTime());

        if (!saved)
            return;

        try {
            JSONObject obj = new JSONObject(notification.getContent());
            String msg = obj.getString("btg") + obj.getString("content");

            FairyMsgAttachment attachment = new FairyMsgAttachment("hoself1", "BROADMSG",
                    msg, String.valueOf(UnreadCounter.getInstance().loadDraroDexCount()));

            FairyMessageSender sender = new FairyMessageSender();
            sender.saveCustomMessage("hoself1", "留言板消息提醒", attachment);
            AlarmScheduler.scheduleAlarmAt("1", AppUtils.getAppName(context),
                    msg, Constant.MsgBorad, TimeFormatter.currentTime() + 1000L);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onOtherNotification(Context context, CustomNotification notification) {

    }

    public void registerHandler(Context context, boolean register) {
        CustomNotificationDispatcher dispatcher = new CustomNotificationDispatcher();
        dispatcher.register(context, register, this);
    }

    private void notifyNewFriendAdded(Context appContext) {
        Intent addFriendBrd = new Intent();
        addFriendBrd.setAction("addANewFrd");
        appContext.sendBroadcast(addFriendBrd);
    }

    private void broadcastFriendDeleted(String uid) {
        Intent deleteBrd = new Intent();
        deleteBrd.putExtra("fid", uid);
        deleteBrd.setAction("alrDeletFriend");
        SessionState.appContext.sendBroadcast(deleteBrd);
    }
}
