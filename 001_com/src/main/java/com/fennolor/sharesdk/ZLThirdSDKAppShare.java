package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Map;

/**
 * A platform that shares through its app (LINE, Twitter, VK): text (description) and/or a picture
 * (imagePath, else imageUrl) or a video (videoPath), as the share type needs. A missing field or a
 * missing app answers SHARE_FAIL; the app's share screen opening answers SHARE_SUCCESS.
 */
public abstract class ZLThirdSDKAppShare extends ZLThirdSDKBase {
    private final String packageName;

    protected ZLThirdSDKAppShare(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void init(Activity activity, String webClientId, String queryItem, ZLThirdSDKInitCallBack callback) {
        super.init(activity, webClientId, queryItem, callback);
        callback.onSuccess(packageName + " share init success");
    }

    @Override
    public void share(Activity activity, Map<String, String> params, int shareType, ZLThirdSDKShareCallback callback) {
        String text = params.get("description");
        String media = shareType == SHARE_VIDEO ? params.get("videoPath")
                : TextUtils.isEmpty(params.get("imagePath")) ? params.get("imageUrl") : params.get("imagePath");
        boolean needText = shareType == SHARE_TEXT || shareType == SHARE_IMAGE_TEXT;
        boolean needMedia = shareType == SHARE_IMAGE || shareType == SHARE_VIDEO || shareType == SHARE_IMAGE_TEXT;
        if ((!needText && !needMedia) || (needText && TextUtils.isEmpty(text)) || (needMedia && TextUtils.isEmpty(media))) {
            callback.onShareResult(SHARE_FAIL, "share params error");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType(!needMedia ? "text/plain" : shareType == SHARE_VIDEO ? "video/*" : "image/*");
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (needMedia) {
            intent.putExtra(Intent.EXTRA_STREAM, toUri(media));
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            int id = activity.getResources().getIdentifier("error_share_third_platform_not_installed", "string", activity.getPackageName());
            callback.onShareResult(SHARE_FAIL, activity.getString(id));
            return;
        }
        activity.startActivity(intent);
        callback.onShareResult(SHARE_SUCCESS, "share success");
    }

    /**
     * The version of the app a platform shares through, or "" when it is not installed or before
     * any platform is initialised.
     */
    protected static String getAppVersion(String packageName) {
        if (sAppContext == null) {
            return "";
        }
        try {
            return sAppContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
