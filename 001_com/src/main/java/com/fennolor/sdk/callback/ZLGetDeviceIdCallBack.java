/*
 * Receives the result map of the device id request.
 */
package com.fennolor.sdk.callback;

import java.util.HashMap;

public interface ZLGetDeviceIdCallBack {
	void onGetDeviceIdCallBack(HashMap<String, String> result);
}
