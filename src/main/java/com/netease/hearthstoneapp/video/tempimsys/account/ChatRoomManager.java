/*
 * Drives a temporary IM account through its life. requestRandomAccount obtains an account from the
 * server, and login or relogin signs it in and enters a chat room. scheduleRelease marks the
 * account with status "1" so a timer returns it to the server after
 * IMSessionHolder.releaseDelayMs, unless relogin has set the status back to "0" first. A
 * successful release and a login result containing "302" both clear IMSessionHolder.currentBean.
 * Room entry results are forwarded to the caller's ChatRoomEnterCallback, which may be null.
 */
package com.netease.hearthstoneapp.video.tempimsys.account;

import android.content.Context;

import com.netease.hearthstoneapp.video.tempimsys.IMBean;
import com.netease.hearthstoneapp.video.tempimsys.IMSessionHolder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import app.chatroom.callback.ChatRoomEnterCallback;
import lib.app.im.chatroom.manager.ChatRoomClient;
import app.auth.login.LoginManager;
import app.auth.login.LoginMessageCallback;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChatRoomManager {
    private static ChatRoomManager instance;

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }
        return instance;
    }

    public void exitRoom(String roomId) {
        NIMClient.getService(ChatRoomService.class).exitChatRoom(roomId);
    }

    public void login(IMBean bean, String roomid, ChatRoomEnterCallback callback) {
        // A null bean returns without touching the callback, unlike relogin, which reports
        // onFailed(-1).
        if (bean == null) return;
        loginAndEnterRoom(bean.getIm_accid(), bean.getIm_token(), roomid, callback);
    }

    public void enterRoom(String roomid, ChatRoomEnterCallback callback) {
        joinRoom(roomid, callback);
    }

    public void loginAndEnterRoom(final String accid, final String token, final String roomId, final ChatRoomEnterCallback callback) {
        LoginManager.getInstance().login2(accid, token, new LoginMessageCallback() {
            @Override
            public void onMessage(String loginresult) {
                // The login result is matched by substring: any text containing "success" counts
                // as logged in.
                if(loginresult.contains("success")) {
                    // Room entry starts only after a successful login. An invalid room id reports
                    // onFailed(-1) and leaves the account logged in.
                    if(isValidRoom(roomId))
                        ChatRoomClient.getInstance().enterChatRoom(roomId, new ChatRoomEnterCallback() {
                            @Override
                            public void onEntered(EnterChatRoomResultData enterChatRoomResultData) {if(callback!=null) callback.onEntered(enterChatRoomResultData);}

                            @Override
                            public void onFailed(int i) {if(callback!=null) callback.onFailed(i);}

                            @Override
                            public void onException(Throwable throwable) {if(callback!=null) callback.onException(throwable);}
                        });
                    else {
                        if(callback!=null) callback.onFailed(-1);
                    }
                } else {
                    // A result containing "302" also drops the held account. Every failure path
                    // reports the same -1 code, so callers cannot tell the causes apart.
                    if(loginresult.contains("302")) {
                        IMSessionHolder.currentBean = null;
                        if(callback!=null) callback.onFailed(-1);
                    } else {
                        if(callback!=null) callback.onFailed(-1);
                    }
                }
            }
        },null);
    }

    public void joinRoom(String roomid, ChatRoomEnterCallback callback) {
        ChatRoomClient.getInstance().enterChatRoom(roomid,new ChatRoomEnterCallback() {
            @Override
            public void onEntered(EnterChatRoomResultData enterChatRoomResultData) {
                if(callback!=null) callback.onEntered(enterChatRoomResultData);
            }

            @Override
            public void onFailed(int i) {
                if(callback!=null) callback.onFailed(i);
            }

            @Override
            public void onException(Throwable throwable) {
                if(callback!=null) callback.onException(throwable);
            }
        });
    }

    public void relogin(IMBean bean, String roomId, ChatRoomEnterCallback callback) {
        if(bean==null) {
            if(callback!=null) callback.onFailed(-1);
            return;
        }
        // Resetting the status to "0" is what stops a pending release, because the timer task from
        // scheduleRelease acts only while the status is still "1".
        if(!bean.getIm_status().equals("0")) bean.setIm_status("0");
        login(bean, roomId, callback);
    }

    public void enterRoomChecked(String roomId, ChatRoomEnterCallback callback) {
        if(!isValidRoom(roomId)) {
            if(callback!=null) callback.onFailed(-1);
            return;
        }
        enterRoom(roomId, callback);
    }

    /**
     * Valid means non-null and not "-1"; an empty string passes.
     */
    public boolean isValidRoom(String roomId) {return (roomId!=null && !roomId.equals("-1"));}

    public IMBean requestRandomAccount(Context context) {
        // The nonce lies in 0..99999 because the remainder keeps the sign of nextInt and lies
        // within ±99999, so abs cannot overflow. For example, -123456789 % 100000 is -56789,
        // giving "56789".
        String strNonce = "" + Math.abs((new Random()).nextInt() % 100000);
        String result = IMAccountApi.sendRandomRequest(context, String.valueOf(System.currentTimeMillis()), strNonce);
        try {
            JSONObject objJson = new JSONObject(result);
            String code = objJson.get("code").toString();
            // Any code other than "200", a missing field or an unparsable body ends in null, so
            // callers must check for null before logging in.
            if (!"200".equals(code))
                return null;

            JSONObject jsonObject = objJson.getJSONObject("data");
            String im_accid = jsonObject.get("im_accid").toString();
            String im_token = jsonObject.get("im_token").toString();
            IMBean bean = new IMBean();
            bean.setIm_accid(im_accid);
            bean.setIm_token(im_token);
            // A newly obtained account starts as in use.
            bean.setIm_status("0");
            return bean;

        } catch (Exception e) {
            return null;
        }
    }

    public void scheduleRelease(Context context, IMBean bean) {
        if(bean==null) return;
        // The status is set before scheduling so a relogin during the delay can flip it back and
        // skip the release.
        bean.setIm_status("1");
        // Each call starts its own Timer. The task decides when it fires by rechecking the status,
        // and it runs on the timer's background thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(bean.getIm_status().equals("1"))
                    releaseAccount(context, bean);
            }
        }, IMSessionHolder.releaseDelayMs);
    }

    public void releaseAccount(Context context, IMBean bean) {
        if(bean==null) return;

        try {
            String strNonce = "" + Math.abs((new Random()).nextInt() % 100000);
            String result = IMAccountApi.sendReleaseRequest(context, String.valueOf(System.currentTimeMillis()), strNonce, bean.getIm_accid(), bean.getIm_token());
            JSONObject objJson = new JSONObject(result);
            String code = objJson.get("code").toString();
            // Only a "200" reply logs out and clears the held account; any other code or any
            // exception leaves both as they were.
            if (!"200".equals(code)) return;

            LoginManager.getInstance().logout2();
            // This clears the shared slot whichever bean was passed in.
            IMSessionHolder.currentBean = null;

        } catch (Exception e) {}
    }

    public void observeMessages(boolean register, Observer<List<ChatRoomMessage>> observer) {
        ChatRoomClient.getInstance().observeReceivedMessages(register, observer);
    }
}
