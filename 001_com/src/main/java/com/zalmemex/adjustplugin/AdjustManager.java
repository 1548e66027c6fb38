/*
 * Starts the Adjust SDK once, from manifest meta-data, the first time getInstance runs, and ties
 * Adjust sessions to the resume and pause of every activity. Once started, it sends events,
 * switches offline and enabled modes, forgets the user and reads ids. When the app token is
 * missing, isSupportAdjust stays false, and the guarded methods do nothing or return null.
 * getVersion, getGoogleAdId, onPause and onResume call Adjust without that guard.
 */
package com.zalmemex.adjustplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.zalmemex.adjustplugin.listeners.AdjustListener;
import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Map;

/**
 * AdjustManager 单例管理类. Adjust is started from the manifest meta-data adjustToken (app token),
 * adjustModel (environment: "production", otherwise sandbox) and adjustSecretInfo (app secret as
 * "secretId,info1,info2,info3,info4", optional).
 */
public class AdjustManager {

    private static final String TAG = "AdjustManager";

    /**
     * volatile, so the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile AdjustManager single = null;

    /**
     * Read only by the constructor, so a change made after the first getInstance has no effect.
     */
    private static boolean isDebug;

    // Adjust SDK 是否已启动
    private boolean isSupportAdjust;

    private AdjustManager(Application application) {
        Bundle metaData = getMetaData(application);
        // With no meta-data, getMetaData returns an empty Bundle, so this is null rather than a
        // crash.
        String appToken = metaData.getString("adjustToken");
        if (TextUtils.isEmpty(appToken)) {
            ZLLog.getInstance().e(TAG, "adjustToken is empty");
            return;
        }
        // Only the exact string "production" selects production. Absent, "sandbox" or "Production"
        // all select sandbox.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION.equals(metaData.getString("adjustModel"))
                ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        if (isDebug) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        String secretInfo = metaData.getString("adjustSecretInfo");
        if (!TextUtils.isEmpty(secretInfo)) {
            try {
                // "1, 2,3,4,5" splits into five parts, and each is trimmed before parsing. With
                // fewer parts, or parts that are not numbers, a runtime exception is thrown and
                // logged, and Adjust starts without an app secret.
                String[] secret = secretInfo.split(",");
                config.setAppSecret(Long.parseLong(secret[0].trim()), Long.parseLong(secret[1].trim()),
                        Long.parseLong(secret[2].trim()), Long.parseLong(secret[3].trim()), Long.parseLong(secret[4].trim()));
            } catch (RuntimeException e) {
                ZLLog.getInstance().e(TAG, e);
            }
        }
        Adjust.onCreate(config);
        // Sessions follow the activities' resume and pause.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Set only after Adjust.onCreate and the lifecycle registration have both run.
        isSupportAdjust = true;
        ZLLog.getInstance().d(TAG + " - Adjust started, environment : " + environment);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                return applicationInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaData", e);
        }
        // The empty Bundle lets callers read keys without a null check.
        return new Bundle();
    }

    /**
     * Only the first call's Application is used; it starts Adjust.
     */
    public static AdjustManager getInstance(Application application) {
        if (single == null) {
            synchronized (AdjustManager.class) {
                if (single == null) {
                    single = new AdjustManager(application);
                }
            }
        }
        return single;
    }

    public static String getVersion() {
        return Adjust.getSdkVersion();
    }

    /**
     * Takes effect when Adjust starts, so it is set before getInstance.
     */
    public static void setDebug(boolean isDebugMode) {
        isDebug = isDebugMode;
    }

    /**
     * Sends the event named by eventToken. An optional revenue (with currency, default "USD") is
     * attached, and every other key becomes a callback parameter.
     */
    public void sendAdjustEvent(HashMap<String, String> params) {
        // Checked in this order: Adjust not started, null params, or a missing token each log and
        // send nothing.
        if (!isSupportAdjust || params == null || TextUtils.isEmpty(params.get("eventToken"))) {
            ZLLog.getInstance().e(TAG, "sendAdjustEvent params error : " + params);
            return;
        }
        AdjustEvent event = new AdjustEvent(params.get("eventToken"));
        // {eventToken:"abc", revenue:"1.99", level:"3"} becomes event abc with callback parameter
        // level=3 and a revenue of 1.99 USD.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getKey().equals("eventToken") && !entry.getKey().equals("revenue") && !entry.getKey().equals("currency")) {
                event.addCallbackParameter(entry.getKey(), entry.getValue());
            }
        }
        if (!TextUtils.isEmpty(params.get("revenue"))) {
            try {
                String currency = params.get("currency");
                // A revenue that is not a number is logged, and the event is still sent without
                // revenue.
                event.setRevenue(Double.parseDouble(params.get("revenue")), TextUtils.isEmpty(currency) ? "USD" : currency);
            } catch (NumberFormatException e) {
                ZLLog.getInstance().e(TAG, e);
            }
        }
        ZLLog.getInstance().d(TAG + " - sendAdjustEvent : " + params);
        Adjust.trackEvent(event);
    }

    public void setAdjustOffLine(String offLineModle) {
        if (!isSupportAdjust) {
            return;
        }
        // parseBoolean gives true only for "true" in any letter case. null and any other text give
        // false.
        Adjust.setOfflineMode(Boolean.parseBoolean(offLineModle));
    }

    public void setAdjustEnable(String adjustEnable) {
        if (!isSupportAdjust) {
            return;
        }
        Adjust.setEnabled(Boolean.parseBoolean(adjustEnable));
    }

    public void setAdjustGdprForgetMe(Activity activity) {
        if (!isSupportAdjust) {
            return;
        }
        Adjust.gdprForgetMe(activity);
    }

    /**
     * Null until Adjust knows the device's id.
     */
    public String getAdjustId() {
        if (!isSupportAdjust) {
            return null;
        }
        return Adjust.getAdid();
    }

    /**
     * Answers {googleAdId} on the main thread.
     */
    public void getGoogleAdId(Activity activity, final AdjustListener listener) {
        // Runs even when Adjust did not start. A null id is answered as "", so the listener never
        // gets null.
        Adjust.getGoogleAdId(activity, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                HashMap<String, String> result = new HashMap<>();
                result.put("googleAdId", googleAdId == null ? "" : googleAdId);
                if (listener != null) {
                    // A null listener silently drops the result.
                    listener.onListener(result);
                }
            }
        });
    }

    public void onPause() {
        // Not guarded by isSupportAdjust. The lifecycle callbacks registered in the constructor
        // also call Adjust.onPause.
        Adjust.onPause();
    }

    public void onResume() {
        Adjust.onResume();
    }
}
