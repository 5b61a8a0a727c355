package app.friend.notify;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import app.account.SessionState;
import app.drarodex.MessageBoardManager;
import app.drarodex.DraroDexDbHelper;
import app.push.AlarmScheduler;
import app.unread.UnreadCounter;
import app.util2.AppUtils;
import app.util2.TimeFormatter;

import netease.ssapp.frame.personalcenter.letter.bean.Constant;

import org.json.JSONObject;

public class SystemMessageObserver2 {

    // 注册和注销要用同一个 Observer
    private Observer<SystemMessage> observer;

    public void observeSystemMessages(boolean register) {
        if (!register) {
            if (observer != null) {
                NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(observer, false);
                observer = null;
            }
            return;
        }
        NIMClient.getService(SystemMessageObserver.class)
                .observeReceiveSystemMsg(observer = new Observer<SystemMessage>() {
                    @Override
                    public void onEvent(SystemMessage message) {
                        String attach = message.getContent();
                        String extra = message.getAttach();
                        JSONObject content;

                        try {
                            content = new JSONObject(attach);
                            String action = content.getString("act");
                            if (action == null) return;

                            switch (action) {
                                case "groupinvite":
                                    MessageBoardManager.getInstance(SessionState.appContext)
                                            .saveGroupInvite(attach, extra,
                                            SessionState.userProfile.getInformation().getUid());

                                    DraroDexDbHelper dbHelper = DraroDexDbHelper.getInstance(SessionState.appContext);
                                    SQLiteDatabase db = dbHelper.getDatabase();
                                    String myId = SessionState.userProfile.getInformation().getUid();
                                    Cursor cursor = db.query(
                                            "CollTbl_drarodex",
                                            null,
                                            " personId = ? and type = ? and gid = ? and aldIg = ? and aldAF = ?",
                                            new String[]{myId, "1",
                                                    content.getString("gid"), "0", "0"},
                                            null,
                                            null,
                                            null
                                    );

                                    if(cursor.getCount() <= 0 ||
                                            (cursor.getCount() > 0 && UnreadCounter.getInstance().loadVerificationCount() <= 0)) {
                                        UnreadCounter.getInstance().incrementSysLetterCount();
                                    }
                                    cursor.close();

                                    FairyMessageSender sender = new FairyMessageSender();
                                    sender.sendFairyMessage("hoself2", "VERIFYMSG",
                                            content.getString("msg").toString(),
                                            String.valueOf(UnreadCounter.getInstance().loadVerificationCount()));
                                    break;
                                default:
                                    return;
                            }
                        } catch (Exception e) { e.printStackTrace(); return; }

                        try {
                            JSONObject json = new JSONObject(extra);
                            JSONObject tinfo = json.getJSONObject("tinfo");
                            String groupName = tinfo.getString("3");
                            String msg = content.getString("msg") + groupName;
                            AlarmScheduler.scheduleAlarmAt("1", AppUtils.getAppName(SessionState.appContext),
                                    msg, Constant.Verification, TimeFormatter.currentTime() + 1000L);
                        } catch (Exception e) { }

                    }
                }, register);
    }

}
