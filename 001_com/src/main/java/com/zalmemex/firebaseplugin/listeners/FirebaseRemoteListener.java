package com.zalmemex.firebaseplugin.listeners;

/**
 * Receives Remote Config results: 0 = fetch and activate done ({"isSuccess"}).
 */
public interface FirebaseRemoteListener {
    void onListener(int functionCode, String result);
}
