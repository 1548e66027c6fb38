package com.zalmemex.firebaseplugin.listeners;

/**
 * Receives in-app message events: 0 = a message was clicked, with the message as JSON.
 */
public interface FirebaseInAppMessageListener {
    void onListener(int functionCode, String result);
}
