/*
 * Opens a Tieba page in whatever app handles ACTION_VIEW, choosing the address by the current app
 * tag. The ShareInfo passed to the constructor is not used.
 */
package share.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.resourcelib.Constant;

import app.share.model.ShareInfo;

import share.action.ShareAction;

public class OpenTiebaAction extends ShareAction {
    private Activity activity;
    public OpenTiebaAction(Activity activity, ShareInfo info) {
        this.activity = activity;
    }

    @Override
    public void share() {
        try {
            // Stays empty when the app tag is neither HEARTHSTONE nor WOW, in which case the view
            // intent carries an empty URI.
            String tiebaUrl = "";
            if (Constant.getAppTag().equals(Constant.AppTagEume.HEARTHSTONE)) {
                tiebaUrl = "https://tieba.baidu.com/f?ie=utf-8&kw=%E7%82%89%E7%9F%B3%E4%BC%A0%E8%AF%B4&fr=search";
            } else if (Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
                tiebaUrl = "http://tieba.baidu.com/f?kw=%E9%AD%94%E5%85%BD%E7%8E%A9%E5%AE%B6";
            }
            Intent intent= new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(tiebaUrl));
            // FLAG_ACTIVITY_NEW_TASK makes the viewer open in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
