package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Sign-In's client: the sign-in intent carries the request, and whatever
 * answers it hands the intent back as the activity result.
 */
public class GoogleSignInClient {
	static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.SERVER_CLIENT_ID";

	private final Context context;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Context context, GoogleSignInOptions options) {
		this.context = context;
		this.options = options;
	}

	public Intent getSignInIntent() {
		Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId == null ? "" : options.serverClientId);
		return intent;
	}

	/** Nothing of a sign-in is kept here, so there is nothing to forget. */
	public void signOut() {
	}
}
