package app.chat.recent;

/**
 * Action name strings. Senders and receivers must use identical values, so keep them unchanged.
 */
public class RecentMsgActions {
    public static final String ACTION_GET_NEW_MSG = "onGetNewMsgNoti";
    public static final String ACTION_CLICK_MSG = "onClickMsgNoti";
    public static final String ACTION_DELETE_MSG = "onDeleteMsgNoti";
    public static final String ACTION_REFRESH_RECENT = "refreshRecentMsgNod";
    public static final String ACTION_NEED_DELETE_MSG = "onNeedDeleteMsgNoti";
    public static final String ACTION_NEED_REFRESH = "onNeedRefresh";
    
}
