/*
 * Wraps the AppsFlyer SDK in a lazily created singleton that a host SDK drives through the
 * string-dispatched action method. getInstance builds the instance once. When the SDK class loads
 * and a dev key resource is present, the constructor subscribes to deep links, initialises and
 * starts the SDK, and sets the static support flag that the instance methods check before touching
 * the SDK. Deep link and deferred conversion results are cached in two maps and pushed to
 * whichever listener is registered. setDeepLinkListener replays any cached result to a listener
 * that arrives late. Asynchronous SDK replies come back as string maps carrying state or flag
 * codes rather than exceptions.
 */
package com.zalmemex.appsflyerplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.MediationNetwork;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.zalmemex.appsflyerplugin.listeners.AppsFlyerListener;
import com.zalmemex.appsflyerplugin.utils.ZLFunctionName;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * AppsFlyerManager 单例管理类
 */
public class AppsFlyerManager {

    private static final String TAG = "AppsFlyerManager";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AppsFlyerManager single = null;

    /**
     * Latest direct deep link result, wrapped under the key deepLinkData. It is null until a FOUND
     * deep link arrives, then replaced by a new map on each later one.
     */
    private HashMap<String, String> mDeepLinkMap;
    /**
     * Deferred deep link data from a first non-organic launch, held as one JSON string under
     * deferredDeepLinkData. It stays null for organic installs and for later launches.
     */
    private HashMap<String, String> mDelayDeepLinkMap;
    /**
     * Receives both cached maps. It may be set before or after the SDK reports, because
     * setDeepLinkListener replays whatever is already cached.
     */
    private AppsFlyerListener mDeepLinkListener;

    // AppsFlyer SDK 是否可用
    private static boolean isSupportAppsFlyer;

    /**
     * Used only when getInstance's probe or full construction fails. The support flag stays false,
     * so the guarded operations do nothing.
     */
    private AppsFlyerManager() {
    }

