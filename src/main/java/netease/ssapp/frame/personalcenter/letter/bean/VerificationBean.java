/*
 * Holds one verification message, such as a friend request or a group invite, join request or
 * reply. type carries one of the TYPE_ code strings, and information holds a linked user profile.
 * There is no logic beyond getters and setters, and nothing checks that type matches a defined
 * code.
 */
package netease.ssapp.frame.personalcenter.letter.bean;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

/**
 * 验证信息
 */

public class VerificationBean {
	/**
	 * These codes are compared as strings, "0" to "5", against the type field. setType accepts any
	 * string, so an unknown value matches none of them.
	 */
	public static final String TYPE_FRIEND = "0";
	public static final String TYPE_GROUP_INVITE = "1";
	public static final String TYPE_GROUP_JOIN_REQUEST = "2";
	public static final String TYPE_GROUP_INVITE_REFUSED = "3";
	public static final String TYPE_GROUP_JOIN_REQUEST_REFUSED = "4";
	public static final String TYPE_GROUP_JOIN_REQUEST_ACCEPT = "5";
	
	private String personId;
	private String gid;
	private String gname;
	/**
	 * The timestamp is a long, matching MsgBroadLetterBean.
	 */
	private long msgTime;
	private String msgContent;
	/**
	 * The setter stores the given UserInformation reference itself, so later changes to that
	 * object show here.
	 */
	private UserInformation information;
	private String type;
	private String aldIg;
	private String aldAF;
	public String getAldAF() {
		return aldAF;
	}
	public String getAldIg() {
		return aldIg;
	}
	public String getGid() {
		return gid;
	}
	public String getGname() {
		return gname;
	}
	public UserInformation getInformation() {
		return information;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public long getMsgTime() {
		return msgTime;
	}
	public String getPersonId() {
		return personId;
	}
	public String getType() {
		return type;
	}
	public void setAldAF(String aldAF) {
		this.aldAF = aldAF;
	}
	public void setAldIg(String aldIg) {
		this.aldIg = aldIg;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public void setGname(String gname) {
		this.gname = gname;
	}
	public void setInformation(UserInformation information) {
		this.information = information;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	public void setPersonId(String personId) {
		this.personId = personId;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
