/*
 * Holds a version-check reply as four strings (ver, op, msg and url), filled by Gson by field name
 * and not interpreted here.
 */
package com.netease.hearthstoneapp.versioncheck.bean;

/**
 * 版本检查结果（Gson）
 */
public class VersionBean {
    private String ver;
    private String op;
    private String msg;
    private String url;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
