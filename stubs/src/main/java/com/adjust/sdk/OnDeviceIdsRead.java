package com.adjust.sdk;

/** Stand-in for Adjust's Google advertising id callback. */
public interface OnDeviceIdsRead {
	void onGoogleAdIdRead(String googleAdId);
}
