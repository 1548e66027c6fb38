package com.fennolor.sdk.http;

/**
 * Three timer notifications, start, each change and stop, without data.
 */
public interface ZLTimeCallbackListener {
	void onStartTimer();

	void onPerTimeChange();

	void onStopTimer();
}
