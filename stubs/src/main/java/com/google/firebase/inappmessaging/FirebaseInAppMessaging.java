package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase In-App Messaging. Campaigns live on Firebase's side; here a triggered
 * event shows a message of a campaign named after the event, and the player taps it: the click
 * listeners are told.
 */
public class FirebaseInAppMessaging {
	private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
	private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<FirebaseInAppMessagingClickListener>();

	public static FirebaseInAppMessaging getInstance() {
		return INSTANCE;
	}

	public void addClickListener(FirebaseInAppMessagingClickListener listener) {
		clickListeners.add(listener);
	}

	public void triggerEvent(String eventName) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("trigger", eventName);
		InAppMessage message = new InAppMessage(new CampaignMetadata(UUID.randomUUID().toString(), eventName), data);
		for (FirebaseInAppMessagingClickListener listener : new ArrayList<FirebaseInAppMessagingClickListener>(clickListeners)) {
			listener.messageClicked(message, new Action(null));
		}
	}
}
