/*
 * Static helpers that start the login screen and another user's detail screen. Each does nothing
 * when the context is null.
 */
package com.netease.hearthstoneapp.friend.navigation;

import android.content.Context;
import android.content.Intent;

import com.netease.hearthstoneapp.chat.FriendInfoLoader;
import com.netease.hearthstoneapp.personalcenter.activity.OthersInfoDetailActivity;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;
import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;

public class Navigator{

	/**
	 * 启动登录界面
	 * @param packageContext
	 */
	public static void  openLogin(Context  packageContext){
		if(packageContext == null){
			return;
		}
		Intent  intent = new Intent(packageContext,BtlLoginActivity.class);
		// NEW_TASK lets the call start the activity even when the context is not an Activity, such
		// as an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		packageContext.startActivity(intent);
	}
	
	/**
	 * 启动好友详细信息
	 * @param packageContext
	 * @param fid
	 */
	public static void openUserDetail(Context  packageContext,String fid,UserInformation info,boolean no_bootom_bar){
		if(packageContext ==null){
			return;
		}
		Intent   intent = new Intent(packageContext,OthersInfoDetailActivity.class);
		intent.putExtra("no_bottom_bar", no_bootom_bar);
		// When no UserInformation is passed, the extra is looked up from fid through
		// FriendInfoLoader. The fid is also sent as its own extra in both cases.
		if(info==null){
			intent.putExtra("userInformation",new FriendInfoLoader().findFriendInfo(packageContext, fid));
		}else{
			intent.putExtra("userInformation", info);
		}
		intent.putExtra("fid", fid);
		packageContext.startActivity(intent);
	}
}
