package com.ironsource.mediationsdk.impressionData;

/** Stand-in for ironSource's impression data listener. */
public interface ImpressionDataListener {
	void onImpressionSuccess(ImpressionData impressionData);
}
