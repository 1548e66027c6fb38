package com.zalmemex.firebaseplugin;

/**
 * The Firebase library versions this plugin is built against (Firebase has no version API).
 */
public class FirebaseInfo {

    public static String getAnalyticsVersion() {
        return "22.1.2";
    }

    public static String getCrashlyticsVersion() {
        return "19.2.1";
    }

    public static String getMessagingVersion() {
        return "24.1.0";
    }
}
