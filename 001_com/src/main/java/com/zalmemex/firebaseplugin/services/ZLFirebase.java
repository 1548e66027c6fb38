package com.zalmemex.firebaseplugin.services;

import android.app.Activity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Firebase messaging service (declared in the manifest): a new token goes to the
 * TokenRefresh listener and a received message, its data with the notification's title and body,
 * to the Notification listener, on the game activity's UI thread when one is set.
 */
public class ZLFirebase extends FirebaseMessagingService {

    private static final String TAG = "ZLFirebase";

    private static Activity mActivity;
    private static ZLFirebaseInterface.TokenRefresh mTokenRefresh;
    private static ZLFirebaseInterface.Notification mNotification;

    /**
     * Also starts Firebase for the app, so it runs before any Firebase call of the game.
     */
    public static void setActivity(Activity activity) {
        mActivity = activity;
        FirebaseApp.initializeApp(activity);
    }

    public static void setFirebaseTokenRefreshListener(ZLFirebaseInterface.TokenRefresh tokenRefresh) {
        mTokenRefresh = tokenRefresh;
    }

    public static void setFirebaseNotificationListener(ZLFirebaseInterface.Notification notification) {
        mNotification = notification;
    }

    @Override
    public void onNewToken(final String token) {
        ZLLog.getInstance().d(TAG + " - onNewToken : " + token);
        final ZLFirebaseInterface.TokenRefresh listener = mTokenRefresh;
        if (listener != null) {
            runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    listener.onTokenRefresh(token);
                }
            });
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Map<String, String> params = new HashMap<>(remoteMessage.getData());
        if (remoteMessage.getNotification() != null) {
            params.put("title", remoteMessage.getNotification().getTitle());
            params.put("body", remoteMessage.getNotification().getBody());
        }
        ZLLog.getInstance().d(TAG + " - onMessageReceived : " + params);
        final ZLFirebaseInterface.Notification listener = mNotification;
        if (listener != null) {
            runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    listener.onNotification(params);
                }
            });
        }
    }

    private static void runOnGameThread(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }
}
