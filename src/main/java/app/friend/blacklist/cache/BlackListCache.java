/*
 * Static holders for blocked account ids and their user details, both starting empty and
 * overwritten by BlackListLoader.
 */
package app.friend.blacklist.cache;

import java.util.ArrayList;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

public class BlackListCache {
	public static ArrayList<String> blackListIds = new ArrayList<>();
	public static ArrayList<UserInformation> blackListUsers = new ArrayList<>();
}
