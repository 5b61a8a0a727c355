package app.chat.recent.model;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Receives recent-contact changes, split into updated and newly added lists.
 */
public interface RecentContactsListener {
    /**
     * 最近会话改变回调
     *
     * @param imMessages 最近联系人【比如消息与草稿发生变化的 联系人】
     */
    void onRecentUpdated(List<RecentContact> imMessages);
    
    /**
     * 最近会话增加回调
     *
     * @param imMessages 最近增加的联系人
     */
    void onRecentAdded(List<RecentContact> imMessages);
    
}
