/*
 * Announces a friend deletion to the app by sending a plain broadcast whose only extra is the
 * friend id.
 */
package app.team;

import android.content.Context;
import android.content.Intent;

import app.buddy.BuddyBroadcastActions;

/**
 * 广播通知管理类
 */

public class BroadcastSender {

    /**
     * The intent sets no component or package, so every receiver registered for the DELETE_FRIEND
     * action gets it and reads the id from the "fid" extra.
     */
    public static void sendFidBroadcast(Context context, String id) {
        Intent intent = new Intent();
        intent.putExtra("fid", id);
        intent.setAction(BuddyBroadcastActions.DELETE_FRIEND);
        context.sendBroadcast(intent);
    }
}
