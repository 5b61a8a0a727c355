/*
 * Opens an email composer through a mailto: SENDTO intent. The subject and body come from the
 * shared content, and the bitmap is attached when one is present.
 */
package share.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.share.model.ShareInfo;

import share.action.ShareAction;

public class EmailShareAction extends ShareAction {
	private Activity activity;

	public EmailShareAction(Activity activity, ShareInfo content) {
		setContent(content);
		this.activity = activity;
	}

	@Override
	public void share() {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		// The subject is the description field. The body is webUrl directly followed by title with
		// no separator, and either one that is null becomes "".
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, nonNull(getLink()));
		emailIntent.putExtra(Intent.EXTRA_TEXT, nonNull(getTitle()) + nonNull(getDescription()));
		if(getBitmap() != null) {
		    // If saving the image fails, the error is printed and the email still opens, just
		    // without the attachment.
		    try {
                attachBitmap(activity, emailIntent);
            }catch (Exception e){
		        e.printStackTrace();
            }
		}
		activity.startActivity(emailIntent);
	}
}
