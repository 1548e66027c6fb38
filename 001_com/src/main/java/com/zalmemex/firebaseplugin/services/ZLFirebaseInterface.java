package com.zalmemex.firebaseplugin.services;

import java.util.Map;

/**
 * What ZLFirebase reports to the game.
 */
public interface ZLFirebaseInterface {

    interface TokenRefresh {
        void onTokenRefresh(String token);
    }

    interface Notification {
        void onNotification(Map<String, String> params);
    }
}
