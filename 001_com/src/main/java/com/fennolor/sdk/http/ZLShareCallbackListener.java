/*
 * Receives a share result: state code, platform and a message.
 */
package com.fennolor.sdk.http;

public interface ZLShareCallbackListener {
	void onResponse(int stateCode, String platform, String message);
}
