package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase Crashlytics: records the user id, custom keys and log lines it is given. */
public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
	private String userId;
	private final Map<String, String> customKeys = new HashMap<String, String>();
	private final List<String> logs = new ArrayList<String>();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setUserId(String id) {
		userId = id;
	}

	/**
	 * These getters have no counterpart in Crashlytics, which only sends such values with its
	 * reports.
	 */
	public String getUserId() {
		return userId;
	}

	public void setCustomKey(String key, String value) {
		customKeys.put(key, value);
	}

	public Map<String, String> getCustomKeys() {
		return customKeys;
	}

	public void log(String message) {
		logs.add(message);
	}

	public List<String> getLogs() {
		return logs;
	}
}
