package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for Google Sign-In: a sign-in intent handed back signs in this device's local Google
 * user (one id per run) with an id token made for the requested server client id; no intent
 * (the sign-in screen was left) fails.
 */
public class GoogleSignIn {
	private static final String LOCAL_USER_ID = String.valueOf(100000000000000000L + (long) (Math.random() * 899999999999999999L));

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient(context, options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || !data.hasExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID)) {
			return Task.forException(new Exception("12501: sign in cancelled"));
		}
		String idToken = data.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID) + "." + LOCAL_USER_ID + "." + UUID.randomUUID().toString().replace("-", "");
		return Task.forResult(new GoogleSignInAccount(LOCAL_USER_ID, idToken));
	}
}
