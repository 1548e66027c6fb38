package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for ironSource's banner listener. */
public interface BannerListener {
	void onBannerAdLoaded();

	void onBannerAdLoadFailed(IronSourceError error);
}
