// Local stand-in for Google Analytics v3: records hits in memory and sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	/** Records the hit (the fields set so far, overlaid by the given map); nothing leaves the device. */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.put("&tid", trackingId);
		hit.putAll(params);
		sentHits.add(hit);
	}

	/** The hits recorded by send, oldest first (a copy). */
	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(sentHits);
	}
}
