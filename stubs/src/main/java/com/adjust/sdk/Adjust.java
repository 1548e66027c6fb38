package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Adjust's SDK: records the config, sessions and events it is given and makes the
 * device's Adjust id and advertising id locally; it sends nothing anywhere.
 */
public class Adjust {
	private static AdjustConfig config;
	private static boolean enabled = true;
	private static boolean offline;
	private static boolean resumed;
	private static final List<AdjustEvent> events = new ArrayList<AdjustEvent>();

	public static String getSdkVersion() {
		return "android4.38.5";
	}

	public static void onCreate(AdjustConfig adjustConfig) {
		config = adjustConfig;
	}


	public static void onResume() {
		resumed = true;
	}

	public static void onPause() {
		resumed = false;
	}


	/**
	 * Kept only while the SDK is started and enabled, as Adjust drops it otherwise.
	 */
	public static void trackEvent(AdjustEvent event) {
		if (config != null && enabled) {
			events.add(event);
		}
	}

	public static List<AdjustEvent> getTrackedEvents() {
		return events;
	}

	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static void setOfflineMode(boolean isOffline) {
		offline = isOffline;
	}

	/**
	 * Forgets this device: its Adjust id goes and the SDK is disabled.
	 */
	public static void gdprForgetMe(Context context) {
		preferences(context).edit().remove("adid").apply();
		enabled = false;
	}

	/**
	 * The device's Adjust id, made once the SDK is started and enabled; null before.
	 */
	public static String getAdid() {
		if (config == null || !enabled) {
			return null;
		}
		SharedPreferences preferences = preferences(config.context);
		String adid = preferences.getString("adid", null);
		if (adid == null) {
			adid = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("adid", adid).apply();
		}
		return adid;
	}

	/**
	 * The advertising id, made once and kept, answered on the main thread.
	 */
	public static void getGoogleAdId(Context context, final OnDeviceIdsRead onDeviceIdsRead) {
		SharedPreferences preferences = preferences(context);
		String gaid = preferences.getString("gaid", null);
		if (gaid == null) {
			gaid = UUID.randomUUID().toString();
			preferences.edit().putString("gaid", gaid).apply();
		}
		final String googleAdId = gaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
			}
		});
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("adjust", Context.MODE_PRIVATE);
	}
}
