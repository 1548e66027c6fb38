/*
 * Told once a step ends, with whether it succeeded.
 */
package com.fennolor.sdk.http;

public interface ZLCompleteCallback {
	void onComplete(boolean success);
}
