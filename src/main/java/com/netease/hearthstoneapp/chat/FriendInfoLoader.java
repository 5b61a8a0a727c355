/*
 * Looks up a chat partner's profile by id and returns it as a UserInformation. findFriendInfo
 * reads the first matching row of the chatlibraycustomer table and falls back to the frienddb
 * table, copying the same thirteen columns into the bean with either source. parseFriendInfo
 * instead fetches the vcard JSON through UserApi and maps it with Gson.
 */
package com.netease.hearthstoneapp.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import app.customer.db.CustomerDbHelper;
import app.friend.store.FriendDbHelper;
import app.net.api.UserApi;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class FriendInfoLoader {
    public FriendInfoLoader() {
    }

    /**
     * Returns the first row found for id, checking the customer table before the friend table, so
     * a row in chatlibraycustomer wins when both tables hold the id; returns null when neither has
     * one.
     */
    public UserInformation findFriendInfo(Context context, String id) {
        UserInformation friendInfo = new UserInformation();
        SQLiteDatabase db = CustomerDbHelper.getInstance(context).getDatabase();

        // The query is parameterised with id, so only rows whose fid matches exactly are returned;
        // if several match, only the first is used.
        Cursor cr = db.query("chatlibraycustomer", null, "fid = ?", new String[]{id}, null, null, null);
        if (cr.moveToNext()) {
            String fIcon = cr.getString(cr.getColumnIndex("headImg"));
            String fGender = cr.getString(cr.getColumnIndex("gender"));
            String fNickname = cr.getString(cr.getColumnIndex("fname"));
            String fMessage = cr.getString(cr.getColumnIndex("fsig"));
            String fBTGLev = cr.getString(cr.getColumnIndex("fbtgName"));
            String fLocation = cr.getString(cr.getColumnIndex("floc"));
            String fWowLev = cr.getString(cr.getColumnIndex("fwowLogo"));
            String fSc2Lev = cr.getString(cr.getColumnIndex("fscLogo"));
            String fHOSLev = cr.getString(cr.getColumnIndex("fhosLogo"));
            String fHSLev = cr.getString(cr.getColumnIndex("fhsLogo"));
            String fD3Lev = cr.getString(cr.getColumnIndex("fd3Logo"));

            // The fIMID column is stored as paras and fid as uid; the local names do not decide
            // the mapping.
            String fEmail = cr.getString(cr.getColumnIndex("fIMID"));
            String fPhone = cr.getString(cr.getColumnIndex("fid"));
            // The cursor is closed before returning, because the early return skips the close in
            // the else branch.
            cr.close();
            friendInfo.setUid(fPhone);
            friendInfo.setAddr(fLocation);
            friendInfo.setD3(fD3Lev);
            friendInfo.setHos(fHOSLev);
            friendInfo.setHs(fHSLev);
            friendInfo.setName(fNickname);
            friendInfo.setSc2(fSc2Lev);
            friendInfo.setSig(fMessage);
            friendInfo.setBtg(fBTGLev);
            friendInfo.setUser_sex(fGender);
            friendInfo.setWow(fWowLev);
            friendInfo.setParas(fEmail);
            friendInfo.setIcon(fIcon);

            return friendInfo;
        } else {
            cr.close();
        }

        // Reached only when the customer table had no row; this reads the friend database and
        // fills the same bean the same way.
        cr = FriendDbHelper.getInstance(context).getDatabase().query("frienddb", null, "fid = ?", new String[]{id}, null, null, null);
        if (cr.moveToNext()) {
            String fIcon = cr.getString(cr.getColumnIndex("headImg"));
            String fGender = cr.getString(cr.getColumnIndex("gender"));
            String fNickname = cr.getString(cr.getColumnIndex("fname"));
            String fMessage = cr.getString(cr.getColumnIndex("fsig"));
            String fBTGLev = cr.getString(cr.getColumnIndex("fbtgName"));
            String fLocation = cr.getString(cr.getColumnIndex("floc"));
            String fWowLev = cr.getString(cr.getColumnIndex("fwowLogo"));
            String fSc2Lev = cr.getString(cr.getColumnIndex("fscLogo"));
            String fHOSLev = cr.getString(cr.getColumnIndex("fhosLogo"));
            String fHSLev = cr.getString(cr.getColumnIndex("fhsLogo"));
            String fD3Lev = cr.getString(cr.getColumnIndex("fd3Logo"));

            String fEmail = cr.getString(cr.getColumnIndex("fIMID"));
            String fPhone = cr.getString(cr.getColumnIndex("fid"));
            cr.close();
            friendInfo.setUid(fPhone);
            friendInfo.setAddr(fLocation);
            friendInfo.setD3(fD3Lev);
            friendInfo.setHos(fHOSLev);
            friendInfo.setHs(fHSLev);
            friendInfo.setName(fNickname);
            friendInfo.setSc2(fSc2Lev);
            friendInfo.setSig(fMessage);
            friendInfo.setBtg(fBTGLev);
            friendInfo.setUser_sex(fGender);
            friendInfo.setWow(fWowLev);
            friendInfo.setParas(fEmail);
            friendInfo.setIcon(fIcon);

            return friendInfo;
        } else {
            cr.close();
        }

        // Both cursors were empty and are already closed.
        return null;

    }

    /**
     * Blocks on the UserApi call. Any exception, from the request or from Gson parsing, is
     * swallowed and gives null, so callers cannot tell a network failure from bad JSON.
     */
    public UserInformation parseFriendInfo(Context context, String id) {

        try {
            String vcardJson = UserApi.getVcard(id);
            return new Gson().fromJson(vcardJson, UserInformation.class);
        } catch (Exception e) {
            return null;
        }
    }
}
