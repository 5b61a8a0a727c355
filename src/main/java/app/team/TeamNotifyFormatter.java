/*
 * Turns a team notification message into a Chinese display string. formatMessage returns the raw
 * content for messages carrying the plain-notice push tag. Otherwise it casts the attachment by
 * its notification type and dispatches to one private formatter. Member-list formatters share
 * joinTargets, which looks up each account's display name through CustomerDao and comma-joins the
 * names. The current account passed in is kept in a static field that each call overwrites, so
 * concurrent callers share that one value.
 */
package app.team;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import app.customer.db.CustomerDao;
import ne.sh.chat.model.ChatMessageTags;

import java.util.List;

/**
 * 群通知构建类
 */

public class TeamNotifyFormatter {

    // 当前用户的id
    private static String currentAccount;

    // 格式化加群通知消息
    private static String formatJoin(String targetAccount, MemberChangeAttachment attachment,
                                     Context context) {
        // Uses the looked-up name with no fallback to the account id, unlike formatDismiss and
        // formatLeave.
        return CustomerDao.getInstance(context).getNameByImId(targetAccount) + " 加入圈子";
    }

    // 格式化群主任命管理员的消息提示
    private static String formatManagerAppointed(MemberChangeAttachment attachment, Context context) {
        List<String> targets = attachment.getTargets();
        StringBuilder sb = new StringBuilder();
        // The fresh builder is replaced by the one joinTargets returns, so the suffix is appended
        // to the joined names.
        sb = joinTargets(targets, null, context);
        sb.append(" 被任命为管理员");
        return sb.toString();
    }

    // 格式化解散群通知消息
    private static String formatDismiss(String targetAccount, Context context) {
        String name = CustomerDao.getInstance(context).getNameByImId(targetAccount);
        // Falls back to the raw account id when the name lookup returns null.
        return (name != null) ? name + " 解散了圈子" : targetAccount + " 解散了圈子";
    }

    // 格式化增员通知消息
    private static String formatInvite(MemberChangeAttachment attachment, String inviter, Context context) {
        List<String> targets = attachment.getTargets();
        StringBuilder sb = new StringBuilder();
        // Passes the inviter as the exclusion, so the inviter's own name is not listed among the
        // members who joined.
        sb = joinTargets(targets,inviter,context);
        sb.append(" 加入圈子");
        return sb.toString();
    }

    // 格式化减员通知消息
    private static String formatKick(MemberChangeAttachment attachment, Context context) {
        List<String> targets = attachment.getTargets();
        StringBuilder sb = new StringBuilder();
        // With no targets, joinTargets returns an empty builder and the result is just the suffix
        // text.
        sb = joinTargets(targets, null, context);
        sb.append(" 离开了圈子");
        return sb.toString();
    }

    // 格式化离开群通知消息
    private static String formatLeave(String targetAccount, Context context) {
        String name = CustomerDao.getInstance(context).getNameByImId(targetAccount);
        // Same null-name fallback to the account id as formatDismiss.
        return (name != null) ? name + " 离开了圈子" : targetAccount + " 离开了圈子";
    }

    // 格式化同意申请加群通知消息
    private static String formatApplyPass(MemberChangeAttachment attachment, Context context) {
        List<String> targets = attachment.getTargets();
        StringBuilder sb = new StringBuilder();
        sb.append("管理员通过用户 ");
        // Appending the StringBuilder copies its current characters, so the names sit between the
        // fixed prefix and suffix.
        sb.append(joinTargets(targets, null, context));
        sb.append(" 的加入圈子申请");

        return sb.toString();
    }


    // 格式化被管理员移除管理员身份的群通知消息
    private static String formatManagerRemoved(MemberChangeAttachment attachment, Context context) {
        List<String> targets = attachment.getTargets();
        StringBuilder sb = new StringBuilder();
        sb = joinTargets(targets, null, context);
        sb.append(" 被撤销管理员身份");

        return sb.toString();
    }

    // 格式化转让群给他人的群通知消息
    private static String formatTransfer(String from, MemberChangeAttachment attachment, Context context) {
        // to account save to attach
        List<String> targets = attachment.getTargets();
        StringBuilder sb = new StringBuilder();
        // The previous owner appears as the raw account id, while the new owner comes from the
        // targets as a looked-up name.
        sb.append(from + " 将圈子转移给 ");
        sb.append(joinTargets(targets, null, context));

        return sb.toString();
    }


