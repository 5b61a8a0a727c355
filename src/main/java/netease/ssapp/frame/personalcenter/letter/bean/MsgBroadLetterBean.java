/*
 * Plain holder for one message-board entry, with sender and receiver ids, content and a numeric
 * timestamp. It has no logic beyond getters and setters.
 */
package netease.ssapp.frame.personalcenter.letter.bean;

/**
 * 留言板
 */

public class MsgBroadLetterBean {
	private String btg;
	private String act;
	private String type;
	private String uid;
	private String content;
	/**
	 * The time is kept as a long, unlike the string time in SysLetterBean.
	 */
	private long msgTime;
	private String MsgBId;
	private String receiverId;
	
	public String getAct() {
		return act;
	}
	public String getBtg() {
		return btg;
	}
	public String getContent() {
		return content;
	}
	public String getMsgBId() {
		return MsgBId;
	}
	public long getMsgTime() {
		return msgTime;
	}
	public String getReceiverId() {
		return receiverId;
	}
	public String getType() {
		return type;
	}
	public String getUid() {
		return uid;
	}
	public void setAct(String act) {
		this.act = act;
	}
	public void setBtg(String btg) {
		this.btg = btg;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * The field starts with a capital M, so the parameter msgBId differs from it in case. The
	 * assignment therefore needs no this qualifier.
	 */
	public void setMsgBId(String msgBId) {
		MsgBId = msgBId;
	}
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
}
