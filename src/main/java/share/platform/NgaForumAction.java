/*
 * Opens a forum section. If the package manager has a launch intent for the hard-coded package, it
 * starts that app; otherwise it starts the in-app WebViewAcitivty. In both paths a "url" extra is
 * chosen by the current app tag, with one address for HEARTHSTONE and another for WOW, before the
 * activity starts.
 */
package share.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.netease.resourcelib.Constant;

import netease.ssapp.share.ui.webviewactivity.WebViewAcitivty;

import app.share.model.ShareInfo;

import share.action.ShareAction;

public class NgaForumAction extends ShareAction {
    private Activity activity;

    public NgaForumAction(Activity activity, ShareInfo info) {
        this.activity = activity;
        assignContent(info);
    }

    @Override
    public void share() {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("gov.pianzong.androidnga");
        // Null means no launchable activity exists for that package, so the page is shown inside
        // this app instead.
        if (intent == null) {
            intent = new Intent(activity, WebViewAcitivty.class);
            // For any app tag other than HEARTHSTONE or WOW, no url extra is set and the activity
            // starts without one.
            if (Constant.getAppTag().equals(Constant.AppTagEume.HEARTHSTONE)) {
                intent.putExtra("url", "http://bbs.ngacn.cc/thread.php?fid=422");
            } else if (Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
                intent.putExtra("url", "http://bbs.ngacn.cc/thread.php?fid=7");
            }
            activity.startActivity(intent);
        } else {
            if (Constant.getAppTag().equals(Constant.AppTagEume.HEARTHSTONE)) {
                intent.putExtra("url", "http://bbs.ngacn.cc/thread.php?fid=422");
            } else if (Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
                intent.putExtra("url", "http://bbs.ngacn.cc/thread.php?fid=7");
            }
            activity.startActivity(intent);
        }
    }
}
