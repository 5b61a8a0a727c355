package app.friend.notify;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.CustomNotification;

import app.account.SessionState;
import app.drarodex.MessageBoardManager;
import app.push.AlarmScheduler;
import app.unread.UnreadCounter;
import app.util2.AppUtils;
import app.util2.TimeFormatter;

import netease.ssapp.frame.personalcenter.letter.bean.Constant;

import org.json.JSONObject;

public class FriendVerifyNotifier {

    public void onFriendVerifyNotification(Context context, CustomNotification notification) {
        handleFriendVerify(context, notification.getContent(), notification.getTime());
    }

    public void handleFriendVerify(Context context, String json, long time) {
        if (SessionState.userProfile == null ||
            SessionState.userProfile.getInformation() == null ||
            SessionState.userProfile.getInformation().getUid() == null) return;

        try {
            boolean saved = MessageBoardManager.getInstance(context)
                    .saveFriendVerification(json, SessionState.userProfile.getInformation().getUid(), time);

            JSONObject obj = new JSONObject(json);
            if (!saved) return;

            String msg = obj.getString("msg");
            String btg = obj.getJSONObject("uv").getString("btg");
            String fairyMsg = btg + " " + msg;

            AlarmScheduler.scheduleAlarmAt("1", AppUtils.getAppName(context),
                    btg + "请求添加你为随身好友", Constant.Verification,
                    TimeFormatter.currentTime() + 1000L);

            UnreadCounter.getInstance().incrementVerification();

            new FairyMessageSender().sendFairyMessage("hoself2", "VERIFYMSG",
                    fairyMsg, String.valueOf(UnreadCounter.getInstance().loadVerificationCount()));
        } catch (Exception e) { e.printStackTrace(); }
    }
}
