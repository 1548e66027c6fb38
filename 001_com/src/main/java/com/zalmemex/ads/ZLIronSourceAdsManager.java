/*
 * Wraps the ironSource SDK for one Activity. The constructor registers the rewarded video,
 * interstitial and offerwall listeners. Each of their callbacks builds a map with event() or
 * error() and passes it through report(), which logs it and forwards it to the ads listener when
 * one is set. init reads the app key, starts the SDK for all four ad units and preloads an
 * interstitial; after that, each closed interstitial triggers the next load. Banners are created
 * on the UI thread in showAds and torn down by destroyAndDetachBanner, and both share the mBanner
 * field. init and setAdsListener replace mActivity and mAdsListener, which later callbacks read.
 */
package com.zalmemex.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.zalmemex.ads.listeners.ZLIronSourceAdsListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdvanceSettingsListener;
import com.zalmemex.ads.listeners.ZLIronSourceImpressionDataListener;
import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ZLIronSourceAdsManager 单例管理类: ironSource rewarded video, interstitial, offerwall and banner
 * ads. Every ad event goes to the ads listener as (kind, {event, ...}). The app key is the string
 * resource iron_source_app_key.
 */
public class ZLIronSourceAdsManager {

    private static final String TAG = "ZLIronSourceAdsManager";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ZLIronSourceAdsManager single = null;

    /**
     * Replaced by init and setAdsListener. showAds uses it to reach the UI thread and as the
     * parent of the banner.
     */
    private Activity mActivity;
    /**
     * Null until setAdsListener runs. Until then, report() only logs events and does not forward
     * them.
     */
    private ZLIronSourceAdsListener mAdsListener;
    /**
     * The banner currently created, or null. showAds replaces it, and destroyAndDetachBanner
     * clears it.
     */
    private IronSourceBannerLayout mBanner;

