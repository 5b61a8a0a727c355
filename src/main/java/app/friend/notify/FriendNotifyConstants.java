package app.friend.notify;

/*
   好友通知相关的文本与系统账号
 */
public class FriendNotifyConstants {

    public static String acceptedFriendText = "我通过了你的好友验证请求，现在我们可以开始聊天了";

    public static String addedFriendText = "你已添加对方为随身好友，现在可以开始聊天了";

    public static String fencesHelperAccount = "FENCESHELPER";

    public static String activitysAccount = "ACTIVITYS";

    public static String pkHelperAccount = "PKHELPER";

    public static String wowFairyAccount = "WOWFAIRY";

}
