/*
 * Connects the Facebook SDK to the shared platform calls. init creates one CallbackManager, and
 * login and share register their result callbacks on it. onActivityResult forwards each returning
 * activity result to that manager, and that is what makes those callbacks fire, so init must run
 * before login or share. A custom action fetches the current user's Graph fields. Any other action
 * name gets the base class's failure map.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import com.fennolor.sdk.util.AccountType;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Facebook (1004): login, share of a link (targetUrl), an image (imageUrl) or a video (videoPath),
 * and the custom action "requestFacebookUserInfo", which answers the logged-in user's Graph fields.
 */
public class ZLThirdSDKFacebook extends ZLThirdSDKBase {
    /**
     * Created in init and shared by the login and share callbacks. It stays null until init runs,
     * so onActivityResult checks it first.
     */
    private CallbackManager callbackManager;

    /**
     * Reads the facebook_sdk_version string resource through the base lookup. It answers "" before
     * any platform is initialised or when the resource is absent.
     */
    public static String getVersion() {
        return getVersionString("facebook_sdk_version");
    }

    @Override
    public void init(Activity activity, String webClientId, String queryItem, ZLThirdSDKInitCallBack callback) {
        super.init(activity, webClientId, queryItem, callback);
        // The SDK is initialised with the application context, after the base call has stored that
        // context for the version lookups.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        callback.onSuccess("facebook init success");
    }

    @Override
    public void login(Activity activity, final ZLThirdSDKLoginCallback callback) {
        // A callback is registered on the shared LoginManager each time login is called. It is
        // answered only once the login activity's result reaches callbackManager through
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // Only the access token and the user id are passed on. Nickname and email are
                // always empty here.
                callback.onSuccess(accessToken.getToken(), accessToken.getUserId(), "", "");
            }

            @Override
            public void onCancel() {
                callback.onFailed("facebook login cancel");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailed("facebook login error: " + error.getMessage());
            }
        });
        // Only the public_profile read permission is requested.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    @Override
    public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
        // The SDK logout is synchronous here, so success is reported straight away.
        LoginManager.getInstance().logOut();
        callback.onSuccess("logout success");
    }

    @Override
    public void share(Activity activity, Map<String, String> params, int shareType, final ZLThirdSDKShareCallback callback) {
        // Content stays null unless the share type matches one of three supported cases and its
        // key is non-empty. For example, SHARE_TEXT, SHARE_IMAGE_TEXT, or SHARE_LINK without
        // targetUrl all end in the params error below.
        ShareContent content = null;
        if (shareType == SHARE_LINK && !TextUtils.isEmpty(params.get("targetUrl"))) {
            // The link is parsed as given, with no toUri step, so a string without a scheme stays
            // a relative URI.
            content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(params.get("targetUrl"))).build();
        } else if (shareType == SHARE_IMAGE && !TextUtils.isEmpty(params.get("imageUrl"))) {
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(toUri(params.get("imageUrl"))).build();
            content = new SharePhotoContent.Builder().addPhoto(photo).build();
        } else if (shareType == SHARE_VIDEO && !TextUtils.isEmpty(params.get("videoPath"))) {
            ShareVideo video = new ShareVideo.Builder().setLocalUrl(toUri(params.get("videoPath"))).build();
            content = new ShareVideoContent.Builder().setVideo(video).build();
        }
        if (content == null) {
            callback.onShareResult(SHARE_FAIL, "facebook share params error");
            return;
        }
        // A new dialog is made for each share. Its callback is also tied to callbackManager and
        // needs onActivityResult to report the outcome.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onShareResult(SHARE_SUCCESS, "share success");
            }

            @Override
            public void onCancel() {
                callback.onShareResult(SHARE_CANCEL, "share cancel");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onShareResult(SHARE_FAIL, "share error: " + error.getMessage());
            }
        });
        shareDialog.show(content);
    }

    @Override
    public void customAction(Activity activity, String action, HashMap<String, String> params, final ZLThirdSDKCustomActionCallback callback) {
        // Any action name other than this one gets the base answer, a map with state "-1" and an
        // unknown-action message.
        if (!"requestFacebookUserInfo".equals(action)) {
            super.customAction(activity, action, params, callback);
            return;
        }
        // The request uses whatever token is current. With no login, the callback gets a null
        // object and reports the failure map.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                HashMap<String, String> info = new HashMap<String, String>();
                if (object == null) {
                    info.put("state", "-1");
                    info.put("msg", "request facebook user info failed");
                } else {
                    // On success, each top-level field is copied as a string through optString.
                    // The map then has no "state" key, for example {id, name, email} when all
                    // three are returned.
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        info.put(key, object.optString(key));
                    }
                }
                callback.onCustomActionCallback(info);
            }
        });
        Bundle parameters = new Bundle();
        // Only these three fields are asked for. A field the user has not shared is simply missing
        // from the map.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getType() {
        // The platform id under which ZLThirdParty registers this class.
        return AccountType.FACEBOOK;
    }
}