    private ZLIronSourceAdsManager(Activity activity) {
        mActivity = activity;
        // The SDK listeners are set only here, and getInstance runs this constructor once. Every
        // later event therefore reaches report() through this instance and its current
        // mAdsListener.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                HashMap<String, String> map = event("onRewardedVideoAvailabilityChanged");
                map.put("available", String.valueOf(available));
                report("RewardedVideo", map);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                report("RewardedVideo", event("onRewardedVideoAdOpened"));
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                HashMap<String, String> map = event("onRewardedVideoAdRewarded");
                // A null placement name is sent as an empty string.
                map.put("placementName", placement.getPlacementName() == null ? "" : placement.getPlacementName());
                report("RewardedVideo", map);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                report("RewardedVideo", event("onRewardedVideoAdClosed"));
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                report("RewardedVideo", error("onRewardedVideoAdShowFailed", error));
            }
        });
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                report("Interstitial", event("onInterstitialAdReady"));
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                report("Interstitial", error("onInterstitialAdLoadFailed", error));
            }

            @Override
            public void onInterstitialAdOpened() {
                report("Interstitial", event("onInterstitialAdOpened"));
            }

            @Override
            public void onInterstitialAdClosed() {
                report("Interstitial", event("onInterstitialAdClosed"));
                // the next interstitial is loaded as soon as one is closed
                IronSource.loadInterstitial();
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                report("Interstitial", error("onInterstitialAdShowFailed", error));
            }
        });
        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallOpened() {
                report("OfferWall", event("onOfferwallOpened"));
            }

            @Override
            public void onOfferwallShowFailed(IronSourceError error) {
                report("OfferWall", error("onOfferwallShowFailed", error));
            }

            @Override
            public void onOfferwallClosed() {
                report("OfferWall", event("onOfferwallClosed"));
            }
        });
    }

    /**
     * Only the first call's activity reaches the constructor. Later calls return the same instance
     * and ignore the argument, so init or setAdsListener is how the activity gets changed.
     */
    public static ZLIronSourceAdsManager getInstance(Activity activity) {
        if (single == null) {
            synchronized (ZLIronSourceAdsManager.class) {
                if (single == null) {
                    single = new ZLIronSourceAdsManager(activity);
                }
            }
        }
        return single;
    }

    public static String getVersion() {
        return IronSourceUtils.getSDKVersion();
    }

    /**
     * Every event map starts with the key "event"; for example, event("onInterstitialAdReady")
     * gives {event=onInterstitialAdReady}.
     */
    private static HashMap<String, String> event(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("event", name);
        return map;
    }

    /**
     * Extends the event map with the SDK error's code and message, giving {event=...,
     * errorCode=..., errorMsg=...}.
     */
    private static HashMap<String, String> error(String name, IronSourceError error) {
        HashMap<String, String> map = event(name);
        map.put("errorCode", String.valueOf(error.getErrorCode()));
        map.put("errorMsg", error.getErrorMessage());
        return map;
    }

    /**
     * Every ad event passes through here. It is logged first, then forwarded with its kind, which
     * in this class is RewardedVideo, Interstitial, OfferWall or Banner.
     */
    private void report(String kind, HashMap<String, String> map) {
        ZLLog.getInstance().d(TAG + " - " + kind + " : " + map);
        if (mAdsListener != null) {
            mAdsListener.onAdsListener(kind, map);
        }
    }

    /**
     * Also replaces mActivity, so banners created later attach to this activity.
     */
    public void setAdsListener(Activity activity, ZLIronSourceAdsListener listener) {
        mActivity = activity;
        mAdsListener = listener;
    }

    public void init(Activity activity) {
        mActivity = activity;
        String appKey = "";
        // getIdentifier returns 0 when no string resource of that name exists, which leaves appKey
        // empty.
        int resId = activity.getResources().getIdentifier("iron_source_app_key", "string", activity.getPackageName());
        if (resId != 0) {
            appKey = activity.getResources().getString(resId);
        }
        // Without a key, the SDK is not started and no interstitial is preloaded; the method logs
        // and returns.
        if (TextUtils.isEmpty(appKey)) {
            ZLLog.getInstance().e(TAG, "iron_source_app_key is empty");
            return;
        }
        IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.BANNER);
        // Preloads the first interstitial. Later ones are loaded from onInterstitialAdClosed.
        IronSource.loadInterstitial();
    }

    /**
     * type is RewardedVideo, Interstitial, OfferWall or Banner; adsId is the placement name (null
     * for the default placement).
     */
    public void showAds(String type, final String adsId) {
        ZLLog.getInstance().d(TAG + " - showAds " + type + " " + adsId);
        // Any type other than the three named here, not only "Banner", falls through to the banner
        // branch.
        switch (type) {
            case "RewardedVideo":
                IronSource.showRewardedVideo(adsId);
                break;
            case "Interstitial":
                IronSource.showInterstitial(adsId);
                break;
            case "OfferWall":
                IronSource.showOfferwall(adsId);
                break;
            default:
                // The banner is built and added to the activity's views inside a runnable on the
                // UI thread, because Android allows view changes only there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes any earlier banner first, so at most one banner is attached at a
                        // time.
                        destroyAndDetachBanner();
                        // mBanner is assigned inside the runnable, so it changes only when the
                        // runnable runs, not when showAds returns.
                        mBanner = IronSource.createBanner(mActivity, ISBannerSize.BANNER);
                        mBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                                report("Banner", event("onBannerAdLoaded"));
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError error) {
                                report("Banner", error("onBannerAdLoadFailed", error));
                            }
                        });
                        // The banner is sized to its content and anchored at the bottom centre of
                        // the content view.
                        mActivity.addContentView(mBanner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                        // adsId is the placement name. It is final so that the runnable can
                        // capture it.
                        IronSource.loadBanner(mBanner, adsId);
                    }
                });
                break;
        }
    }

    /**
     * methodName "setSegment" sets the user segment from segmentName, level, isPaying, iapTotal,
     * userCreationDate and custom keys (every other key), and answers 1001 with the values given.
     */
    public void advancedSettings(String methodName, HashMap<String, String> params, ZLIronSourceAdvanceSettingsListener listener) {
        // Only "setSegment" is handled. Any other name, or a null params map, is logged and the
        // listener is not called.
        if (!"setSegment".equals(methodName) || params == null) {
            ZLLog.getInstance().e(TAG, "advancedSettings unknown : " + methodName);
            return;
        }
        IronSourceSegment segment = new IronSourceSegment();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A value that fails to parse is logged and skipped while the other keys are still
            // applied. For example, level="abc" leaves the level unset, but segmentName still goes
            // through.
            try {
                switch (entry.getKey()) {
                    case "segmentName":
                        segment.setSegmentName(entry.getValue());
                        break;
                    case "level":
                        segment.setLevel(Integer.parseInt(entry.getValue()));
                        break;
                    case "isPaying":
                        segment.setIsPaying(Boolean.parseBoolean(entry.getValue()));
                        break;
                    case "iapTotal":
                        segment.setIAPTotal(Double.parseDouble(entry.getValue()));
                        break;
                    case "userCreationDate":
                        segment.setUserCreationDate(Long.parseLong(entry.getValue()));
                        break;
                    default:
                        // Every key not named above becomes a custom segment key with its text
                        // value.
                        segment.setCustom(entry.getKey(), entry.getValue());
                        break;
                }
            } catch (NumberFormatException e) {
                ZLLog.getInstance().e(TAG, "advancedSettings bad " + entry.getKey() + " : " + entry.getValue());
            }
        }
        IronSource.setSegment(segment);
        if (listener != null) {
            // The listener receives params exactly as passed, including any value that failed to
            // parse, so code 1001 does not mean that every value was applied.
            listener.onAdvanceSettingsListener(1001, params);
        }
    }

    public void addImpressionDataListener(final ZLIronSourceImpressionDataListener listener) {
        // Wraps the caller's listener so that it receives each impression's data as a string map.
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                Map<String, String> map = new HashMap<>();
                // Every top-level key of the impression's JSON is copied with optString, so
                // numbers and nested values arrive as text.
                Iterator<String> keys = impressionData.getAllData().keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, impressionData.getAllData().optString(key));
                }
                listener.onImpressionDataListener(map);
            }
        });
    }

    /**
     * "isRewardedVideoAvailable" and "isInterstitialReady" answer "true" or "false"; anything else "".
     */
    public String customAction(String methodName, HashMap<String, String> params) {
        // The answer reflects the SDK's state at the moment of the call; for example, "true" once
        // a rewarded video is available.
        if ("isRewardedVideoAvailable".equals(methodName)) {
            return String.valueOf(IronSource.isRewardedVideoAvailable());
        } else if ("isInterstitialReady".equals(methodName)) {
            return String.valueOf(IronSource.isInterstitialReady());
        }
        ZLLog.getInstance().e(TAG, "customAction unknown : " + methodName);
        return "";
    }

    public void onPause(Activity activity) {
        // Passes the activity's pause to the SDK.
        IronSource.onPause(activity);
    }

    public void onResume(Activity activity) {
        // Passes the activity's resume to the SDK.
        IronSource.onResume(activity);
    }

    /**
     * Does nothing when there is no banner. Otherwise it destroys the banner in the SDK, removes
     * it from its parent view and clears mBanner, so the next showAds starts fresh. showAds calls
     * it on the UI thread.
     */
    public void destroyAndDetachBanner() {
        if (mBanner != null) {
            IronSource.destroyBanner(mBanner);
            // The parent check covers a banner that has no parent, for example one already
            // removed.
            if (mBanner.getParent() != null) {
                ((ViewGroup) mBanner.getParent()).removeView(mBanner);
            }
            mBanner = null;
        }
    }
}
