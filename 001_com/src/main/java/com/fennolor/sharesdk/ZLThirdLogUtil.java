package com.fennolor.sharesdk;

import android.util.Log;

/**
 * Log of the third-party platforms: debug lines only in debug mode, info lines always.
 */
public class ZLThirdLogUtil {
    private static final String TAG = "ZLThirdSDK";
    private static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void logD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void logI(String msg) {
        Log.i(TAG, msg);
    }
}
