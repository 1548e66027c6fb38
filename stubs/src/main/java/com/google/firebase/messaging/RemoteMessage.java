package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a received FCM message, read from the delivery's extras: "gcm.notification.title"
 * and "gcm.notification.body" form its notification, every other text extra is its data.
 */
public class RemoteMessage {
	private static final String NOTIFICATION_PREFIX = "gcm.notification.";
	private final Map<String, String> data = new HashMap<String, String>();
	private final Notification notification;

	/** The notification part of a message. */
	public static class Notification {
		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}

	public RemoteMessage(Bundle bundle) {
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String && !key.startsWith(NOTIFICATION_PREFIX)) {
				data.put(key, (String) value);
			}
		}
		String title = bundle.getString(NOTIFICATION_PREFIX + "title");
		String body = bundle.getString(NOTIFICATION_PREFIX + "body");
		notification = (title == null && body == null) ? null : new Notification(title, body);
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}
}
