package com.zalmemex.firebaseplugin.listeners;

/**
 * Receives messaging results: 0 = token ({"isSuccess", "token"}), 1 = topic subscription ({"isSuccess", "topic"}).
 */
public interface FirebaseMessageListener {
    void onListener(int functionCode, String result);
}
