// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib;

import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/** A team on the server side; the client gets snapshots. */
final class NimTeam implements Team, Serializable {
    private static final long serialVersionUID = 1L;
    final String id;
    String name;
    String introduce;
    String announcement;
    int verifyType;
    final String creator;
    final String extServer;
    final int memberLimit;
    final Set<String> members = new LinkedHashSet<String>();

    NimTeam(String id, String name, String creator, String introduce, String extServer, int memberLimit) {
        this.id = id;
        this.name = name;
        this.creator = creator;
        this.introduce = introduce;
        this.extServer = extServer;
        this.memberLimit = memberLimit;
    }

    NimTeam snapshot() {
        NimTeam t = new NimTeam(id, name, creator, introduce, extServer, memberLimit);
        t.announcement = announcement;
        t.verifyType = verifyType;
        t.members.addAll(members);
        return t;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIntroduce() {
        return introduce;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public int getMemberCount() {
        return members.size();
    }

    @Override
    public int getMemberLimit() {
        return memberLimit;
    }

    @Override
    public String getExtServer() {
        return extServer;
    }
}
