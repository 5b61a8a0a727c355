/*
 * Plain holder for one system push message, per the class comment, with id, title, message, data
 * and time fields. It has no logic beyond getters and setters.
 */
package netease.ssapp.frame.personalcenter.letter.bean;

/**
 * 系统推送
 */

public class SysLetterBean {
	private String push;
	private String sysData;
	private String sysMsg;
	/**
	 * The time is stored as a string here, whereas the other letter beans use a long.
	 */
	private String sysTime;
	private String sysTitle;
	private String sysid;
	
	public String getPush() {
		return push;
	}
	public String getSysData() {
		return sysData;
	}
	public String getSysMsg() {
		return sysMsg;
	}
	public String getSysTime() {
		return sysTime;
	}
	public String getSysTitle() {
		return sysTitle;
	}
	public String getSysid() {
		return sysid;
	}
	public void setPush(String push) {
		this.push = push;
	}
	public void setSysData(String sysData) {
		this.sysData = sysData;
	}
	public void setSysMsg(String sysMsg) {
		this.sysMsg = sysMsg;
	}
	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}
	public void setSysTitle(String sysTitle) {
		this.sysTitle = sysTitle;
	}
	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

}
