// Stand-in for the Baidu location SDK's client (a device). A run or test sets the device's location
// with LocationClient.setLocation(lat, lng, address, city) (clearLocation() removes it); start() answers
// it to the registered listeners on the main thread (locType 61), or locType 62 when none is set,
// and every later setLocation reaches the started clients again.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final List<LocationClient> STARTED = new CopyOnWriteArrayList<LocationClient>();
	private static volatile BDLocation current;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();

	/**
	 * The context and option are ignored here, whereas the SDK's client uses the context to reach
	 * the location service and applies the option.
	 */
	public LocationClient(Context context) {}

	public LocationClient(Context context, LocationClientOption option) {}

	public static void setLocation(double latitude, double longitude, String address, String city) {
		current = new BDLocation(latitude, longitude, address, city, BDLocation.TypeGpsLocation);
		for (LocationClient c : STARTED) c.deliver();
	}

	public static void clearLocation() { current = null; }

	public void registerLocationListener(BDLocationListener l) { if (!listeners.contains(l)) listeners.add(l); }

	public void unRegisterLocationListener(BDLocationListener l) { listeners.remove(l); }

	public void start() {
		if (!STARTED.contains(this)) STARTED.add(this);
		deliver();
	}

	public void stop() { STARTED.remove(this); }

	public boolean isStarted() { return STARTED.contains(this); }

	private void deliver() {
		final BDLocation loc = current != null ? current : new BDLocation(4.9E-324, 4.9E-324, null, null, BDLocation.TypeCriteriaException);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!STARTED.contains(LocationClient.this)) return;
				for (BDLocationListener l : listeners) l.onReceiveLocation(loc);
			}
		});
	}
}
