/*
 * Lazily creates one shared holder of a Baidu LocationClient and starts or stops location updates
 * on it. Both factory methods write the same instance field, so whichever runs first picks the
 * constructor, and an option passed after that is ignored. Callers register a listener through
 * startLocation and pass the same listener to stopLocation to unregister it.
 */
package app.util2;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    private static volatile LocationHelper instance;

    private LocationClient client;
    private BDLocationListener listener;

    private LocationHelper(Context context) {
        client = new LocationClient(context);
    }

    private LocationHelper(Context context, LocationClientOption option) {
        client = new LocationClient(context, option);
    }

    /**
     * Double-checked locking on the volatile field builds the client at most once, from the
     * application context so no Activity is held.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static LocationHelper getInstanceWithOption(Context context, LocationClientOption option) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context.getApplicationContext(), option);
                }
            }
        }
        return instance;
    }

    public synchronized void startLocation(BDLocationListener listener) {
        // Locks the shared instance, which is this same object once it is created, so start and
        // stop calls do not interleave.
        synchronized (instance) {
            this.listener = listener;
            if (client != null) {
                if (listener != null) {
                    client.registerLocationListener(listener);
                }
                // start runs even when listener is null, and any listeners registered earlier stay
                // registered.
                client.start();
            }
        }
    }

    public void stopLocation(BDLocationListener listener) {
        synchronized (instance) {
            if (listener != null) {
                client.unRegisterLocationListener(listener);
            }
            client.stop();
        }
    }

}
