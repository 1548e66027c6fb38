package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for ironSource's offerwall listener. */
public interface OfferwallListener {
	void onOfferwallOpened();

	void onOfferwallShowFailed(IronSourceError error);

	void onOfferwallClosed();
}
