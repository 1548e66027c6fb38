/*
 * Routes login, logout, share and custom actions to one ZLThirdSDKBase per AccountType id, through
 * a single shared instance. Every call goes through getInittedPlatform, which gets or builds the
 * cached platform and calls init whenever isInitted reports false. For login, share and custom
 * actions, an unknown id is answered with a failure through that call's own callback; init and
 * logout pass over it. onActivityResult reaches only platforms already built, so a platform must
 * be requested before its result comes back.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennolor.sdk.util.AccountType;

import java.util.HashMap;
import java.util.Map;

/**
 * The third-party platforms by id: 1004 Facebook, 1005 Google, 1006 VK, 1012 LINE, 1014 Twitter,
 * 1018 Google Play Games. A platform is created and initialised the first time it is used.
 */
public class ZLThirdParty {
    private static ZLThirdParty instance;
    /**
     * Entries are added by getPlatform and never removed, so each id keeps one platform for the
     * life of the instance.
     */
    private final Map<Integer, ZLThirdSDKBase> platforms = new HashMap<Integer, ZLThirdSDKBase>();

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ZLThirdParty getInstance() {
        if (instance == null) {
            instance = new ZLThirdParty();
        }
        return instance;
    }

    /**
     * Static and needs no created platform; of the shown cases only Google Play Games reads the
     * context, and an unknown id gives "".
     */
    public static String getVersion(Context context, int platformId) {
        switch (platformId) {
            case AccountType.FACEBOOK:
                return ZLThirdSDKFacebook.getVersion();
            case AccountType.GOOGLE:
                return ZLThirdSDKGoogle.getVersion();
            case AccountType.VK:
                return ZLThirdSDKVK.getVersion();
            case AccountType.LINE:
                return ZLThirdSDKLine.getVersion();
            case AccountType.TWITTER:
                return ZLThirdSDKTwitter.getVersion();
            case AccountType.GOOGLE_GAME:
                return ZLThirdSDKGoogleGame.getVersion(context);
            default:
                return "";
        }
    }

    /**
     * The platform of that id, created (not initialised) on first use; null for an unknown id.
     */
    private ZLThirdSDKBase getPlatform(int platformId) {
        ZLThirdSDKBase platform = platforms.get(platformId);
        if (platform == null) {
            switch (platformId) {
                case AccountType.FACEBOOK: platform = new ZLThirdSDKFacebook(); break;
                case AccountType.GOOGLE: platform = new ZLThirdSDKGoogle(); break;
                case AccountType.VK: platform = new ZLThirdSDKVK(); break;
                case AccountType.LINE: platform = new ZLThirdSDKLine(); break;
                case AccountType.TWITTER: platform = new ZLThirdSDKTwitter(); break;
                case AccountType.GOOGLE_GAME: platform = new ZLThirdSDKGoogleGame(); break;
                default:
                    // Nothing is cached for an unknown id, so each later request for it logs
                    // again.
                    ZLThirdLogUtil.logI("unknown third platform " + platformId);
                    return null;
            }
            platforms.put(platformId, platform);
        }
        return platform;
    }

    /**
     * The platform of that id, initialised with the app's web client id (string
     * default_web_client_id) if it is not yet; null for an unknown id.
     */
    private ZLThirdSDKBase getInittedPlatform(Activity activity, int platformId, ZLThirdSDKInitCallBack callback) {
        ZLThirdSDKBase platform = getPlatform(platformId);
        if (platform != null && !platform.isInitted()) {
            // getIdentifier returns 0 when the app has no such string, and then "" is passed as
            // the client id.
            int id = activity.getResources().getIdentifier("default_web_client_id", "string", activity.getPackageName());
            platform.init(activity, id == 0 ? "" : activity.getString(id), "", callback);
        }
        return platform;
    }

    private ZLThirdSDKBase getInittedPlatform(Activity activity, int platformId) {
        // This default callback only writes the init message to the debug log.
        return getInittedPlatform(activity, platformId, new ZLThirdSDKInitCallBack() {
            @Override
            public void onSuccess(String msg) {
                ZLThirdLogUtil.logD(msg);
            }
        });
    }

    /**
     * The caller's callback reaches init only when the platform is not yet initialised; otherwise
     * it is not called here.
     */
    public void init(Activity activity, int platformId, ZLThirdSDKInitCallBack callback) {
        getInittedPlatform(activity, platformId, callback);
    }

    public void login(Activity activity, int platformId, ZLThirdSDKLoginCallback callback) {
        ZLThirdSDKBase platform = getInittedPlatform(activity, platformId);
        if (platform == null) {
            // An unknown id fails through the callback rather than being ignored.
            callback.onFailed("unknown third platform " + platformId);
            return;
        }
        platform.login(activity, callback);
    }

    public void logout(Activity activity, int platformId, ZLThirdSDKLogoutCallback callback) {
        ZLThirdSDKBase platform = getInittedPlatform(activity, platformId);
        // An unknown id does nothing, and the callback is never called.
        if (platform != null) {
            platform.logout(activity, callback);
        }
    }

    public void share(Activity activity, int platformId, Map<String, String> params, int shareType, ZLThirdSDKShareCallback callback) {
        ZLThirdSDKBase platform = getInittedPlatform(activity, platformId);
        if (platform == null) {
            callback.onShareResult(ZLThirdSDKBase.SHARE_FAIL, "unknown third platform " + platformId);
            return;
        }
        platform.share(activity, params, shareType, callback);
    }

    public void customAction(Activity activity, int platformId, String action, HashMap<String, String> params, ZLThirdSDKCustomActionCallback callback) {
        ZLThirdLogUtil.logD("customAction platform " + platformId + " action " + action);
        ZLThirdSDKBase platform = getInittedPlatform(activity, platformId);
        if (platform == null) {
            HashMap<String, String> info = new HashMap<String, String>();
            // A state of "-1" marks the failure for an unknown id.
            info.put("state", "-1");
            info.put("msg", "unknown third platform " + platformId);
            callback.onCustomActionCallback(info);
            return;
        }
        platform.customAction(activity, action, params, callback);
    }

    /**
     * Hands an activity result on to every platform created.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Platforms that were never requested are not in the map and miss the result.
        for (ZLThirdSDKBase platform : platforms.values()) {
            platform.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
