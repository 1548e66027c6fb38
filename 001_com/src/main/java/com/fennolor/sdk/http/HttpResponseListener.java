package com.fennolor.sdk.http;

/**
 * Receives the reply of an HttpUtil request. HttpUtil sets url and requestParam before it delivers
 * the body to onResponse, or the name of an error string resource to onError.
 */
public abstract class HttpResponseListener {
	public String url;
	public String requestParam;

	public abstract void onResponse(String response);

	public abstract void onError(String error);
}
