package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config. Its values are the in-app defaults (an xml resource of
 * entry/key/value); no server holds others, so a fetch succeeds with nothing new to activate.
 */
public class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
	private final Map<String, String> values = new HashMap<String, String>();

	public static FirebaseRemoteConfig getInstance() {
		return INSTANCE;
	}

	public Task<Void> setDefaultsAsync(int resourceId) {
		try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
			String tag = null;
			String key = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (event == XmlPullParser.END_TAG) {
					tag = null;
				} else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
					key = parser.getText().trim();
				} else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
					values.put(key, parser.getText().trim());
				}
			}
			return Task.forResult(null);
		} catch (Exception e) {
			return Task.forException(e);
		}
	}

	/**
	 * Answers whether new values were activated: never, as nothing is fetched.
	 */
	public Task<Boolean> fetchAndActivate() {
		return Task.forResult(false);
	}

	public String getString(String key) {
		return values.containsKey(key) ? values.get(key) : "";
	}
}
