/*
 * Holds one recent-conversation entry as a plain mutable bean: eleven private fields, each read
 * and written only through its own getter and setter, with no validation or conversion. Nothing is
 * computed here, so whatever a caller stores is returned unchanged, and null strings and enums, a
 * zero time and a zero unread count remain until set.
 */
package ne.sh.chat.ugdRcentcontact.recentBean;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances be written out as a whole, so any field added later
 * must itself be serializable or be marked transient, or serialization throws
 * NotSerializableException.
 */
public class RecentContactBean_ugd implements Serializable {
    private String contactId;
    private String uid;
    private String imguri;
    private String name;
    private long time;
    private String content;
    /**
     * Defaults to 0 and is never clamped, so a negative value passed to setUnreadCount is kept as
     * it is.
     */
    private int unreadCount;
    private String fromAccount;
    /**
     * The three SDK enum fields start as null, so callers reading them must handle the unset case.
     */
    private MsgStatusEnum msgStatusEnum;
    private MsgTypeEnum msgTypeEnum;
    private SessionTypeEnum sessionTypeEnum;


    public MsgStatusEnum getMsgStatusEnum() {
        return msgStatusEnum;
    }

    public void setMsgStatusEnum(MsgStatusEnum msgStatusEnum) {
        this.msgStatusEnum = msgStatusEnum;
    }

    public MsgTypeEnum getMsgTypeEnum() {
        return msgTypeEnum;
    }

    public void setMsgTypeEnum(MsgTypeEnum msgTypeEnum) {
        this.msgTypeEnum = msgTypeEnum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public SessionTypeEnum getSessionTypeEnum() {
        return sessionTypeEnum;
    }

    public void setSessionTypeEnum(SessionTypeEnum sessionTypeEnum) {
        this.sessionTypeEnum = sessionTypeEnum;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContent() {
        return content;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getImguri() {
        return imguri;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public void setImguri(String imguri) {
        this.imguri = imguri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
