/*
 * Turns a tap on a share grid cell into a share. The tapped ShareItem's type picks a platform
 * action. For platforms that offer both friend and circle targets, it sets the channel on the
 * ShareInfo. The optional ShareMenuListener hears which entry was chosen, and the action's share()
 * runs last. The same ShareInfo object is changed on every click, so its channel carries over
 * between taps. An optional second ShareInfo is used only for the WeChat circle entry.
 */
package app.share.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import app.share.model.ShareInfo;

import share.action.ShareAction;
import share.callback.ShareMenuListener;
import share.platform.CopyLinkAction;
import share.platform.EmailShareAction;
import share.platform.NgaForumAction;
import share.platform.OpenTiebaAction;
import share.platform.QqShareAction;
import share.platform.SaveImageAction;
import share.platform.SmsShareAction;
import share.platform.WeChatShareAction;
import share.platform.WeiboShareAction;
import share.platform.YixinShareAction;

import netease.ssapp.share.shareEnum.SendTo;

public class ShareItemClickListener implements AdapterView.OnItemClickListener {
	
    private Activity activity;
    private ShareInfo shareInfo;
    /**
     * Optional content for the WeChat circle entry only; null when the three-argument constructor
     * is used, and then shareInfo is sent instead.
     */
    private ShareInfo circleInfo;
    private ShareMenuListener listener;

    public ShareItemClickListener(Activity activity, ShareInfo shareInfo, ShareMenuListener listener) {
        this.activity = activity;
        this.shareInfo = shareInfo;
        this.listener = listener;
    }

    public ShareItemClickListener(Activity activity, ShareInfo shareInfo, ShareInfo circleInfo,ShareMenuListener listener) {
        this.activity = activity;
        this.shareInfo = shareInfo;
        this.circleInfo = circleInfo;
        this.listener = listener;
    }

    public ShareInfo getCircleInfo() {
        return circleInfo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the entry back from the grid's adapter, so the grid this listener is attached to
        // must hold ShareItem objects.
        ShareItem item = (ShareItem) parent.getAdapter().getItem(position);
        final int type = item.getType();

        ShareAction shareAction = null;

        // Type values are the ones SharePopup sets on each ShareItem
        switch (type) {
            // The listener is called before share() runs, so its handlers learn the choice before
            // the platform action starts.
            case 0:
                shareInfo.channel = SendTo.FRIEND;
                shareAction = new WeChatShareAction(activity, shareInfo);
                if (listener != null) {
                    listener.onWechatFriend();
                }
                break;
            case 1:
                // With no separate circle content, the main ShareInfo is sent with channel CIRCLE;
                // otherwise only circleInfo is changed and shareInfo keeps its channel.
                if (getCircleInfo() == null) {
                    shareInfo.channel = SendTo.CIRCLE;
                    shareAction = new WeChatShareAction(activity, shareInfo);
                } else {
                    circleInfo.channel = SendTo.CIRCLE;
                    shareAction = new WeChatShareAction(activity, getCircleInfo());
            }


                if (listener != null) {
                    listener.onWechatCircle();
                }
                break;
            case 2:
                shareInfo.channel = SendTo.FRIEND;
                shareAction = new YixinShareAction(activity, shareInfo);
                if (listener != null) {
                    listener.onYixinFriend();
                }
                break;
            case 3:
                shareInfo.channel = SendTo.CIRCLE;
                shareAction = new YixinShareAction(activity, shareInfo);
                if (listener != null) {
                    listener.onYixinCircle();
                }
                break;
            // Weibo, email and SMS leave channel untouched, so their action sees whatever the
            // previous click or the caller left there.
            case 4:
                shareAction = new WeiboShareAction(activity, shareInfo);
                if (listener != null) {
                    listener.onWeiboShare();
                }
                break;
            case 6:
                shareAction = new EmailShareAction(activity, shareInfo);
                if (listener != null) {
                    listener.onEmailShare();
                }
                break;
            case 7:
                shareInfo.channel = SendTo.FRIEND;
                shareAction = new QqShareAction(activity, shareInfo);
                if (listener != null) {
                    listener.onQqFriend();
                }
                break;
            case 8:
                shareInfo.channel = SendTo.CIRCLE;
                shareAction = new QqShareAction(activity, shareInfo);
                if (listener != null) {
                    listener.onQzoneShare();
                }
                break;
            case 9:
                shareAction = new SmsShareAction(activity, shareInfo);
                if (listener != null) {
                    listener.onSmsShare();
                }
                break;
            // The image is saved first by its own share() call. The forum action is then stored
            // and run, after the listener call, by the final share() below, so each tap runs two
            // actions in that order.
            case 10:
                shareAction = new SaveImageAction(activity, shareInfo);
                shareAction.share();
                shareAction = new OpenTiebaAction(activity, shareInfo);
                if (listener != null) {
                    listener.onTiebaShare();
                }
                break;
            case 11:
                shareAction = new SaveImageAction(activity, shareInfo);
                shareAction.share();
                shareAction = new NgaForumAction(activity, shareInfo);
                if (listener != null) {
                    listener.onNgaShare();
                }
                break;
            case 12:
                shareAction = new SaveImageAction(activity, shareInfo);
                if (listener != null) {
                    listener.onSaveImage();
                }
                break;
            // Preview, which SharePopup shows with the same label and icon as save-image, creates
            // no action; only the listener hears of it.
            case 5:
                if (listener != null) {
                    listener.onPreview();
                }
                break;
            case 13:
                shareAction = new CopyLinkAction(activity, shareInfo);
                if (listener != null) {
                    listener.onCopyLink();
                }
                break;
        }
        // Null for case 5 and for any type without a case; then the tap does nothing beyond the
        // listener call.
        if (shareAction != null) {
            shareAction.share();
        }
    }
}
