/*
 * Handles Google sign-in. init builds a GoogleSignInClient that requests an ID token for the given
 * web client id. login keeps the caller's callback and starts the sign-in activity.
 * onActivityResult matches the request code and turns the returned task into success or failure.
 * Logout signs out without waiting for the result.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import com.fennolor.sdk.util.AccountType;

/**
 * Google Sign-In (1005): the sign-in screen's result comes back through onActivityResult, which
 * the activity that started it hands on to ZLThirdParty.
 */
public class ZLThirdSDKGoogle extends ZLThirdSDKBase {
    /**
     * Request code that marks the sign-in activity's result when it comes back to
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * The pending login's callback. A second login before the result arrives replaces it, so only
     * the latest caller is answered.
     */
    private ZLThirdSDKLoginCallback mLoginCallback;

    public static String getVersion() {
        return getVersionString("google_signin_sdk_version");
    }

    @Override
    public void init(Activity activity, String webClientId, String queryItem, ZLThirdSDKInitCallBack callback) {
        super.init(activity, webClientId, queryItem, callback);
        // webClientId is the server client id. Without it, getIdToken on the result would not give
        // a usable token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        callback.onSuccess("google init success");
    }

    @Override
    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
        mLoginCallback = callback;
        // Needs init first, since mGoogleSignInClient is set only there.
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
        // The sign-out task is not awaited, so success is reported before sign-out completes.
        mGoogleSignInClient.signOut();
        callback.onSuccess("logout success");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no login pending, are ignored.
        if (requestCode != RC_SIGN_IN || mLoginCallback == null) {
            return;
        }
        ZLThirdSDKLoginCallback callback = mLoginCallback;
        // The callback is cleared before it is answered, so a repeated result cannot answer the
        // same login twice.
        mLoginCallback = null;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            // The ID token and the Google account id go to the caller. Nickname and email are
            // always empty.
            callback.onSuccess(account.getIdToken(), account.getId(), "", "");
        } else {
            callback.onFailed("google sign in failed: " + task.getException());
        }
    }

    @Override
    public int getType() {
        return AccountType.GOOGLE;
    }
}
