/*
 * Receives the result map of the guest user id request.
 */
package com.fennolor.sdk.callback;

import java.util.HashMap;

public interface ZLGetGuestUserIdCallBack {
	void onGetUserIdCallBack(HashMap<String, String> result);
}
