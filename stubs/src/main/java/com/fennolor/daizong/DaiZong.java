package com.fennolor.daizong;

import android.util.Log;

/**
 * Stand-in for the native DaiZong reporting library: each call logs what it is given.
 */
public class DaiZong {
	private static final String TAG = "DaiZong";

	public static void dzZLSetSdkParams(String appId, String scope, String gameRole, String extend) {
		Log.i(TAG, "dzZLSetSdkParams " + appId + " " + scope + " " + gameRole + " " + extend);
	}

	public static void dzLogZLSDKStepLogReport(String tag, String level, String message, String extend) {
		Log.i(TAG, "dzLogZLSDKStepLogReport " + tag + " " + level + " " + message + " " + extend);
	}

	public static void dzLogDeviceActive(String type, String arg1, String arg2) {
		Log.i(TAG, "dzLogDeviceActive " + type + " " + arg1 + " " + arg2);
	}

	public static void dzLogStepLogReport(String step, String arg1, String arg2) {
		Log.i(TAG, "dzLogStepLogReport " + step + " " + arg1 + " " + arg2);
	}

	public static void reSetDeviceId(String curDeviceId, String cacheDeviceId) {
		Log.i(TAG, "reSetDeviceId " + curDeviceId + " " + cacheDeviceId);
	}

	public static void reSetAdjustId(String time, String adjustId) {
		Log.i(TAG, "reSetAdjustId " + time + " " + adjustId);
	}
}
