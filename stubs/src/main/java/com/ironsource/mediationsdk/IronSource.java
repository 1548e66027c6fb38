package com.ironsource.mediationsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for ironSource's mediation SDK. Ads are not served: once started with an app key every
 * ad is at once available, and showing one reports its events (opened, rewarded, closed) and an
 * impression straight away; before that a show fails with 509 (no ads to show).
 */
public class IronSource {
	public enum AD_UNIT {
		REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER
	}

	private static final int NO_ADS_TO_SHOW = 509;

	private static String appKey;
	private static IronSourceSegment segment;
	private static boolean resumed;
	private static boolean interstitialReady;
	private static RewardedVideoListener rewardedVideoListener;
	private static InterstitialListener interstitialListener;
	private static OfferwallListener offerwallListener;
	private static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<ImpressionDataListener>();

	/**
	 * The ad units are ignored: any non-empty key makes every unit available, and the availability
	 * callback fires within this call rather than later, as ironSource reports it.
	 */
	public static void init(Activity activity, String key, AD_UNIT... adUnits) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		appKey = key;
		if (rewardedVideoListener != null) {
			rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
		}
	}

	private static boolean isInitialized() {
		return appKey != null;
	}

	public static void setSegment(IronSourceSegment ironSourceSegment) {
		segment = ironSourceSegment;
	}

	public static IronSourceSegment getSegment() {
		return segment;
	}

	public static void addImpressionDataListener(ImpressionDataListener listener) {
		impressionDataListeners.add(listener);
	}

	public static void onResume(Activity activity) {
		resumed = true;
	}

	public static void onPause(Activity activity) {
		resumed = false;
	}

	public static void setRewardedVideoListener(RewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public static boolean isRewardedVideoAvailable() {
		return isInitialized();
	}

	/**
	 * The callbacks run synchronously inside this call, in the order opened, impression, rewarded,
	 * closed, and no ad is displayed.
	 */
	public static void showRewardedVideo(String placementName) {
		if (!isInitialized()) {
			rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(NO_ADS_TO_SHOW, "No ads to show"));
			return;
		}
		rewardedVideoListener.onRewardedVideoAdOpened();
		impression("rewarded_video", placementName);
		rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName));
		rewardedVideoListener.onRewardedVideoAdClosed();
	}

	public static void setInterstitialListener(InterstitialListener listener) {
		interstitialListener = listener;
	}

	public static void loadInterstitial() {
		if (!isInitialized()) {
			interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(NO_ADS_TO_SHOW, "No ads to show"));
			return;
		}
		interstitialReady = true;
		interstitialListener.onInterstitialAdReady();
	}

	public static boolean isInterstitialReady() {
		return interstitialReady;
	}

	public static void showInterstitial(String placementName) {
		if (!interstitialReady) {
			interstitialListener.onInterstitialAdShowFailed(new IronSourceError(NO_ADS_TO_SHOW, "No ads to show"));
			return;
		}
		interstitialReady = false;
		interstitialListener.onInterstitialAdOpened();
		impression("interstitial", placementName);
		interstitialListener.onInterstitialAdClosed();
	}

	public static void setOfferwallListener(OfferwallListener listener) {
		offerwallListener = listener;
	}

	public static void showOfferwall(String placementName) {
		if (!isInitialized()) {
			offerwallListener.onOfferwallShowFailed(new IronSourceError(NO_ADS_TO_SHOW, "No ads to show"));
			return;
		}
		offerwallListener.onOfferwallOpened();
		offerwallListener.onOfferwallClosed();
	}

	public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
		return new IronSourceBannerLayout(activity);
	}

	/**
	 * A load succeeds at once after init; a banner passed to destroyBanner fails here with 509.
	 */
	public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
		if (!isInitialized() || banner.destroyed) {
			banner.bannerListener.onBannerAdLoadFailed(new IronSourceError(NO_ADS_TO_SHOW, "No ads to show"));
			return;
		}
		banner.bannerListener.onBannerAdLoaded();
		impression("banner", placementName);
	}

	public static void destroyBanner(IronSourceBannerLayout banner) {
		banner.destroyed = true;
	}

	/**
	 * The impression data here holds only an auction id (a fresh random UUID), the ad unit, the
	 * placement and the segment name, far fewer fields than ironSource sends.
	 */
	private static void impression(String adUnit, String placementName) {
		JSONObject data = new JSONObject();
		try {
			data.put("auctionId", UUID.randomUUID().toString());
			data.put("adUnit", adUnit);
			data.put("placement", placementName == null ? "" : placementName);
			data.put("segmentName", segment == null || segment.values.get("segName") == null ? "" : segment.values.get("segName"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		for (ImpressionDataListener listener : impressionDataListeners) {
			listener.onImpressionSuccess(new ImpressionData(data));
		}
	}
}
