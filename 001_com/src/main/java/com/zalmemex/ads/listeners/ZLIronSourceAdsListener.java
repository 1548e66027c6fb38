package com.zalmemex.ads.listeners;

import java.util.Map;

/**
 * Receives ad events by ad kind (RewardedVideo, Interstitial, OfferWall, Banner); the map carries
 * "event" and the event's values.
 */
public interface ZLIronSourceAdsListener {
    void onAdsListener(String functionCode, Map<String, String> params);
}
