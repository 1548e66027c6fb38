/*
 * Keeps one FirebaseAnalytics handle, taken from the first Application passed to getInstance. It
 * turns the game's string maps into analytics calls: an event with parameters, user properties, or
 * a user id. A null or incomplete map is dropped without calling Firebase, and the event and user
 * id methods log it first.
 */
package com.zalmemex.firebaseplugin;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Map;

/**
 * FirebaseAnalyticsManager 单例管理类
 */
public class FirebaseAnalyticsManager {

    private static final String TAG = "FirebaseAnalyticsManager";

    private static volatile FirebaseAnalyticsManager single = null;

    /**
     * Set once in the constructor, so only the first application given to getInstance counts.
     */
    private final FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseAnalyticsManager(Application application) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    public static FirebaseAnalyticsManager getInstance(Application application) {
        if (single == null) {
            synchronized (FirebaseAnalyticsManager.class) {
                if (single == null) {
                    single = new FirebaseAnalyticsManager(application);
                }
            }
        }
        return single;
    }

    /**
     * Logs the event named by eventName; every other key is sent as a text parameter.
     */
    public void logEventToFirebase(Map<String, String> params) {
        // A missing map and a missing or empty eventName both stop here, so Firebase never
        // receives an unnamed event.
        if (params == null || TextUtils.isEmpty(params.get("eventName"))) {
            ZLLog.getInstance().e(TAG, "logEventToFirebase params error : " + params);
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // eventName names the event and is not a parameter, so it is left out of the bundle.
            // For example, {eventName=level_up, level=5} logs level_up with level="5" as text.
            if (!entry.getKey().equals("eventName")) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        ZLLog.getInstance().d(TAG + " - logEventToFirebase : " + params);
        mFirebaseAnalytics.logEvent(params.get("eventName"), bundle);
    }

    /**
     * Each key is a user property name, set to its value.
     */
    public void setUserPropertyToFirebase(HashMap<String, String> params) {
        // A null map is ignored without a log, and an empty map sets nothing.
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            mFirebaseAnalytics.setUserProperty(entry.getKey(), entry.getValue());
        }
    }

    public void setUserIDToFirebase(HashMap<String, String> params) {
        // An empty userId is treated as missing.
        if (params == null || TextUtils.isEmpty(params.get("userId"))) {
            ZLLog.getInstance().e(TAG, "setUserIDToFirebase params error : " + params);
            return;
        }
        mFirebaseAnalytics.setUserId(params.get("userId"));
    }
}
