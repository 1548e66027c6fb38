package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Facebook's SDK settings: initialised from the app's meta-data, records its switches. */
public class FacebookSdk {
	public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

	private static String applicationId;
	private static boolean debugEnabled;
	private static boolean autoLogAppEventsEnabled = true;
	private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();

	/**
	 * Initialised when the app's manifest names a Facebook application id.
	 */
	public static synchronized void sdkInitialize(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(APPLICATION_ID_PROPERTY) != null) {
				applicationId = String.valueOf(info.metaData.get(APPLICATION_ID_PROPERTY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			applicationId = null;
		}
	}

	public static synchronized boolean isInitialized() {
		return applicationId != null;
	}

	public static void setIsDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		loggingBehaviors.add(behavior);
	}

	public static void setAutoLogAppEventsEnabled(boolean enabled) {
		autoLogAppEventsEnabled = enabled;
	}
}
