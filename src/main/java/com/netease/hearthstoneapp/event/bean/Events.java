/*
 * Serializable bean for a response carrying a list of EventEntity under "campaign" plus msg and sc
 * strings; fields are package-private with plain accessors.
 */
package com.netease.hearthstoneapp.event.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Events implements Serializable{

	ArrayList<EventEntity> campaign;
	String msg;
	String sc;
	public ArrayList<EventEntity> getCampaign() {
		return campaign;
	}
	public String getMsg() {
		return msg;
	}
	public String getSc() {
		return sc;
	}
	public void setCampaign(ArrayList<EventEntity> campaign) {
		this.campaign = campaign;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setSc(String sc) {
		this.sc = sc;
	}

}
