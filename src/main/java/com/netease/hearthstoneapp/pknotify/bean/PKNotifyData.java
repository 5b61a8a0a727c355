/*
 * Serializable envelope that carries a list of PKNotify entries together with msg and sc strings,
 * exposed through plain accessors.
 */
package com.netease.hearthstoneapp.pknotify.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PKNotifyData implements Serializable{
    
    
    /**
     * The list is stored and returned by reference, so changes made through getData reach this
     * object, and it is null until setData is called.
     */
    ArrayList<PKNotify> data;
    String msg ;
    String sc ;
    
    public ArrayList<PKNotify> getData() {
        return data;
    }
    public String getMsg() {
        return msg;
    }
    public String getSc() {
        return sc;
    }
    public void setData(ArrayList<PKNotify> data) {
        this.data = data;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setSc(String sc) {
        this.sc = sc;
    }
}
