/*
 * Opens the SMS composer through an smsto: SENDTO intent. The body is webUrl followed by title,
 * and an image is added when getText is non-null.
 */
package share.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.share.model.ShareInfo;

import share.action.ShareAction;

/**
 * @说明:  短信分享
 *
 */

public class SmsShareAction extends ShareAction {
    private Activity activity;

    public SmsShareAction(Activity activity, ShareInfo content) {
        setContent(content);
        this.activity = activity;
    }

    @Override
    public void share() {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        smsIntent.putExtra("sms_body", nonNull(getTitle()) + nonNull(getDescription()));
        // The check looks at getText (the imageUrl field), while attachBitmap saves getBitmap. Any
        // exception from the save is printed and the composer opens anyway.
        if(getText() != null) {
            try {
                attachBitmap(activity, smsIntent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        activity.startActivity(smsIntent);
    }
}
