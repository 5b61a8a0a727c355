/*
 * Process-wide static session data shared across classes: the context and key set by
 * SessionInitializer.start, plus profile, account, friend list and login beans created eagerly so
 * they start out non-null.
 */
package app.account;

import android.content.Context;

import java.util.ArrayList;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;
import netease.ssapp.frame.personalcenter.login.model.beanSys.LoginInfoBean;
import netease.ssapp.frame.personalcenter.user.model.bean.Account;
import netease.ssapp.frame.personalcenter.user.model.bean.UserProfile;

/**
 * 会话级别的内存状态集合。
 */
public class SessionState {

    public static Context appContext;
    public static String sessionKey;

    public static UserProfile userProfile = new UserProfile();
    public static Account account = new Account();
    public static ArrayList<UserInformation> friends = new ArrayList<>();
    public static LoginInfoBean loginInfo = new LoginInfoBean();
}
