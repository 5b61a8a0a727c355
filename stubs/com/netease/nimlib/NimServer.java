// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The far side of the in-process IM service: what the IM server and the other accounts do. The
 * stand-in backend and the tests call it to issue tokens, set up teams, users and blacklists, and
 * to send messages, system messages, custom notifications and chat-room messages from other
 * accounts; the app receives them through its observers as from the network (on the main thread,
 * or at its next login when the account is offline). It also shows what the app sent.
 * Safe to call from any thread.
 */
public final class NimServer {
    private NimServer() {
    }

    private static NimCore core() {
        return NimCore.get();
    }

    /** Issues (or replaces) the IM token of an account; login succeeds only with it. */
    public static void registerAccount(String account, String token) {
        core().registerAccount(account, token);
    }

    /** Ends the account's session from the server: the client sees KICKOUT. */
    public static void kickOut(String account) {
        core().kickOut(account);
    }

    public static void putUserInfo(String account, String avatar, String extension) {
        core().putUser(account, avatar, extension);
    }

    /** The accounts that this account blocks: their P2P messages to it are dropped. */
    public static void setBlackList(String account, List<String> blocked) {
        core().setBlackList(account, blocked);
    }

    /** The creator is a member too. */
    public static void createTeam(String teamId, String name, String creator, String introduce, String extServer,
                                  int memberLimit, List<String> members) {
        core().createTeam(teamId, name, creator, introduce, extServer, memberLimit, members);
    }

    /** Adds members; every member gets an InviteMember notification in the team chat. */
    public static void addTeamMembers(String teamId, String operator, List<String> accounts) {
        synchronized (core()) {
            core().team(teamId).members.addAll(accounts);
            teamNotice(teamId, operator, new MemberChangeAttachment(NotificationType.InviteMember, accounts));
        }
    }

    /** Removes members after telling every member, the removed ones included (KickMember). */
    public static void removeTeamMembers(String teamId, String operator, List<String> accounts) {
        synchronized (core()) {
            NimTeam t = core().team(teamId);
            teamNotice(teamId, operator, new MemberChangeAttachment(NotificationType.KickMember, accounts));
            t.members.removeAll(accounts);
        }
    }

    /** Changes a team property (a String, or an Integer for VerifyType) and tells the members. */
    public static void updateTeam(String teamId, String operator, TeamFieldEnum field, Serializable value) {
        synchronized (core()) {
            NimTeam t = core().team(teamId);
            if (field == TeamFieldEnum.Name) {
                t.name = (String) value;
            } else if (field == TeamFieldEnum.Introduce) {
                t.introduce = (String) value;
            } else if (field == TeamFieldEnum.Announcement) {
                t.announcement = (String) value;
            } else {
                t.verifyType = (Integer) value;
            }
            teamNotice(teamId, operator, new UpdateTeamAttachment(field, value));
        }
    }

    public static void dismissTeam(String teamId, String operator) {
        synchronized (core()) {
            core().team(teamId);
            teamNotice(teamId, operator, new NotificationAttachment(NotificationType.DismissTeam));
            core().removeTeam(teamId);
        }
    }

    private static void teamNotice(String teamId, String operator, NotificationAttachment attachment) {
        NimMessage m = NimMessage.outgoing(teamId, SessionTypeEnum.Team, MsgTypeEnum.notification, "", attachment, operator);
        m.setStatus(MsgStatusEnum.success);
        core().route(m, operator);
    }

    /** A text from another account: to is the receiving account (P2P) or the team id (Team). */
    public static IMMessage sendText(String from, String to, SessionTypeEnum type, String text, Map<String, Object> remoteExtension) {
        return send(from, to, type, MsgTypeEnum.text, text, null, remoteExtension);
    }

    /** A picture from another account; the receiver fetches it with downloadAttachment. */
    public static IMMessage sendImage(String from, String to, SessionTypeEnum type, File image, Map<String, Object> remoteExtension)
            throws IOException {
        String name = image.getName();
        int dot = name.lastIndexOf('.');
        byte[] data = Files.readAllBytes(image.toPath());
        ImageAttachment a = new ImageAttachment(image.getAbsolutePath(), dot > 0 ? name.substring(0, dot) : name,
                dot > 0 ? name.substring(dot + 1).toLowerCase() : "", data.length);
        a.setUrl(core().putFile(data));
        return send(from, to, type, MsgTypeEnum.image, "", a, remoteExtension);
    }

    /** A custom message from another account, carrying the app's own attachment object. */
    public static IMMessage sendCustom(String from, String to, SessionTypeEnum type, String content, MsgAttachment attachment) {
        return send(from, to, type, MsgTypeEnum.custom, content, attachment, null);
    }

    private static IMMessage send(String from, String to, SessionTypeEnum type, MsgTypeEnum msgType, String content,
                                  MsgAttachment attachment, Map<String, Object> remoteExtension) {
        NimMessage m = NimMessage.outgoing(to, type, msgType, content, attachment, from);
        m.setStatus(MsgStatusEnum.success);
        m.setRemoteExtension(remoteExtension);
        synchronized (core()) {
            if (type == SessionTypeEnum.Team && !core().team(to).members.contains(from)) {
                throw new IllegalArgumentException(from + " is not in team " + to);
            }
            core().route(m, from);
        }
        return m;
    }

    /** A message in a chat room; the app gets it when it has entered the room. */
    public static ChatRoomMessage sendChatRoomText(String roomId, String from, String text, Map<String, Object> remoteExtension) {
        return (ChatRoomMessage) send(from, roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.text, text, null, remoteExtension);
    }

    /** A system message (e.g. a team invitation: content {"act":"groupinvite",...}, attach {"tinfo":{...}}). */
    public static void sendSystemMessage(String to, String content, String attach) {
        core().deliverSystemMessage(to, new SystemMessage(content, attach));
    }

    /** A custom notification from another account; onlineOnly ones are dropped when the receiver is offline. */
    public static void sendCustomNotification(String from, String to, String content, boolean onlineOnly) {
        CustomNotification n = new CustomNotification();
        n.setSessionId(to);
        n.setSessionType(SessionTypeEnum.P2P);
        n.setContent(content);
        n.setSendToOnlineUserOnly(onlineOnly);
        core().deliverNotification(to, from, n);
    }

    /** The messages the server accepted from the app, oldest first. */
    public static List<IMMessage> sentMessages() {
        synchronized (core()) {
            return Collections.unmodifiableList(new ArrayList<IMMessage>(core().sent));
        }
    }

    /** The custom notifications the server accepted from the app, oldest first. */
    public static List<CustomNotification> sentNotifications() {
        synchronized (core()) {
            return Collections.unmodifiableList(new ArrayList<CustomNotification>(core().sentNotifications));
        }
    }

    /** Forgets every account, team, message and observer, client side included (between tests). */
    public static void reset() {
        core().reset();
    }
}
