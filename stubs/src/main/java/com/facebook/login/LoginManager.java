package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for Facebook's LoginManager: a login signs in this device's local Facebook user (one
 * user id per run) with a fresh token, and answers the registered callback on the main thread.
 */
public class LoginManager {
	private static LoginManager instance;
	private static final String LOCAL_USER_ID = String.valueOf(100000000000000L + (long) (Math.random() * 899999999999999L));

	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final AccessToken accessToken = new AccessToken(UUID.randomUUID().toString().replace("-", ""), LOCAL_USER_ID);
		AccessToken.setCurrentAccessToken(accessToken);
		final FacebookCallback<LoginResult> loginCallback = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (loginCallback != null) {
					loginCallback.onSuccess(new LoginResult(accessToken));
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
