/*
 * Forwards string maps from the game to Crashlytics as a user id, custom keys or a log line,
 * reading the Crashlytics instance on each call and keeping no state. The boolean tells the caller
 * whether the input was usable: false for a null map or a missing or empty value, true once the
 * values have been passed on.
 */
package com.zalmemex.firebaseplugin;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * FirebaseCrashManager 单例管理类. Each setter answers whether it passed anything to Crashlytics.
 */
public class FirebaseCrashManager {

    private static volatile FirebaseCrashManager single = null;

    public static FirebaseCrashManager getInstance() {
        if (single == null) {
            synchronized (FirebaseCrashManager.class) {
                if (single == null) {
                    single = new FirebaseCrashManager();
                }
            }
        }
        return single;
    }

    public boolean setUserId(HashMap<String, String> params) {
        if (params == null || TextUtils.isEmpty(params.get("userId"))) {
            return false;
        }
        FirebaseCrashlytics.getInstance().setUserId(params.get("userId"));
        return true;
    }

    /**
     * Each key becomes a custom key of the next crash report.
     */
    public boolean setCustomCrashKey(HashMap<String, String> params) {
        // Empty values still count: {level=""} returns true and sets the key to an empty string.
        if (params == null || params.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey(), entry.getValue());
        }
        return true;
    }

    public boolean setCustomCrashLog(HashMap<String, String> params) {
        if (params == null || TextUtils.isEmpty(params.get("log"))) {
            return false;
        }
        FirebaseCrashlytics.getInstance().log(params.get("log"));
        return true;
    }
}
