package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for Play Games Services v2 setup; it records that it was initialised. */
public class PlayGamesSdk {
	static boolean initialized;

	public static void initialize(Context context) {
		initialized = true;
	}
}
