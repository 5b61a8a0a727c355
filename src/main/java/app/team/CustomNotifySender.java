/*
 * Builds small JSON payloads and sends them to a single account as NIM custom notifications
 * through one shared instance. Both public senders fill a JSONObject, then pass it through
 * sendToP2P to sendNotification, which wraps the JSON text in a CustomNotification and hands it to
 * the SDK's MsgService. If building the JSON throws, the error is printed and nothing is sent.
 */
package app.team;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.json.JSONObject;

/**
 * 自定义通知发送类
 */
public class CustomNotifySender {

    static CustomNotifySender instance;

    /**
     * Creates the instance lazily on first call and returns that same object afterwards.
     */
    public static CustomNotifySender getInstance() {
        if (instance == null) {
            instance = new CustomNotifySender();
        }
        return instance;
    }


    private final String codeA = "1";
    private final String codeB = "2";


    /**
     * Param names differ from the keys they fill: newsUrl goes under "gid", title under "act",
     * content2 under "msg", and content is the receiving account.
     */
    public void sendTeamAction(Context context, String content, String newsUrl, String title, String content2) {
        try {
            JSONObject notify = new JSONObject();
            notify.put("gid", newsUrl);
            notify.put("act", title);
            notify.put("msg", content2);
            sendToP2P(context, content, notify);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //发送消息和详情
    public void sendMessageWithDetails(Context context, String content, String newsUrl, String title, String content2, String describe){
        try{
            JSONObject notify = new JSONObject();
            // codeA puts the string "1" under "type", and content is both the "receiverId" value
            // and the account the notification is sent to.
            notify.put("type", codeA);
            notify.put("receiverId", content);
            notify.put("content", content2);
            notify.put("btg", newsUrl);
            notify.put("MsgBId", title);
            notify.put("act", describe);
            sendToP2P(context, content, notify);

        }catch (Exception e){
            e.printStackTrace();
        };
    }




    /**
     * Fixes the session type to P2P, so account must be a single user's account, not a team id.
     */
    private void sendToP2P(Context context, String account, JSONObject notify) {
        sendNotification(context, account, SessionTypeEnum.P2P, notify);
    }


    /**
     * 发送自定义通知
     */
    private void sendNotification(Context context, String account, SessionTypeEnum sessionType, JSONObject notify) {
        /*
         * 1.构建自定义通知
         */
        CustomNotification notification = new CustomNotification();
        // The session id is the receiver, and the JSON text becomes the notification body that the
        // receiver parses; the SDK call's result is not observed here.
        notification.setSessionId(account);
        notification.setSessionType(sessionType);

        /*
         * 2.设置自定义通知内容
         */
        notification.setContent(notify.toString());

        /*
         * 3.接收方离线时也发送
         */
        notification.setSendToOnlineUserOnly(false);

        /*
         * 4.设置第三方推送（离线）文本
         */
        notification.setApnsText("the_content_for_apns");

        // send message
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }
}
