/*
 * Receives the login result map, one method for success, one for failure.
 */
package com.fennolor.sdk.callback;

import java.util.HashMap;

public interface ZLLoginWithTokenExtCallBack {
	void onSuccess(HashMap<String, String> result);

	void onFail(HashMap<String, String> result);
}
