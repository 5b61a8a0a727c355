// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-process IM service: the client side (login state, the account's local message store,
 * observers) and the server side (tokens, teams, users, files, the mailboxes of accounts that are
 * not online). The far side reaches it through {@link NimServer}. Every event and callback is
 * handed to the main thread, as the network thread of a real client would.
 */
public final class NimCore implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve,
        SystemMessageObserver, TeamService, UserService, FriendService {
    static final int NOT_LOGGED_IN = 1000;
    static final int BAD_TOKEN = 302;
    static final int NOT_MEMBER = 802;
    static final int NO_TEAM = 803;
    static final int TRANSFER_FAILED = 500;
    /**
     * Attachment progress comes as STEPS + 1 evenly spaced events, posted at once: with 4 steps
     * and a 1000-byte file, 0, 250, 500, 750 and 1000 bytes, not the bytes actually moved.
     */
    private static final int STEPS = 4;
    private static final NimCore INSTANCE = new NimCore();

    public static NimCore get() {
        return INSTANCE;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** One account's data on this device. */
    private static final class Local {
        /**
         * Sessions, unread counts and cached users live only in memory and are lost when the
         * process ends, whereas the SDK keeps an account's messages in a local database across
         * restarts.
         */
        final Map<String, List<NimMessage>> sessions = new LinkedHashMap<String, List<NimMessage>>();
        final Map<String, Integer> unread = new HashMap<String, Integer>();
        final Set<String> hidden = new HashSet<String>();
        final Map<String, NimUser> users = new HashMap<String, NimUser>();
    }

    // client side
    private Context context;
    private StatusBarNotificationConfig notifyConfig;
    private boolean notifyOn;
    private StatusCode status = StatusCode.UNLOGIN;
    private String account;
    private String chatting = MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;
    private final Map<String, Local> locals = new HashMap<String, Local>();
    private final Set<String> rooms = new HashSet<String>();
    private final Observers<StatusCode> statusObs = new Observers<StatusCode>();
    private final Observers<List<IMMessage>> receiveObs = new Observers<List<IMMessage>>();
    private final Observers<IMMessage> msgStatusObs = new Observers<IMMessage>();
    private final Observers<AttachmentProgress> progressObs = new Observers<AttachmentProgress>();
    private final Observers<List<RecentContact>> recentObs = new Observers<List<RecentContact>>();
    private final Observers<CustomNotification> customObs = new Observers<CustomNotification>();
    private final Observers<SystemMessage> systemObs = new Observers<SystemMessage>();
    private final ChatRoomCore chatRoom = new ChatRoomCore(this);

    // server side
    private final Map<String, String> tokens = new HashMap<String, String>();
    /**
     * Offline messages and notifications wait in this process until the account logs in on this
     * same client; they never reach another device.
     */
    private final Map<String, List<Object>> mailboxes = new HashMap<String, List<Object>>();
    private final Map<String, NimTeam> teams = new LinkedHashMap<String, NimTeam>();
    private final Map<String, NimUser> users = new HashMap<String, NimUser>();
    private final Map<String, ArrayList<String>> blackLists = new HashMap<String, ArrayList<String>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final List<IMMessage> sent = new ArrayList<IMMessage>();
    final List<CustomNotification> sentNotifications = new ArrayList<CustomNotification>();

    private NimCore() {
    }

    @SuppressWarnings("unchecked")
    public <T> T service(Class<T> clazz) {
        if (clazz == ChatRoomService.class || clazz == ChatRoomServiceObserver.class) {
            return (T) chatRoom;
        }
        if (clazz.isInstance(this)) {
            return (T) this;
        }
        throw new IllegalArgumentException("no IM service " + clazz.getName());
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized StatusCode getStatus() {
        return status;
    }

    public synchronized void toggleNotification(boolean on) {
        notifyOn = on;
    }

    public synchronized void setNotificationConfig(StatusBarNotificationConfig config) {
        notifyConfig = config;
    }

    /** With stored credentials the client is logged in again at once if the server still knows the token. */
    public void init(Context ctx, LoginInfo info, SDKOptions options) {
        final boolean ok;
        synchronized (this) {
            if (ctx != null) {
                context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            }
            if (options != null && options.statusBarNotificationConfig != null) {
                notifyConfig = options.statusBarNotificationConfig;
                notifyOn = true;
            }
            if (info == null) {
                return;
            }
            account = info.getAccount();
            ok = tokenValid(info);
            status = ok ? StatusCode.LOGINED : StatusCode.PWD_ERROR;
        }
        statusObs.post(ok ? StatusCode.LOGINED : StatusCode.PWD_ERROR);
        if (ok) {
            post(new Runnable() {
                @Override
                public void run() {
                    drainMailbox();
                }
            });
        }
    }

    /**
     * Only tokens given through registerAccount are accepted; the SDK checks credentials with the
     * NetEase server instead.
     */
    private boolean tokenValid(LoginInfo info) {
        return info.getAccount() != null && info.getToken() != null && info.getToken().equals(tokens.get(info.getAccount()));
    }

    // ---------------------------------------------------------------- auth

    @Override
    public InvocationFuture<LoginInfo> login(final LoginInfo info) {
        final NimFuture<LoginInfo> f = new NimFuture<LoginInfo>();
        // the account's local data (messages saved to local) is the new account's from the call on
        synchronized (this) {
            if (info != null && tokenValid(info) && !info.getAccount().equals(account)) {
                rooms.clear();
                chatting = MSG_CHATTING_ACCOUNT_NONE;
                account = info.getAccount();
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                synchronized (NimCore.this) {
                    ok = info != null && tokenValid(info);
                    if (ok) {
                        account = info.getAccount();
                        status = StatusCode.LOGINED;
                    }
                }
                if (!ok) {
                    f.fail(BAD_TOKEN);
                    return;
                }
                statusObs.fire(StatusCode.LOGINED);
                f.succeed(info);
                drainMailbox();
            }
        });
        return f;
    }

    @Override
    public void logout() {
        synchronized (this) {
            if (status == StatusCode.UNLOGIN && account == null) {
                return;
            }
            status = StatusCode.UNLOGIN;
            account = null;
            rooms.clear();
        }
        statusObs.post(StatusCode.UNLOGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        statusObs.set(observer, register);
    }

    synchronized void registerAccount(String acc, String token) {
        tokens.put(acc, token);
    }

    void kickOut(String acc) {
        synchronized (this) {
            if (!acc.equals(account) || status != StatusCode.LOGINED) {
                return;
            }
            status = StatusCode.KICKOUT;
            rooms.clear();
        }
        statusObs.post(StatusCode.KICKOUT);
    }

    private boolean online(String acc) {
        return status == StatusCode.LOGINED && acc != null && acc.equals(account);
    }

    // ---------------------------------------------------------------- local store

    private Local local() {
        String key = account == null ? "" : account;
        Local l = locals.get(key);
        if (l == null) {
            l = new Local();
            locals.put(key, l);
        }
        return l;
    }

    private static String key(IMMessage m) {
        return key(m.getSessionType(), m.getSessionId());
    }

    private static String key(SessionTypeEnum type, String id) {
        return type + "/" + id;
    }

    /** Puts the message in its session in time order, replacing a stored one with the same uuid. */
    private void store(NimMessage m) {
        Local l = local();
        String k = key(m);
        List<NimMessage> list = l.sessions.get(k);
        if (list == null) {
            list = new ArrayList<NimMessage>();
            l.sessions.put(k, list);
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isTheSame(m)) {
                list.set(i, m);
                l.hidden.remove(k);
                return;
            }
        }
        int at = list.size();
        while (at > 0 && list.get(at - 1).getTime() > m.getTime()) {
            at--;
        }
        list.add(at, m);
        l.hidden.remove(k);
    }

    private NimMessage stored(IMMessage m) {
        List<NimMessage> list = local().sessions.get(key(m));
        if (list != null) {
            for (NimMessage s : list) {
                if (s.isTheSame(m)) {
                    return s;
                }
            }
        }
        return null;
    }

    private boolean isChatting(IMMessage m) {
        return m.getSessionId() != null && m.getSessionId().equals(chatting) && m.getSessionType() == chattingType;
    }

    /** Messages of other accounts raise the unread count unless their chat is open or their config says no. */
    private void countUnread(NimMessage m) {
        if (TextUtils.equals(m.getFromAccount(), account) || isChatting(m)
                || (m.getConfig() != null && !m.getConfig().enableUnreadCount)) {
            return;
        }
        Local l = local();
        Integer n = l.unread.get(key(m));
        l.unread.put(key(m), n == null ? 1 : n + 1);
    }

    /** The recent contact of the message's session, or null when it is not listed. */
    private NimRecent recent(String k) {
        Local l = local();
        List<NimMessage> list = l.sessions.get(k);
        if (list == null || list.isEmpty() || l.hidden.contains(k)) {
            return null;
        }
        Integer n = l.unread.get(k);
        return new NimRecent(list.get(list.size() - 1), n == null ? 0 : n);
    }

    private void postRecentChange(String... keys) {
        final ArrayList<RecentContact> changed = new ArrayList<RecentContact>();
        synchronized (this) {
            for (String k : keys) {
                NimRecent r = recent(k);
                if (r != null) {
                    changed.add(r);
                }
            }
        }
        if (!changed.isEmpty()) {
            recentObs.post(changed);
        }
    }

    // ---------------------------------------------------------------- messages

    @Override
    public void setChattingAccount(String acc, SessionTypeEnum sessionType) {
        String k;
        synchronized (this) {
            chatting = acc == null ? MSG_CHATTING_ACCOUNT_NONE : acc;
            chattingType = sessionType;
            k = key(sessionType, chatting);
            if (local().unread.remove(k) == null) {
                return;
            }
        }
        postRecentChange(k);
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        final NimMessage m = (NimMessage) message;
        final NimFuture<Void> f = new NimFuture<Void>();
        final FileAttachment file = m.getAttachment() instanceof FileAttachment && ((FileAttachment) m.getAttachment()).getUrl() == null
                ? (FileAttachment) m.getAttachment() : null;
        synchronized (this) {
            m.setStatus(MsgStatusEnum.sending);
            if (m.getFromAccount() == null) {
                m.setFromAccount(account);
            }
            store(m);
        }
        postRecentChange(key(m));
        final byte[] data = file == null ? null : read(file.getPath());
        if (data != null) {
            for (int i = 0; i <= STEPS; i++) {
                final long done = (long) data.length * i / STEPS;
                post(new Runnable() {
                    @Override
                    public void run() {
                        m.setAttachStatus(AttachStatusEnum.transferring);
                        progressObs.fire(new AttachmentProgress(m.getUuid(), done, data.length));
                    }
                });
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                int code;
                synchronized (NimCore.this) {
                    code = !online(m.getFromAccount()) ? NOT_LOGGED_IN : file != null && data == null ? TRANSFER_FAILED : NimFuture.OK;
                    if (code == NimFuture.OK && m.getSessionType() == SessionTypeEnum.Team) {
                        NimTeam t = teams.get(m.getSessionId());
                        code = t == null ? NO_TEAM : !t.members.contains(account) ? NOT_MEMBER : NimFuture.OK;
                    }
                    if (file != null) {
                        if (code == NimFuture.OK) {
                            file.setUrl(putFile(data));
                        }
                        m.setAttachStatus(code == NimFuture.OK ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
                    }
                    m.setStatus(code == NimFuture.OK ? MsgStatusEnum.success : MsgStatusEnum.fail);
                    if (code == NimFuture.OK) {
                        sent.add(m);
                        route(m, m.getFromAccount());
                    }
                }
                msgStatusObs.fire(m);
                postRecentChange(key(m));
                if (code == NimFuture.OK) {
                    f.succeed(null);
                } else {
                    f.fail(code);
                }
            }
        });
        return f;
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, final boolean notify) {
        final NimMessage m = (NimMessage) message;
        final NimFuture<Void> f = new NimFuture<Void>();
        synchronized (this) {
            store(m);
            countUnread(m);
        }
        if (notify) {
            ArrayList<IMMessage> batch = new ArrayList<IMMessage>();
            batch.add(m);
            receiveObs.post(batch);
        }
        postRecentChange(key(m));
        f.succeed(null);
        return f;
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageList(String sessionId, SessionTypeEnum sessionType,
                                                                         int offset, int limit) {
        NimFuture<List<IMMessage>> f = new NimFuture<List<IMMessage>>();
        ArrayList<IMMessage> result = new ArrayList<IMMessage>();
        List<NimMessage> list = local().sessions.get(key(sessionType, sessionId));
        if (list != null) {
            for (int i = list.size() - 1 - Math.max(offset, 0); i >= 0 && result.size() < limit; i--) {
                result.add(list.get(i));
            }
        }
        f.succeed(result);
        return f;
    }

    @Override
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        NimFuture<List<RecentContact>> f = new NimFuture<List<RecentContact>>();
        f.succeed(recents());
        return f;
    }

    private List<RecentContact> recents() {
        ArrayList<RecentContact> result = new ArrayList<RecentContact>();
        for (String k : local().sessions.keySet()) {
            NimRecent r = recent(k);
            if (r != null) {
                result.add(r);
            }
        }
        Collections.sort(result, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return result;
    }

    @Override
    public void deleteChattingHistory(IMMessage message) {
        synchronized (this) {
            List<NimMessage> list = local().sessions.get(key(message));
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isTheSame(message)) {
                    list.remove(i);
                    break;
                }
            }
        }
        postRecentChange(key(message));
    }

    @Override
    public void deleteRecentContact(RecentContact recent) {
        if (recent != null) {
            deleteRecentContact2(recent.getContactId(), recent.getSessionType());
        }
    }

    @Override
    public synchronized void deleteRecentContact2(String acc, SessionTypeEnum sessionType) {
        Local l = local();
        l.hidden.add(key(sessionType, acc));
        l.unread.remove(key(sessionType, acc));
    }

    @Override
    public void clearUnreadCount(String acc, SessionTypeEnum sessionType) {
        synchronized (this) {
            if (local().unread.remove(key(sessionType, acc)) == null) {
                return;
            }
        }
        postRecentChange(key(sessionType, acc));
    }

    @Override
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        return download(message, thumb, false);
    }

    /** Fetches the server's copy of the file into the app's cache; the outcome is a status event. */
    AbortableFuture<Void> download(IMMessage message, final boolean thumb, final boolean room) {
        final NimFuture<Void> f = new NimFuture<Void>();
        final NimMessage m = (NimMessage) message;
        final FileAttachment file = m.getAttachment() instanceof FileAttachment ? (FileAttachment) m.getAttachment() : null;
        final byte[] data;
        synchronized (this) {
            data = file == null || file.getUrl() == null ? null : files.get(file.getUrl());
        }
        if (data != null && !room) {
            for (int i = 0; i <= STEPS; i++) {
                final long done = (long) data.length * i / STEPS;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!f.isAborted()) {
                            m.setAttachStatus(AttachStatusEnum.transferring);
                            progressObs.fire(new AttachmentProgress(m.getUuid(), done, data.length));
                        }
                    }
                });
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (f.isAborted()) {
                    return;
                }
                String path = null;
                if (data != null) {
                    path = write(data, m.getUuid() + (thumb ? "_thumb" : "") + "."
                            + (TextUtils.isEmpty(file.getExtension()) ? "jpg" : file.getExtension()));
                } else if (file != null) {
                    String have = thumb ? file.getThumbPath() : file.getPath();
                    path = have != null && new File(have).isFile() ? have : null;
                }
                NimMessage twin;
                synchronized (NimCore.this) {
                    twin = room ? null : stored(m);
                }
                for (NimMessage t : twin == null || twin == m ? new NimMessage[]{m} : new NimMessage[]{m, twin}) {
                    if (path != null && t.getAttachment() instanceof FileAttachment) {
                        if (thumb) {
                            ((FileAttachment) t.getAttachment()).setThumbPath(path);
                        } else {
                            ((FileAttachment) t.getAttachment()).setPath(path);
                        }
                    }
                    t.setAttachStatus(path != null ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
                }
                if (room) {
                    chatRoom.statusObs.fire((ChatRoomMessage) m);
                } else {
                    msgStatusObs.fire(m);
                }
                if (path != null) {
                    f.succeed(null);
                } else {
                    f.fail(TRANSFER_FAILED);
                }
            }
        });
        return f;
    }

    private static byte[] read(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private String write(byte[] data, String name) {
        File dir;
        synchronized (this) {
            dir = new File(context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "nim");
        }
        File out = new File(dir, name);
        try {
            dir.mkdirs();
            OutputStream o = new FileOutputStream(out);
            try {
                o.write(data);
            } finally {
                o.close();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        NimFuture<Void> f = new NimFuture<Void>();
        synchronized (this) {
            if (status != StatusCode.LOGINED) {
                f.fail(NOT_LOGGED_IN);
                return f;
            }
            notification.setFromAccount(account);
            notification.setTime(System.currentTimeMillis());
            sentNotifications.add(notification);
            for (String to : recipients(notification.getSessionType(), notification.getSessionId(), account)) {
                deliverNotification(to, account, notification);
            }
        }
        f.succeed(null);
        return f;
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receiveObs.set(observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        msgStatusObs.set(observer, register);
    }

    @Override
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        progressObs.set(observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        recentObs.set(observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        customObs.set(observer, register);
    }

    @Override
    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        systemObs.set(observer, register);
    }

    // ---------------------------------------------------------------- teams, users, friends

    @Override
    public synchronized InvocationFuture<Team> searchTeam(String teamId) {
        NimFuture<Team> f = new NimFuture<Team>();
        NimTeam t = teams.get(teamId);
        if (t == null) {
            f.fail(NO_TEAM);
        } else {
            f.succeed(t.snapshot());
        }
        return f;
    }

    @Override
    public synchronized InvocationFuture<List<Team>> queryTeamList() {
        NimFuture<List<Team>> f = new NimFuture<List<Team>>();
        if (status != StatusCode.LOGINED) {
            f.fail(NOT_LOGGED_IN);
            return f;
        }
        ArrayList<Team> result = new ArrayList<Team>();
        for (NimTeam t : teams.values()) {
            if (t.members.contains(account)) {
                result.add(t.snapshot());
            }
        }
        f.succeed(result);
        return f;
    }

    @Override
    public synchronized NimUserInfo getUserInfo(String acc) {
        return local().users.get(acc);
    }

    @Override
    public synchronized InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        NimFuture<List<NimUserInfo>> f = new NimFuture<List<NimUserInfo>>();
        ArrayList<NimUserInfo> result = new ArrayList<NimUserInfo>();
        for (String a : accounts) {
            NimUser u = users.get(a);
            if (u != null) {
                local().users.put(a, u);
                result.add(u);
            }
        }
        f.succeed(result);
        return f;
    }

    @Override
    public synchronized List<String> getBlackList() {
        ArrayList<String> list = blackLists.get(account);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    // ---------------------------------------------------------------- chat rooms

    synchronized int enterRoom(String roomId) {
        if (status != StatusCode.LOGINED) {
            return NOT_LOGGED_IN;
        }
        rooms.add(roomId);
        return NimFuture.OK;
    }

    synchronized void exitRoom(String roomId) {
        rooms.remove(roomId);
    }

    // ---------------------------------------------------------------- server side

    synchronized void putUser(String acc, String avatar, String extension) {
        users.put(acc, new NimUser(acc, avatar, extension));
    }

    synchronized void setBlackList(String acc, List<String> blocked) {
        blackLists.put(acc, new ArrayList<String>(blocked));
    }

    synchronized String putFile(byte[] data) {
        String url = "nos://nim/" + NimMessage.newUuid();
        files.put(url, data);
        return url;
    }

    synchronized void createTeam(String id, String name, String creator, String introduce, String extServer,
                                 int memberLimit, List<String> members) {
        NimTeam t = new NimTeam(id, name, creator, introduce, extServer, memberLimit);
        t.members.add(creator);
        t.members.addAll(members);
        teams.put(id, t);
    }

    synchronized NimTeam team(String id) {
        NimTeam t = teams.get(id);
        if (t == null) {
            throw new IllegalArgumentException("no team " + id);
        }
        return t;
    }

    synchronized void removeTeam(String id) {
        teams.remove(id);
    }

    /** The accounts a message or notification of this session goes to. */
    private List<String> recipients(SessionTypeEnum type, String sessionId, String from) {
        List<String> to = new ArrayList<String>();
        if (type == SessionTypeEnum.P2P) {
            ArrayList<String> blocked = blackLists.get(sessionId);
            if (blocked == null || !blocked.contains(from)) {
                to.add(sessionId);
            }
        } else if (type == SessionTypeEnum.Team && teams.containsKey(sessionId)) {
            for (String member : teams.get(sessionId).members) {
                if (!member.equals(from)) {
                    to.add(member);
                }
            }
        }
        return to;
    }

    /** Server: hands an accepted message to each receiver, live when online, else into its mailbox. */
    synchronized void route(NimMessage m, String from) {
        // Chat-room messages reach only this client's room observers, never for its own account's
        // messages, and nothing is kept for accounts not in the room.
        if (m.getSessionType() == SessionTypeEnum.ChatRoom) {
            if (rooms.contains(m.getSessionId()) && status == StatusCode.LOGINED && !TextUtils.equals(m.getFromAccount(), account)) {
                ArrayList<ChatRoomMessage> batch = new ArrayList<ChatRoomMessage>();
                batch.add((ChatRoomMessage) m.receivedCopy(m.getSessionId()));
                chatRoom.receiveObs.post(batch);
            }
            return;
        }
        List<String> to = recipients(m.getSessionType(), m.getSessionId(), from);
        if (m.getMsgType() == MsgTypeEnum.notification && m.getSessionType() == SessionTypeEnum.Team && !to.contains(from)) {
            to.add(from);
        }
        for (String r : to) {
            final NimMessage copy = m.receivedCopy(m.getSessionType() == SessionTypeEnum.P2P ? from : m.getSessionId());
            if (online(r)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        arrive(Collections.singletonList(copy));
                    }
                });
            } else {
                mailbox(r).add(copy);
            }
        }
    }

    private List<Object> mailbox(String acc) {
        List<Object> box = mailboxes.get(acc);
        if (box == null) {
            box = new ArrayList<Object>();
            mailboxes.put(acc, box);
        }
        return box;
    }

    synchronized void deliverSystemMessage(String to, SystemMessage message) {
        if (online(to)) {
            systemObs.post(message);
        } else {
            mailbox(to).add(message);
        }
    }

    synchronized void deliverNotification(String to, String from, CustomNotification n) {
        CustomNotification c = new CustomNotification();
        c.setSessionId(n.getSessionType() == SessionTypeEnum.Team ? n.getSessionId() : from);
        c.setSessionType(n.getSessionType());
        c.setFromAccount(from);
        c.setContent(n.getContent());
        c.setApnsText(n.getApnsText());
        c.setSendToOnlineUserOnly(n.isSendToOnlineUserOnly());
        c.setTime(n.getTime() != 0 ? n.getTime() : System.currentTimeMillis());
        if (online(to)) {
            customObs.post(c);
        } else if (!c.isSendToOnlineUserOnly()) {
            mailbox(to).add(c);
        }
    }

    /** Client, main thread: what waited on the server while this account was offline. */
    private void drainMailbox() {
        List<Object> box;
        synchronized (this) {
            box = status == StatusCode.LOGINED ? mailboxes.remove(account) : null;
        }
        if (box == null) {
            return;
        }
        List<NimMessage> messages = new ArrayList<NimMessage>();
        for (Object o : box) {
            if (o instanceof NimMessage) {
                messages.add((NimMessage) o);
            } else if (o instanceof SystemMessage) {
                systemObs.fire((SystemMessage) o);
            } else if (o instanceof CustomNotification) {
                customObs.fire((CustomNotification) o);
            }
        }
        if (!messages.isEmpty()) {
            arrive(messages);
        }
    }

    /** Client, main thread: messages arriving from the network are stored, counted and announced. */
    private void arrive(List<NimMessage> batch) {
        ArrayList<IMMessage> got = new ArrayList<IMMessage>();
        List<String> keys = new ArrayList<String>();
        NimMessage notify = null;
        synchronized (this) {
            for (NimMessage m : batch) {
                store(m);
                countUnread(m);
                got.add(m);
                if (!keys.contains(key(m))) {
                    keys.add(key(m));
                }
                if (!isChatting(m) && !"all".equals(chatting)) {
                    notify = m;
                }
            }
        }
        receiveObs.fire(got);
        postRecentChange(keys.toArray(new String[0]));
        if (notify != null) {
            showNotification(notify);
        }
    }

    private void showNotification(NimMessage m) {
        Context ctx;
        StatusBarNotificationConfig cfg;
        synchronized (this) {
            ctx = context;
            cfg = notifyConfig;
            if (!notifyOn || ctx == null || cfg == null) {
                return;
            }
        }
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("nim_message", "消息", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(ctx, "nim_message");
        } else {
            b = new Notification.Builder(ctx);
        }
        String text = m.getMsgType() == MsgTypeEnum.text ? m.getContent()
                : m.getMsgType() == MsgTypeEnum.image ? "[图片]" : m.getPushContent() != null ? m.getPushContent() : "你收到了一条新消息";
        b.setSmallIcon(cfg.notificationSmallIconId != 0 ? cfg.notificationSmallIconId : android.R.drawable.stat_notify_chat)
                .setContentTitle(m.getFromAccount()).setContentText(text).setWhen(m.getTime()).setAutoCancel(true);
        if (cfg.notificationSound != null) {
            b.setSound(Uri.parse(cfg.notificationSound));
        }
        if (cfg.notificationEntrance != null) {
            Intent intent = new Intent(ctx, cfg.notificationEntrance);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            b.setContentIntent(PendingIntent.getActivity(ctx, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(key(m).hashCode(), b.build());
    }

    /** Forgets everything, client and server side (for tests). */
    synchronized void reset() {
        status = StatusCode.UNLOGIN;
        account = null;
        chatting = MSG_CHATTING_ACCOUNT_NONE;
        chattingType = SessionTypeEnum.None;
        notifyOn = false;
        notifyConfig = null;
        locals.clear();
        rooms.clear();
        tokens.clear();
        mailboxes.clear();
        teams.clear();
        users.clear();
        blackLists.clear();
        files.clear();
        sent.clear();
        sentNotifications.clear();
        for (Observers<?> o : new Observers<?>[]{statusObs, receiveObs, msgStatusObs, progressObs, recentObs, customObs,
                systemObs, chatRoom.receiveObs, chatRoom.statusObs}) {
            o.clear();
        }
    }
}
