/*
 * Writes debug and error lines to the Android log under the tag FennoLorSDK.
 */
package com.fennolor.sdk.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "FennoLorSDK";

	public static void LogD(String msg) {
		Log.d(TAG, msg);
	}

	public static void LogE(String msg) {
		Log.e(TAG, msg);
	}
}
