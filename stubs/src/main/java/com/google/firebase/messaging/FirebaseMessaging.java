package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Cloud Messaging: makes this install's token locally and keeps it, and
 * records the topics subscribed to; nothing is sent anywhere.
 */
public class FirebaseMessaging {
	private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
	/**
	 * Subscriptions are kept only in this object's memory, so a restart forgets them.
	 */
	private final Set<String> topics = new LinkedHashSet<String>();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<String> getToken() {
		SharedPreferences preferences = FirebaseApp.getInstance().getApplicationContext()
				.getSharedPreferences("firebase_messaging", android.content.Context.MODE_PRIVATE);
		String token = preferences.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("token", token).apply();
		}
		return Task.forResult(token);
	}

	public Task<Void> subscribeToTopic(String topic) {
		// A name starting with "/topics/" fails here, since "/" is outside the pattern; FCM strips
		// that prefix instead.
		if (topic == null || !TOPIC.matcher(topic).matches()) {
			return Task.forException(new IllegalArgumentException("Invalid topic name: " + topic));
		}
		topics.add(topic);
		return Task.forResult(null);
	}

	public Task<Void> unsubscribeFromTopic(String topic) {
		if (topic == null || !TOPIC.matcher(topic).matches()) {
			return Task.forException(new IllegalArgumentException("Invalid topic name: " + topic));
		}
		topics.remove(topic);
		return Task.forResult(null);
	}
}
