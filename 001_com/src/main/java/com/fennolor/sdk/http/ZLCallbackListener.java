/*
 * Receives a status code and info; HttpUtil reports connection failures here.
 */
package com.fennolor.sdk.http;

public interface ZLCallbackListener {
	void onResponse(ZLSDKStatusCode code, String info);
}
