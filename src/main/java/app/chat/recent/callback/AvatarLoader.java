/*
 * Callback through which the recent-contact adapter loads avatars for ordinary contacts.
 */
package app.chat.recent.callback;

import android.widget.ImageView;

import ne.sh.chat.ugdRcentcontact.recentBean.RecentContactBean_ugd;

public interface AvatarLoader {
    void loadAvatar(ImageView imageView, RecentContactBean_ugd contact);
}
