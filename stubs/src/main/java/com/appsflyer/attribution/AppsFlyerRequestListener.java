package com.appsflyer.attribution;

/** Stand-in for AppsFlyer's request result listener. */
public interface AppsFlyerRequestListener {
	void onSuccess();

	void onError(int code, String message);
}
