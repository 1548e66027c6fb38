package com.google.firebase;

import android.content.Context;

/** Stand-in for Firebase's app: holds the application context it was started with. */
public class FirebaseApp {
	private static FirebaseApp instance;
	private final Context applicationContext;

	private FirebaseApp(Context context) {
		applicationContext = context.getApplicationContext();
	}

	/**
	 * Never gives null here; Firebase's own gives null when the app's resources hold no options.
	 */
	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp(context);
		}
		return instance;
	}

	public static synchronized FirebaseApp getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized");
		}
		return instance;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