    /**
     * Needs a non-empty dev key string resource. Without one it returns before any SDK call, so
     * isSupportAppsFlyer keeps its default false and the instance stays inert.
     */
    private AppsFlyerManager(Application application) {
        String af_key = getResourceValues(application.getApplicationContext(), "AppsFlyer_devKey", "string");
        // getResourceValues returns the empty string rather than null on a failed lookup, so the
        // isEmpty test is the check that catches a missing key.
        if ((af_key == null) || TextUtils.isEmpty(af_key)) {
            ZLLog.getInstance().e("60000002", "");
            return;
        }

        // register deep link listener
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                ZLLog.getInstance().d("60000018", deepLinkResult.toString());
                DeepLink deepLink;
                // Only a FOUND status is handled. Other results are logged above and dropped,
                // leaving any earlier cached map untouched.
                if (deepLinkResult.getStatus() != DeepLinkResult.Status.FOUND) {
                    return;
                }
                deepLink = deepLinkResult.getDeepLink();

                if (deepLink == null) {
                    return;
                }

                // A fresh map is built per deep link, so a listener that kept an earlier map does
                // not see it change.
                mDeepLinkMap = new HashMap<>();
                mDeepLinkMap.put("deepLinkData", deepLink.toString());

                if (mDeepLinkListener != null) {
                    mDeepLinkListener.onListener(mDeepLinkMap);
                }
            }
        });

        // register conversion listener
        AppsFlyerLib.getInstance().init(af_key, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                ZLLog.getInstance().d("60000020", conversionData.toString());
                try {
                    // requireNonNull throws when af_status or is_first_launch is absent. The catch
                    // below turns that into a warning, and nothing is cached or delivered.
                    if (!"Non-organic".equals(Objects.requireNonNull(conversionData.get("af_status")).toString())) {
                        return;
                    }

                    // Compared as text, so only a value whose toString is exactly true passes.
                    // Repeat launches of an attributed install are ignored.
                    if (!"true".equals(Objects.requireNonNull(conversionData.get("is_first_launch")).toString())) {
                        return;
                    }

                    mDelayDeepLinkMap = new HashMap<>();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("af_status", Objects.requireNonNull(conversionData.get("af_status")).toString());
                    jsonObject.put("is_first_launch", Objects.requireNonNull(conversionData.get("is_first_launch")).toString());
                    // Optional fields fall back to an empty string so the JSON always carries the
                    // same ten keys. For example, a conversion without campaign yields
                    // "campaign":"".
                    jsonObject.put("af_channel", conversionData.get("af_channel") == null ? "" : Objects.requireNonNull(conversionData.get("af_channel")).toString());
                    jsonObject.put("af_referrer_uid", conversionData.get("af_referrer_uid") == null ? "" : Objects.requireNonNull(conversionData.get("af_referrer_uid")).toString());
                    jsonObject.put("campaign", conversionData.get("campaign") == null ? "" : Objects.requireNonNull(conversionData.get("campaign")).toString());
                    jsonObject.put("click_time", conversionData.get("click_time") == null ? "" : Objects.requireNonNull(conversionData.get("click_time")).toString());
                    jsonObject.put("install_time", conversionData.get("install_time") == null ? "" : Objects.requireNonNull(conversionData.get("install_time")).toString());
                    jsonObject.put("media_source", conversionData.get("media_source") == null ? "" : Objects.requireNonNull(conversionData.get("media_source")).toString());
                    jsonObject.put("shortlink", conversionData.get("shortlink") == null ? "" : Objects.requireNonNull(conversionData.get("shortlink")).toString());
                    jsonObject.put("af_game_ext", conversionData.get("af_game_ext") == null ? "" : Objects.requireNonNull(conversionData.get("af_game_ext")).toString());
                    // The JSON object is flattened to a single string value, so the listener must
                    // parse deferredDeepLinkData itself.
                    mDelayDeepLinkMap.put("deferredDeepLinkData", jsonObject.toString());
                    if (mDeepLinkListener != null) {
                        mDeepLinkListener.onListener(mDelayDeepLinkMap);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "onConversionDataSuccess exists exception", e);
                }
            }

            @Override
            public void onConversionDataFail(String errMsg) {
                ZLLog.getInstance().d("60000019", errMsg);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                ZLLog.getInstance().d("60000022", "");
                ZLLog.getInstance().d(TAG + " - onAppOpenAttribution : " + attributionData);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                ZLLog.getInstance().d("60000021", errorMessage);
            }

        }, application);

        // The flag is raised only after start returns. If anything above throws, getInstance's
        // catch installs the inert instance with the flag false.
        AppsFlyerLib.getInstance().start(application);
        isSupportAppsFlyer = true;
        ZLLog.getInstance().i("60000004", "");
    }

    /**
     * Looks a resource up by name at runtime. getIdentifier returns 0 for an unknown name,
     * getString then throws, and the catch yields the empty string. Only string and integer types
     * are read, and any other type also gives the empty string. An integer resource of 42 comes
     * back as "42".
     */
    private static String getResourceValues(Context mContext, String name, String type) {
        String value = "";
        try {
            int resId = mContext.getResources().getIdentifier(name, type,
                    mContext.getPackageName());
            if (type.equals("string")) {
                value = mContext.getResources().getString(resId);
            } else if (type.equals("integer")) {
                value = String.valueOf(mContext.getResources().getInteger(resId));
            }
        } catch (Exception e) {
            Log.e(TAG, "getResourceValues Exception", e);
        }
        return value;
    }

    /**
     * The outer null check skips the lock once the instance exists, and the inner one stops two
     * threads from both constructing it. Class.forName probes for the SDK so that a missing
     * library lands in the catch, which installs the no-argument instance. The Application passed
     * on later calls is ignored.
     */
    public static AppsFlyerManager getInstance(Application application) {
        if (single == null) {
            synchronized (AppsFlyerManager.class) {
                if (single == null) {
                    ZLLog.getInstance().i("60000001", "");
                    try {
                        Class.forName("com.appsflyer.AppsFlyerLib");
                        single = new AppsFlyerManager(application);
                    } catch (Exception e) {
                        Log.e("", "", e);
                        single = new AppsFlyerManager();
                        isSupportAppsFlyer = false;
                        ZLLog.getInstance().e("60000003", e);
                    }
                }
            }
        }
        return single;
    }

    /**
     * Calls the SDK directly, without the support check used by the instance methods; setDebug
     * below does the same.
     */
    public static String getVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    public static void setDebug(boolean isDebugMode) {
        AppsFlyerLib.getInstance().setDebugLog(isDebugMode);
    }

    /**
     * Replays cached results at once, the direct deep link first and then the deferred one. A
     * listener set after the SDK has already reported still sees both.
     */
    public void setDeepLinkListener(AppsFlyerListener deepLinkListener) {
        this.mDeepLinkListener = deepLinkListener;
        if (mDeepLinkMap != null) {
            deepLinkListener.onListener(mDeepLinkMap);
        }

        if (mDelayDeepLinkMap != null) {
            mDeepLinkListener.onListener(mDelayDeepLinkMap);
        }
    }

    /**
     * Like the other guarded setters, it returns silently when the SDK is unavailable, so callers
     * get no error signal.
     */
    public void setAppsFlyerUserId(String userId) {
        if (!isSupportAppsFlyer) {
            // not support appsflyer
            return;
        }
        ZLLog.getInstance().d("60000005", "{userid=" + userId + "}");
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    /**
     * Returns the empty string rather than null when the SDK is unavailable.
     */
    public String getAppsFlyerId(Context context) {
        if (!isSupportAppsFlyer) {
            // not support appsflyer
            return "";
        }
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * The seconds value is passed through unchecked. action supplies 5 when none is given.
     */
    public void setAppsFlyerBetweenSession(int seconds) {
        if (!isSupportAppsFlyer) {
            // not support appsflyer
            return;
        }
        ZLLog.getInstance().d("60000014", "" + seconds);
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(seconds);
    }

    public void setAppsCurrencyCode(String currency) {
        if (!isSupportAppsFlyer) {
            // not support appsflyer
            return;
        }
        ZLLog.getInstance().d("60000015", currency);
        AppsFlyerLib.getInstance().setCurrencyCode(currency);
    }

    /**
     * Parses eventValue as a JSON object and copies each entry, as a string, into the event map.
     * An empty eventName sends nothing and never calls the listener.
     */
    public void sendAppsFlyerEvent(Context context, String eventName, String eventValue, final AppsFlyerListener listener) {
        if (!isSupportAppsFlyer) {
            // not support appsflyer
            return;
        }
        ZLLog.getInstance().d(TAG + " - sendAppsFlyerEvent eventName : " + eventName);
        if (!TextUtils.isEmpty(eventName)) {
            // An empty value or [] becomes {}, because a JSON array cannot be parsed as an object
            // and an empty string is not valid JSON.
            if (TextUtils.isEmpty(eventValue) || eventValue.equals("[]")) {
                eventValue = "{}";
            }
            ZLLog.getInstance().d("60000006", "{name=" + eventName + ",value=" + eventValue + "}");
            try {
                JSONObject jsonObject = new JSONObject(eventValue);

                Map<String, Object> map = new HashMap<>();
                Iterator<String> iterator = jsonObject.keys();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    // getString coerces non-string values, so {"level":5} is logged with level as
                    // "5".
                    map.put(key, jsonObject.getString(key));
                }

                // The listener gets state 0 on success, or state -1 plus the SDK errorCode and
                // errorMsg on failure.
                AppsFlyerLib.getInstance().logEvent(context, eventName, map, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        ZLLog.getInstance().d("60000009", "");
                        if (listener != null) {
                            HashMap<String, String> resultMap = new HashMap<>();
                            resultMap.put("state", "0");
                            listener.onListener(resultMap);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ZLLog.getInstance().d("60000007", "{msg=" + errorMsg + "}");
                        if (listener != null) {
                            HashMap<String, String> resultMap = new HashMap<>();
                            resultMap.put("state", "-1");
                            resultMap.put("errorCode", String.valueOf(errorCode));
                            resultMap.put("errorMsg", errorMsg);
                            listener.onListener(resultMap);
                        }
                    }
                });
            } catch (Exception e) {
                // Malformed JSON ends here: the error is logged and the listener is never called.
                ZLLog.getInstance().e("60000008", e);
            }
        }
    }

    public void setAppsFlyerOutOfStore(String storeName) {
        if (!isSupportAppsFlyer) {
            // not support appsflyer
            return;
        }
        ZLLog.getInstance().d("60000016", storeName);
        AppsFlyerLib.getInstance().setOutOfStore(storeName);
    }

    /**
     * Reports through the listener with a flag. It sends 2 when the SDK is unavailable, 3 when
     * params or oneLinkId is missing, 0 with inviteUrl on success, and 1 with errorMsg on failure.
     * Known keys are removed from the caller's map as they are read, so whatever remains is sent
     * as custom link parameters.
     */
    public void generateAppsFlyerInviteLink(Context context, HashMap<String, String> params, final AppsFlyerListener listener) {
        if (!isSupportAppsFlyer) {
            // not support appsflyer
            if (listener != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("flag", "2");
                listener.onListener(map);
            }
            return;
        }
        if (params == null) {
            ZLLog.getInstance().d("60000011", "");
            if (listener != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("flag", "3");
                listener.onListener(map);
            }
            return;
        }

        ZLLog.getInstance().d("60000010", "{params=" + params + "}");
        // remove both reads and consumes each key. For example, {oneLinkId, channel, level=3}
        // leaves only level=3 for addParameters.
        String oneLinkId = params.remove("oneLinkId");
        if (!TextUtils.isEmpty(oneLinkId)) {
            // Sets the template id on the shared SDK instance before the generator is created from
            // the context.
            AppsFlyerLib.getInstance().setAppInviteOneLink(oneLinkId);
            LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(context);

            String channel = params.remove("channel");
            if (!TextUtils.isEmpty(channel)) {
                linkGenerator.setChannel(channel);
            }
            String campaign = params.remove("campaign");
            if (!TextUtils.isEmpty(campaign)) {
                linkGenerator.setCampaign(campaign);
            }
            String referrerUID = params.remove("referrerId");
            if (!TextUtils.isEmpty(referrerUID)) {
                linkGenerator.setReferrerUID(referrerUID);
            }
            String referrerName = params.remove("referrerName");
            if (!TextUtils.isEmpty(referrerName)) {
                linkGenerator.setReferrerName(referrerName);
            }
            String referrerImageURL = params.remove("referrerImageURL");
            if (!TextUtils.isEmpty(referrerImageURL)) {
                linkGenerator.setReferrerImageURL(referrerImageURL);
            }
            String referrerCustomerId = params.remove("referrerCustomerId");
            if (!TextUtils.isEmpty(referrerCustomerId)) {
                linkGenerator.setReferrerCustomerId(referrerCustomerId);
            }
            String brandDomain = params.remove("brandDomain");
            if (!TextUtils.isEmpty(brandDomain)) {
                linkGenerator.setBrandDomain(brandDomain);
            }
            // Only leftover, unrecognised keys reach addParameters. When none are left, the call
            // is skipped.
            if (params.size() > 0) {
                linkGenerator.addParameters(params);
            }

            linkGenerator.generateLink(context, new CreateOneLinkHttpTask.ResponseListener() {
                @Override
                public void onResponse(String inviteUrl) {
                    ZLLog.getInstance().d("60000013", "{inviteurl=" + inviteUrl + "}");
                    if (listener != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("flag", "0");
                        map.put("inviteUrl", inviteUrl);
                        listener.onListener(map);
                    }
                }

                @Override
                public void onResponseError(String errorMsg) {
                    ZLLog.getInstance().d("60000012", "{msg=" + errorMsg + "}");
                    if (listener != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("flag", "1");
                        map.put("errorMsg", errorMsg);
                        listener.onListener(map);
                    }
                }
            });
        } else {
            // An empty or absent oneLinkId reports the same flag 3 as a null params map.
            if (listener != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("flag", "3");
                listener.onListener(map);
            }
        }
    }

    /**
     * Forwards the token unchanged, and does nothing when the SDK is unavailable.
     */
    public void updateServerUninstallToken(Context context, String deviceToken) {
        if (!isSupportAppsFlyer) {
            // not support appsflyer
            return;
        }
        ZLLog.getInstance().d("60000017", deviceToken);
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, deviceToken);
    }

    /**
     * Requires monetizationNetwork, mediationNetwork, currencyIso4217Code and revenue. A missing
     * key, an unparseable revenue or an unknown mediation name returns silently. The required keys
     * are removed from the caller's map, so the rest become extra parameters.
     */
    public void logAdRevenue(Map<String, String> adMap) {
        if (!isSupportAppsFlyer) {
            // not support appsflyer
            return;
        }
        if (adMap == null) {
            return;
        }

        if (!(adMap.containsKey("monetizationNetwork") && adMap.containsKey("mediationNetwork") &&
                adMap.containsKey("currencyIso4217Code") && adMap.containsKey("revenue"))) {
            // lose must key
            return;
        }

        double revenue;
        try {
            // For example, "0.015" parses to 0.015, while "abc" throws and the event is dropped.
            revenue = Double.parseDouble(adMap.remove("revenue"));
        } catch (NumberFormatException e) {
            return;
        }

        // Every case overwrites this initial value. The default branch returns instead of falling
        // back to it.
        MediationNetwork mediationNetwork = MediationNetwork.CUSTOM_MEDIATION;
        // Names must match a case label exactly, including upper case. Any other spelling hits
        // default and the event is dropped.
        switch (adMap.remove("mediationNetwork")) {
            case "GOOGLE_ADMOB":
                mediationNetwork = MediationNetwork.GOOGLE_ADMOB;
                break;
            case "IRONSOURCE":
                mediationNetwork = MediationNetwork.IRONSOURCE;
                break;
            case "APPLOVIN_MAX":
                mediationNetwork = MediationNetwork.APPLOVIN_MAX;
                break;
            case "FYBER":
                mediationNetwork = MediationNetwork.FYBER;
                break;
            case "APPODEAL":
                mediationNetwork = MediationNetwork.APPODEAL;
                break;
            case "ADMOST":
                mediationNetwork = MediationNetwork.ADMOST;
                break;
            case "TOPON":
                mediationNetwork = MediationNetwork.TOPON;
                break;
            case "TRADPLUS":
                mediationNetwork = MediationNetwork.TRADPLUS;
                break;
            case "YANDEX":
                mediationNetwork = MediationNetwork.YANDEX;
                break;
            case "CHARTBOOST":
                mediationNetwork = MediationNetwork.CHARTBOOST;
                break;
            case "UNITY":
                mediationNetwork = MediationNetwork.UNITY;
                break;
            case "TOPON_PTE":
                mediationNetwork = MediationNetwork.TOPON_PTE;
                break;
            case "DIRECT_MONETIZATION_NETWORK":
                mediationNetwork = MediationNetwork.DIRECT_MONETIZATION_NETWORK;
                break;
            case "CUSTOM_MEDIATION":
                mediationNetwork = MediationNetwork.CUSTOM_MEDIATION;
                break;
            default:
                return;
        }

        // remove hands over these values and clears them from adMap before the leftovers are
        // copied.
        AFAdRevenueData adRevenueData = new AFAdRevenueData(adMap.remove("monetizationNetwork"),
                mediationNetwork, adMap.remove("currencyIso4217Code"), revenue);

        Map<String, Object> extraParams = new HashMap<>();
        // For example, a map with one extra placement key logs placement as the only extra
        // parameter. With no leftovers, an empty map is sent.
        if (!adMap.isEmpty()) {
            extraParams.putAll(adMap);
        }
        AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, extraParams);
    }

    /**
     * Dispatches a host call by comparing name against each ZLFunctionName entry in turn. Most
     * branches return the empty string; the id query returns the id and the availability query
     * returns true. An unknown name throws. Asynchronous results reach customActionCallback on the
     * UI thread.
     */
    public String action(final Activity activity, String name, final HashMap<String, String> saveParams, final SDKInterface.CustomActionCallBack customActionCallback) throws Exception {
        if (ZLFunctionName.SET_APPS_FLYER_USERID.getFunctionName().equals(name)) {
            LogUtil.d(TAG, "setAppsFlyerUserId is called");
            if (saveParams != null) {
                String id = saveParams.get("appsFlyerUserId");
                if (!TextUtils.isEmpty(id)) {
                    setAppsFlyerUserId(id);
                } else {
                    LogUtil.d(TAG, "setAppsFlyerUserId params error!");
                }
            }
            return "";
        } else if (ZLFunctionName.GET_APPS_FLYER_ID.getFunctionName().equals(name)) {
            LogUtil.d(TAG, "getAppsFlyerId is called");

            // The id is both returned and sent through the callback as onGetAppsFlyerId. It is
            // empty when the SDK is unavailable.
            String appsFlyerId = getAppsFlyerId(activity);
            if (customActionCallback != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("appsFlyerId", appsFlyerId);
                customActionCallback.onAction("onGetAppsFlyerId", map);
            }
            return appsFlyerId;
        } else if (ZLFunctionName.SET_APPS_FLYER_BETWEEN_SESSION.getFunctionName().equals(name)) {
            LogUtil.d(TAG, "setAppsFlyerBetweenSession is called");
            if (saveParams != null) {
                // A missing or non-numeric seconds value falls back to 5.
                int seconds = strToInt(saveParams.get("seconds"), 5);
                setAppsFlyerBetweenSession(seconds);
            }
            return "";
        } else if (ZLFunctionName.SET_APPS_CURRENCY_CODE.getFunctionName().equals(name)) {
            LogUtil.d(TAG, "setAppsCurrencyCode is called");
            if (saveParams != null) {
                String currency = saveParams.get("currency");
                if (!TextUtils.isEmpty(currency)) {
                    setAppsCurrencyCode(currency);
                } else {
                    // An empty currency falls back to USD instead of being rejected.
                    setAppsCurrencyCode("USD");
                    LogUtil.d(TAG, "setAppsCurrencyCode params error!");
                }
            }
            return "";
        } else if (ZLFunctionName.SEND_APPS_FLYER_EVENT.getFunctionName().equals(name)) {
            LogUtil.d(TAG, "sendAppsFlyerEvent is called start");
            // The event is sent from the UI thread, and the SDK reply is posted back there before
            // reaching the callback. Callers therefore receive onSendAppsFlyerEvent on the main
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (saveParams == null) {
                        return;
                    }
                    String eventName = saveParams.get("eventName");
                    String eventValue = saveParams.get("eventValue");
                    sendAppsFlyerEvent(activity, eventName, eventValue, new AppsFlyerListener() {
                        @Override
                        public void onListener(final HashMap<String, String> map) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (customActionCallback != null) {
                                        customActionCallback.onAction("onSendAppsFlyerEvent", map);
                                    }
                                }
                            });
                        }
                    });
                }
            });
            // Logged once the runnable is handed over. When called off the UI thread, the event
            // may not have been sent yet.
            LogUtil.e(TAG, "sendAppsFlyerEvent is called end");
            return "";
        } else if (ZLFunctionName.SET_APPS_FLYER_OUT_OF_STORE.getFunctionName().equals(name)) {
            if (saveParams != null) {
                String storeName = saveParams.get("storeName");
                if (TextUtils.isEmpty(storeName)) {
                    // An empty store name falls back to a fixed default.
                    storeName = "Zalmemex";
                }
                setAppsFlyerOutOfStore(storeName);
            }
            return "";
        } else if (ZLFunctionName.GENERATE_APPS_FLYER_INVITE_LINK.getFunctionName().equals(name)) {
            // saveParams is passed on directly, so the invite link builder removes its known keys
            // from the caller's map.
            generateAppsFlyerInviteLink(activity, saveParams, new AppsFlyerListener() {
                @Override
                public void onListener(final HashMap<String, String> map) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (customActionCallback != null) {
                                customActionCallback.onAction("onGenerateAppsFlyerInviteLink", map);
                            }
                        }
                    });
                }
            });
            return "";
        } else if (ZLFunctionName.LOG_AD_REVENUE.getFunctionName().equals(name)) {
            // saveParams is passed as is, so logAdRevenue strips the required keys from the
            // caller's map.
            logAdRevenue(saveParams);
            return "";
        } else if (ZLFunctionName.ACTION_AVAILABLE.getFunctionName().equals(name)) {
            String actionName = saveParams.get("availableActionName");
            // Reports whether another action name is supported. An unsupported name throws rather
            // than returning false.
            if (ZLFunctionName.containsFunctionName(actionName)) {
                return "true";
            } else {
                throw new Exception(actionName + " is not available in AppsFlyer Module");
            }
        } else {
            throw new Exception(name + " no exist in AppsFlyer Module");
        }
    }

    /**
     * parseInt throws NumberFormatException for null as well as for non-numeric text. So "30"
     * gives 30, while null or "abc" returns the default.
     */
    private int strToInt(String seconds, int defaultValue) {
        try {
            defaultValue = Integer.parseInt(seconds);
        } catch (NumberFormatException e) {
            Log.w(TAG, "strToInt", e);
        }
        return defaultValue;
    }
}