    // 格式化群资料更新消息
    private static String formatTeamUpdate(UpdateTeamAttachment attachment) {
        StringBuilder sb = new StringBuilder();
        UpdateTeamAttachment attachment1 = attachment;
        // Only a name change shows the new value; introduction, announcement and verify-type
        // changes show only a fixed "updated" text.
        if (attachment1.getField() == TeamFieldEnum.Name) {
            sb.append("圈子名称被更新为 ");
            sb.append(attachment.getValue());
        } else if(attachment1.getField() == TeamFieldEnum.Introduce) {
            sb.append("圈子介绍已更新");
        } else if(attachment1.getField() == TeamFieldEnum.Announcement) {
            sb.append("圈子公告已更新");
        } else if (attachment1.getField() == TeamFieldEnum.VerifyType) {
            ((Integer) attachment.getValue()).intValue();
            sb.append("圈子身份验证权限已更新");
        } else {
            // Any other field is shown by its enum name followed by the new value's string form.
            sb.append("圈子" + attachment1.getField() + "被更新为 " + attachment.getValue());
        }

        return sb.toString();
    }

    public static String formatMessage(IMMessage message, String currentAccount, Context context) {
        // 带此推送标记的消息直接显示原内容
        if(message.getPushContent() != null && message.getPushContent().equals(ChatMessageTags.PLAIN_NOTICE_TAG)){
            return message.getContent();
        }

        TeamNotifyFormatter.currentAccount = currentAccount;
        String sender = message.getFromAccount();
        // Assumes every message reaching this point carries a NotificationAttachment; any other
        // attachment type throws ClassCastException, and each case below also casts to its
        // specific subtype.
        NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
        String content = sender + ": ";


        // Every branch assigns content, so the initial "sender: " value is never returned.
        switch (attachment.getType()) {
            case InviteMember: // 激活群，增加成员
                content = formatInvite((MemberChangeAttachment) attachment, sender, context);
                break;
            case KickMember: // 移除群成员，减员
                content = formatKick((MemberChangeAttachment) attachment, context);
                break;
            case LeaveTeam: // 主动退群
                content = formatLeave(sender, context);
                break;
            case DismissTeam: // 群主解散群
                content = formatDismiss(sender, context);
                break;
            case UpdateTeam: // 更新群
                content = formatTeamUpdate((UpdateTeamAttachment) attachment);
                break;
            case PassTeamApply: // 通过群申请
                content = formatApplyPass((MemberChangeAttachment) attachment, context);
                break;
            case TransferOwner: // 群主转让
                // The message sender is taken as the account that transferred ownership.
                content = formatTransfer(message.getFromAccount(), (MemberChangeAttachment) attachment, context);
                break;
            case AddTeamManager: // 增加管理员
                content = formatManagerAppointed((MemberChangeAttachment) attachment, context);
                break;
            case RemoveTeamManager: // 移除管理员
                content = formatManagerRemoved((MemberChangeAttachment) attachment, context);
                break;
            case AcceptInvite: // 接受邀请
                // The sender is the member who accepted the invite and is named as the one
                // joining.
                content = formatJoin(message.getFromAccount(), (MemberChangeAttachment) attachment, context);
                break;
            default:
                // formatSender returns the account unchanged, so unknown types read as the raw
                // account id followed by ": unknown message".
                content = formatSender(sender) + ": unknown message";
                break;
        }

        return content;
    }

    /**
     * Builds a comma-separated list of display names, skipping excludeAccount when it is
     * non-empty. For example, targets [a, b, c] with exclude b give "name(a),name(c)".
     */
    private static StringBuilder joinTargets(List<String> targets, String excludeAccount, Context context) {
        StringBuilder sb = new StringBuilder();

        for (String target : targets) {
            // 如果有特殊排除的account
            if (!TextUtils.isEmpty(excludeAccount) && excludeAccount.equals(target)) {
                continue;
            }
            sb.append(CustomerDao.getInstance(context).getNameByImId(target));
            sb.append(",");
        }

        // Removes the trailing comma when at least one name was added.
        if (sb.length() > 0) {
            // Trims the single trailing comma only when at least one name was added, so an empty
            // or fully excluded list yields an empty builder.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb;
    }

    private static String formatSender(String sender) {
        return sender;
    }
}
