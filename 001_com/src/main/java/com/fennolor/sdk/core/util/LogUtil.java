package com.fennolor.sdk.core.util;

import android.util.Log;

/**
 * Logcat output of the channel layer, printed only while LOG is on.
 */
public class LogUtil {
	private static boolean LOG = false;

	public static void setLOG(boolean log) {
		LOG = log;
	}

	public static void d(String tag, String msg) {
		if (LOG) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (LOG) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (LOG) Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (LOG) Log.e(tag, msg);
	}
}
