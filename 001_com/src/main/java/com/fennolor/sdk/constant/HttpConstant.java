package com.fennolor.sdk.constant;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The app's id and key and the SDK servers: a list of server URLs with their hosts, of which one is
 * current. A connection failure moves to the next one.
 */
public class HttpConstant {
	/**
	 * When on, server hosts are resolved through HTTPDNS.
	 */
	public static boolean useDns = false;

	private static String zlAppId = "";
	private static String appKey = "";
	private static ArrayList<String> svrUrls = new ArrayList<String>();
	private static ArrayList<String> svrHosts = new ArrayList<String>();
	private static int svrIndex = 0;
	private static boolean isAndroid = true;
	private static boolean inited = false;
	private static String agreementUrl = "";

	public static void init(Hashtable<String, String> appInfo, ArrayList<String> urls, ArrayList<String> hosts) {
		zlAppId = appInfo.get("zl_appId");
		appKey = appInfo.get("app_key");
		svrUrls = new ArrayList<String>();
		for (String url : urls) {
			svrUrls.add(url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
		}
		svrHosts = hosts == null ? new ArrayList<String>() : new ArrayList<String>(hosts);
		svrIndex = 0;
		inited = true;
	}

	public static boolean isInited() {
		return inited;
	}

	public static String getZlAppId() {
		return zlAppId;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getZlSvrUrl() {
		return svrUrls.isEmpty() ? "" : svrUrls.get(svrIndex);
	}

	/**
	 * The host of the current server, or "" when none is configured.
	 */
	public static String getZlSvrHost() {
		return svrIndex < svrHosts.size() ? svrHosts.get(svrIndex) : "";
	}

	public static int getZlSvrIndex() {
		return svrIndex;
	}

	/**
	 * Moves to the next server, wrapping round after the last.
	 */
	public static void nextZlSvr() {
		if (!svrUrls.isEmpty()) {
			svrIndex = (svrIndex + 1) % svrUrls.size();
		}
	}

	public static void setIsAndroid(boolean android) {
		isAndroid = android;
	}

	public static boolean getIsAndroid() {
		return isAndroid;
	}

	public static void setAgreementUrl(String url) {
		agreementUrl = url;
	}
}
