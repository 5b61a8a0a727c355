/*
 * Push client callback that records each newly issued device id in PushConstants.defaultValue and
 * then binds it through PushBandHelper.bindDevice on a new thread. Incoming notify messages are
 * forced to show while the app is in front before the superclass handles them.
 */
package com.netease.hearthstoneapp.push;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import app.push.PushConstants;

import java.util.Random;

public class MyPushClientReceiver extends PushClientReceiver {

    public static final String TAG = "NGPush_" + MyPushClientReceiver.class.getSimpleName();
    private static final Random random = new Random(System.currentTimeMillis());

    @Override
    public void onGetNewDevId(final Context context, String devId) {
        Log.d(TAG, "onGetNewDevId");
        Log.d(TAG, "regid:" + devId);
        // bindDevice reads this static value, so it must be set before the thread below starts.
        PushConstants.defaultValue = devId;
        // bindDevice reports to the server and waits for the response string, so it runs off the
        // callback's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new PushBandHelper().bindDevice(context);
            }
        }).start();
    }

    /**
     * onReceiveNotifyMessage(Context cxt, NotifyMessage msg)回调，在收到推送消息时执行.
     *
     * @see {@link NotifyMessage}
     */
    @Override
    public void onReceiveNotifyMessage(Context cxt, NotifyMessage notifyMessage) {
        Log.i(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage);
        // Set before calling super so that the superclass handling of this message applies it.
        setForceShowMsgOnFront(true);
        super.onReceiveNotifyMessage(cxt, notifyMessage);
    }
}
