package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A third-party platform (login, share, its own actions), created and initialised by
 * ZLThirdParty under its platform id (getType). What a platform does not support answers a
 * failure.
 */
public abstract class ZLThirdSDKBase {
    public static final int SHARE_LINK = 3000;
    public static final int SHARE_IMAGE = 3002;
    public static final int SHARE_VIDEO = 3004;
    public static final int SHARE_TEXT = 3005;
    public static final int SHARE_IMAGE_TEXT = 3008;

    public static final int SHARE_SUCCESS = 0;
    public static final int SHARE_CANCEL = 1;
    public static final int SHARE_FAIL = -1;

    /** The application, kept by the first init, for the version lookups. */
    protected static Context sAppContext;

    private boolean isInit = false;

    /**
     * Platforms call this first, then answer the callback themselves.
     */
    public void init(Activity activity, String webClientId, String queryItem, ZLThirdSDKInitCallBack callback) {
        sAppContext = activity.getApplicationContext();
        isInit = true;
        ZLThirdLogUtil.logD("third platform " + getType() + " init");
    }

    public boolean isInitted() {
        return isInit;
    }

    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
        callback.onFailed("login is not supported by platform " + getType());
    }

    public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
        callback.onSuccess("logout success");
    }

    public void share(Activity activity, Map<String, String> params, int shareType, ZLThirdSDKShareCallback callback) {
        callback.onShareResult(SHARE_FAIL, "share is not supported by platform " + getType());
    }

    public void customAction(Activity activity, String action, HashMap<String, String> params, ZLThirdSDKCustomActionCallback callback) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("state", "-1");
        info.put("msg", "unknown action " + action + " of platform " + getType());
        callback.onCustomActionCallback(info);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public abstract int getType();

    /**
     * A path with a scheme is taken as a URI, else as a local file.
     */
    protected static Uri toUri(String path) {
        Uri uri = Uri.parse(path);
        return uri.getScheme() == null ? Uri.fromFile(new File(path)) : uri;
    }

    /**
     * The value of a version string resource, or "" before any platform is initialised.
     */
    protected static String getVersionString(String name) {
        if (sAppContext == null) {
            return "";
        }
        int id = sAppContext.getResources().getIdentifier(name, "string", sAppContext.getPackageName());
        return id == 0 ? "" : sAppContext.getString(id);
    }
}
