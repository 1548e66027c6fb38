package com.fennolor.sdk.core.util;

import android.app.Activity;

import com.fennolor.sdk.plugin.FennoLorSDK;

/**
 * The SDK's device id, as FennoLorSDK keeps it for its current activity.
 */
public class ZLDeviceIdUtil {

	public static String getDeviceId(Activity activity) {
		return FennoLorSDK.getDeviceId();
	}
}
