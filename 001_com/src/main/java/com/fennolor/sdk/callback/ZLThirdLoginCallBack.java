/*
 * Receives account info on success, or a retcode and message on failure.
 */
package com.fennolor.sdk.callback;

import java.util.HashMap;

public interface ZLThirdLoginCallBack {
	void onSuccess(HashMap<String, String> accountInfo);

	void onFail(String retcode, String message);
}
