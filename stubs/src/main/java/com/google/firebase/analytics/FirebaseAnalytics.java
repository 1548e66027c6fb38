package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase Analytics: records the events, user properties and user id it is given. */
public class FirebaseAnalytics {
	/** One logged event as it was given. */
	public static class Event {
		public final String name;
		public final Bundle params;

		Event(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}
	}

	private static FirebaseAnalytics instance;
	private final List<Event> events = new ArrayList<Event>();
	private final Map<String, String> userProperties = new HashMap<String, String>();
	private String userId;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		events.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
	}

	/**
	 * Test-only read of the recorded events, with no counterpart in Firebase's API; it hands out
	 * the live list, not a copy.
	 */
	public List<Event> getLoggedEvents() {
		return events;
	}

	public void setUserProperty(String name, String value) {
		userProperties.put(name, value);
	}

	public void setUserId(String id) {
		userId = id;
	}
}
