/*
 * Holds no state of its own. Building the single instance starts CrashSight with the application
 * context, and every later method forwards directly to CrashReport. The instance methods need
 * getInstance first, so they run after the start. getVersion and the log helpers are static and
 * call CrashReport whether or not it was started.
 */
package com.zalmemex.crashsight;

import android.content.Context;
import android.util.Log;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.fennolor.log.ZLLog;

import java.util.Map;

/**
 * CrashSightManager 单例管理类: starts CrashSight once and passes the game's user, version, reports
 * and log lines to it.
 */
public class CrashSightManager {

    private static final String TAG = "CrashSightManager";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CrashSightManager single = null;

    private CrashSightManager(Context context, boolean isDebug) {
        // Passes the application context, so the SDK does not hold on to the caller's activity.
        CrashReport.initCrashReport(context.getApplicationContext(), isDebug);
        ZLLog.getInstance().d(TAG + " - CrashSight started");
    }

    /**
     * Only the first call's arguments are used; it starts CrashSight.
     */
    public static CrashSightManager getInstance(Context context, boolean isDebug) {
        if (single == null) {
            synchronized (CrashSightManager.class) {
                if (single == null) {
                    single = new CrashSightManager(context, isDebug);
                }
            }
        }
        return single;
    }

    public static String getVersion(Context context) {
        return CrashReport.getSDKVersion();
    }

    public void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    public void setAppVersion(String appVersion) {
        CrashReport.setAppVersion(appVersion);
    }

    public void testNativeCrash() {
        CrashReport.testNativeCrash();
    }

    public void testANRCrash() {
        CrashReport.testANRCrash();
    }

    public void postException(int category, String type, String message, String stack, Map<String, String> extras) {
        // Logs category, type and message first, then hands all five values to CrashReport
        // unchanged.
        ZLLog.getInstance().d(TAG + " - postException " + category + " " + type + " " + message);
        CrashReport.postException(category, type, message, stack, extras);
    }

    /**
     * Log lines that go up with the crash reports.
     */
    public static class CRASHSIGHTLogUpload {

        /**
         * Each helper passes the matching android.util.Log level; for example, d sends Log.DEBUG.
         */
        public static void v(String tag, String message) {
            CrashReport.log(Log.VERBOSE, tag, message);
        }

        public static void d(String tag, String message) {
            CrashReport.log(Log.DEBUG, tag, message);
        }

        public static void i(String tag, String message) {
            CrashReport.log(Log.INFO, tag, message);
        }

        public static void w(String tag, String message) {
            CrashReport.log(Log.WARN, tag, message);
        }

        public static void e(String tag, String message) {
            CrashReport.log(Log.ERROR, tag, message);
        }
    }
}
