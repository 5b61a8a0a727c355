// Stand-in for the NetEase analytics SDK (DATracker): keeps every event it is given, in order,
// as "eventId", "eventId {attrs}" or "eventId =value"; getTrackedEvents() reads them back.
package com.netease.mobidroid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Events stay in this process's memory here instead of being sent to the analytics service.
 */
public class DATracker {
	private static final DATracker INSTANCE = new DATracker();
	private final List<String> events = new ArrayList<String>();

	public static DATracker getInstance() { return INSTANCE; }

	public synchronized void trackEvent(String eventId) { events.add(eventId); }

	public synchronized void trackEvent(String eventId, Map<String, String> attrs) {
		events.add(eventId + " " + (attrs == null ? "{}" : new TreeMap<String, String>(attrs)));
	}

	public synchronized void trackEvent(String eventId, int value) { events.add(eventId + " =" + value); }

	public synchronized List<String> getTrackedEvents() { return new ArrayList<String>(events); }
}
