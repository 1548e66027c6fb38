package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for AppsFlyer's SDK: records what it is given, makes the install id locally and sends
 * nothing anywhere.
 */
public class AppsFlyerLib {
	/** One logged in-app event as it was given. */
	public static class Event {
		public final String name;
		public final Map<String, Object> values;

		Event(String name, Map<String, Object> values) {
			this.name = name;
			this.values = values;
		}
	}

	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	private String devKey;
	private boolean started;
	private boolean debugLog;
	private DeepLinkListener deepLinkListener;
	private AppsFlyerConversionListener conversionListener;
	private String customerUserId;
	private int minTimeBetweenSessions;
	private String currencyCode;
	private String outOfStore;
	private String appInviteOneLink;
	private String uninstallToken;
	private final List<Event> events = new ArrayList<Event>();
	private final List<AFAdRevenueData> adRevenues = new ArrayList<AFAdRevenueData>();

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public String getSdkVersion() {
		return "6.15.0";
	}

	public void subscribeForDeepLink(DeepLinkListener listener) {
		deepLinkListener = listener;
	}

	public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
		this.devKey = devKey;
		conversionListener = listener;
		return this;
	}

	public void start(Context context) {
		started = devKey != null && devKey.length() > 0;
	}

	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}



	public void setCustomerUserId(String customerUserId) {
		this.customerUserId = customerUserId;
	}


	/**
	 * The install id, made on the first call ("time-random") and kept in the app's preferences.
	 */
	public String getAppsFlyerUID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
		String uid = preferences.getString("uid", null);
		if (uid == null) {
			uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
			preferences.edit().putString("uid", uid).apply();
		}
		return uid;
	}

	public void setMinTimeBetweenSessions(int seconds) {
		minTimeBetweenSessions = seconds;
	}


	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}


	/**
	 * Keeps the event; without a started SDK it answers an error instead.
	 */
	public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
		if (!started) {
			if (listener != null) {
				listener.onError(1, "AppsFlyer is not started");
			}
			return;
		}
		events.add(new Event(eventName, new HashMap<String, Object>(eventValues)));
		if (listener != null) {
			listener.onSuccess();
		}
	}

	public List<Event> getLoggedEvents() {
		return events;
	}

	public void setOutOfStore(String storeName) {
		outOfStore = storeName;
	}


	public void setAppInviteOneLink(String oneLinkId) {
		appInviteOneLink = oneLinkId;
	}

	public String getAppInviteOneLink() {
		return appInviteOneLink;
	}

	public void updateServerUninstallToken(Context context, String token) {
		uninstallToken = token;
	}


	public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
		adRevenues.add(adRevenueData);
	}

	public List<AFAdRevenueData> getAdRevenues() {
		return adRevenues;
	}
}
