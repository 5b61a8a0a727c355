/*
 * Plain data holder for one message entry, with a getter and setter per field and no logic of its
 * own. An entry can hold a list of entries of the same type in children, so a set of messages can
 * nest into a tree; rootId, toId and toName are stored alongside it but are never checked against
 * that tree here.
 */
package com.netease.hearthstoneapp.personalcenter.bean;

import java.util.LinkedList;

public class MyMessage {
	/**
	 * Null until setChildren is called; getChildren hands back this same list, so changes made
	 * through it show up in this entry.
	 */
	private LinkedList<MyMessage> children;
	private String cont;
	private int ding;
	private String id;
	private boolean liked;
	private String rootId;
	/**
	 * Starts false for every new entry and changes only through setSelfAdd.
	 */
	private boolean isSelfAdd = false;
	private String toId;
	private String toName;
	private String topicId;
	private String topicName;
	private String type;
	private long updtime;

	private MyMessageUser user;

	public LinkedList<MyMessage> getChildren() {
		return children;
	}

	public String getCont() {
		return cont;
	}

	public int getDing() {
		return ding;
	}

	public String getId() {
		return id;
	}

	public String getRootId() {
		return rootId;
	}

	public String getToId() {
		return toId;
	}

	public String getToName() {
		return toName;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getTopicName() {
		return topicName;
	}

	public String getType() {
		return type;
	}

	public long getUpdtime() {
		return updtime;
	}

	public MyMessageUser getUser() {
		return user;
	}

	public boolean isLiked() {
		return liked;
	}

	public boolean isSelfAdd() {
		return isSelfAdd;
	}

	public void setChildren(LinkedList<MyMessage> children) {
		this.children = children;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public void setDing(int ding) {
		this.ding = ding;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	public void setSelfAdd(boolean isSelfAdd) {
		this.isSelfAdd = isSelfAdd;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdtime(long updtime) {
		this.updtime = updtime;
	}

	public void setUser(MyMessageUser user) {
		this.user = user;
	}
}
