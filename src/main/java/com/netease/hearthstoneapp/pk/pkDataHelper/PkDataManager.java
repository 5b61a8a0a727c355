/*
 * Fetches PK data against a friend id and PK notifications for the current user, parsing the JSON
 * from SocialApi with a shared Gson instance. Each load method returns null when the session
 * profile has no information. When the user is logged out, it calls
 * BigDataManager.withAccessToken(null) and checks the login status once more before requesting. A
 * parsed response with status "200" is returned as is. Status "403" marks the user logged out but
 * still returns the object, and any other status yields null.
 */
package com.netease.hearthstoneapp.pk.pkDataHelper;

import android.content.Context;

import com.google.gson.Gson;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.pk.bean.PKData;
import com.netease.hearthstoneapp.pknotify.bean.PKNotifyData;

import app.account.SessionState;
import app.config.login.LoginStatus;
import app.config.login.SocialApi;

public class PkDataManager {
    public static PkDataManager instance;

    /**
     * Creates the instance on the first call and returns the same one on later calls.
     */
    public static PkDataManager getInstance() {
        if (instance == null) {
            instance = new PkDataManager();
        }
        return instance;
    }

    private PkDataManager() {
        if(gson==null){
            gson=new Gson();
        }
    }

    /**
     * 获取pk数据
     */
    public PKData loadPkData(Context context, String fuid) {
        // Returns null before any network call when no profile information is loaded.
        if (SessionState.userProfile.getInformation()==null) {
            return null;
        }
         SessionState.userProfile.getInformation().getUid();

        if (LoginStatus.isLoggedIn()) {
            return requestPkData(context, fuid);
        } else {

            BigDataManager.getInstance();
            // Reached only when logged out. The second isLoggedIn check decides whether a request
            // is made; otherwise the method falls through to return null.
            BigDataManager.withAccessToken(null);
            //再次判断用户登录是否成功
            if (LoginStatus.isLoggedIn()) {
                return requestPkData(context, fuid);
            }

        }


        return null;


    }
    private Gson gson;
    private PKData requestPkData(Context context, String fuid) {
        PKData pk = null;
        // The current time in milliseconds is passed as a string together with the friend id.
        String pkJson = SocialApi.fetchPk(context, System.currentTimeMillis() + "", fuid);
        // Gson returns null for null or empty JSON, and that null passes straight through as the
        // result.
        pk = gson.fromJson(pkJson, PKData.class);
        if (pk != null) {
            //响应码
            if ("403".equals(pk.getSc())) {
                LoginStatus.setLoggedIn(false);
            } else if (!"200".equals(pk.getSc())) {
                pk = null;
            }
        }


        return pk;

    }

    public PKNotifyData loadPkNotify(Context context) {
        if (SessionState.userProfile.getInformation()==null) {
            return null;
        }

        if (LoginStatus.isLoggedIn()) {
            return requestPkNotify(context);
        } else {

            BigDataManager.withAccessToken(null);
            //再次判断用户登录是否成功
            if (LoginStatus.isLoggedIn()) {
                return requestPkNotify(context);
            }

        }
        return null;
    }

    /**
     * Public, so a caller can reach it without the profile and login checks that loadPkNotify
     * performs; the status-code handling matches requestPkData.
     */
    public PKNotifyData requestPkNotify(Context context) {
        PKNotifyData pk = null;
        String pkJson =SocialApi.fetchPkNotify(System.currentTimeMillis() + "");
        pk = gson.fromJson(pkJson, PKNotifyData.class);
        if (pk != null) {
            //响应码
            if ("403".equals(pk.getSc())) {
                LoginStatus.setLoggedIn(false);
            } else if (!"200".equals(pk.getSc())) {
                pk = null;
            }
        }
        return pk;
    }
}
