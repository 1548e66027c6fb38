package com.appsflyer;

/** Stand-in for AppsFlyer's OneLink request: only its result listener. */
public class CreateOneLinkHttpTask {
	public interface ResponseListener {
		void onResponse(String oneLinkUrl);

		void onResponseError(String error);
	}
}
