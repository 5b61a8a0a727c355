/*
 * Adds a report entry to a message's action menu; selecting it hands the message item to the
 * listener and records an analytics event.
 */
package app.chat.report;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import app.chat.listener.MessageActionListener;
import app.util2.AnalyticsTracker;

import ne.sh.chat.model.MsgListItem;
import ne.sh.chat.ui.dialog.ActionMenu;

public class ReportMenuHelper {
    /**
     * 文本和图片消息在 ng 为真时添加举报选项
     */
    public void addReportOption(final MessageActionListener listener, int position, final MsgListItem item, ActionMenu menu, MsgTypeEnum msgType, boolean ng) {
        if ((msgType == MsgTypeEnum.text || msgType == MsgTypeEnum.image) && ng) {
            menu.addItem("举报", position, new ActionMenu.ActionSheetListener() {
                @Override
                public void onItemSelected() {
                    // The listener runs first, so if it throws, the event is not tracked.
                    listener.onMessageAction(item);
                    AnalyticsTracker.trackEvent2("举报聊天次数");
                }
            });
        }
    }
}
