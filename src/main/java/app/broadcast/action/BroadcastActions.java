/*
 * Defines string constants that, going by the comments beside them, name broadcast events. Senders
 * and receivers match on the string values, not on the field names, so the values must stay
 * distinct. Some values are prefixes of others: getANewVerification is the start of
 * getANewVerification_forPersonalcentre, and afterReceiverANewMsgBroadMsg is the start of its
 * _forMainSecondActivity variant. Such pairs stay apart only when actions are compared as whole
 * strings.
 */
package app.broadcast.action;

public class BroadcastActions {

	// 前台
	public final static String FRONT = "front";
	// 登出通知
	public final static String AFTER_LOGOUT = "AfterLogouthstgc";
	// 更新群资料广播
	public final static String UPDATE_GROUP_DETAIL = "UPDATE_GROUP_DETAIL";
	// 退出群广播
	public final static String EXIT_GROUP = "EXIT_GROUP";
	// 解散群广播
	public final static String DISSOLVE_GROUP = "DISSSOLVE_GROUP";

	// 删除最近聊天列表项
	public final static String DELETE_RECENT_CHAT_ITEM = "deleteRecentChatItem";
	// 收到新留言广播
	public static final String AFTER_NEW_MSG_BROAD = "afterReceiverANewMsgBroadMsg";
	// 主界面收到新留言广播
	public static final String AFTER_NEW_MSG_BROAD_MAIN = "afterReceiverANewMsgBroadMsg_forMainSecondActivity";
	// 聊天界面收到云信系统通知广播
	public static final String AFTER_YUNXIN_NOTICE_CHAT = "afterGetYunxinSystemNotice_forchat";
	// 主界面收到云信系统通知广播
	public static final String AFTER_YUNXIN_NOTICE_MAIN = "afterGetYunxinSystemNotice_forMainSecondActivity";

	// 绑定云信广播
	public final static String BIND_YX = "bandYX";

	// 登陆成功获取所有信息
	public final static String AFTER_LOGIN_GET_ALL_INFO = "afterLoginGetAllInfo_hstgc";
	// 添加验证广播（个人中心）
	public final static String GET_NEW_VERIFICATION_PERSONAL = "getANewVerification_forPersonalcentre";

	// 添加好友
	public final static String ADD_NEW_FRIEND = "addANewFrd";

	// 删除好友广播
	public final static String DELETE_FRIEND = "alrDeletFriend";

	public static final String LBS_TIMER_ALARM = "lbs_timer_alarm";

	// 向导页修改用户头像
	public static final String AFTER_GUIDE_HEAD_IMAGE_CHANGED = "AfterGuidePageHeadImageChanged";

	// 添加验证
	public final static String GET_NEW_VERIFICATION = "getANewVerification";

	// 群头像更新
	public static final String GROUP_ICON_UPDATE = "GroupIconUpdate";

	// 头像更新广播
	public final static String CLICK_HEAD_IMAGE = "OnClickHeadImage";

	/**
	 * Unlike the constants around them, the next three values end with an underscore, so code that
	 * compares them as whole strings must include that final character.
	 */
	public final static String GET_NEW_MSG = "GetANewMsg_";
	public final static String GET_NEW_SYS_MSG = "GetANewSysMsg_";
	public final static String GET_NEW_MSG_BOARD_MSG = "GetANewDraroDexMsg_";

	// 个人信息变更广播
	public final static String PERSONAL_INFO_CHANGED = "onPersonalInfoChanged";

	// 角色切换广播
	public final static String ROLE_CHANGE = "onRoleChange";
}
