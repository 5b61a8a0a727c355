/*
 * The setters forward to static PushManager switches, so a change applies to the whole process and
 * not to one instance. Subclasses must implement shouldNotify, which answers for a context and two
 * strings.
 */
package app.push;

import android.content.Context;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushManager;

public abstract class PushSettings {
    public void setRepeatProtect(boolean enable) {
        PushManager.enableRepeatProtect(enable);
    }



    public void setSoundEnabled(boolean enabled) {
        PushManager.enableSound(enabled);
    }

    public void setVibrateEnabled(boolean enabled) {
        PushManager.enableVibrate(enabled);
    }

    private void handleNotifyMessage(NotifyMessage msg) {
    }

    public abstract boolean shouldNotify(Context paramContext,
                                         String paramString1, String paramString2);
}
