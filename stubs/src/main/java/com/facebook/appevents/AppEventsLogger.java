package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.TreeSet;

/** Stand-in for Facebook's AppEventsLogger: records each event it is given, sends nothing. */
public class AppEventsLogger {
	private static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

	public static AppEventsLogger newLogger(Context context) {
		if (!FacebookSdk.isInitialized()) {
			throw new IllegalStateException("The SDK has not been initialized");
		}
		return new AppEventsLogger();
	}

	/**
	 * Each event as "name valueToSum {params}", in the order logged.
	 */
	public static List<String> getLoggedEvents() {
		return loggedEvents;
	}

	public void logEvent(String eventName) {
		record(eventName, null, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		record(eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum) {
		record(eventName, valueToSum, null);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		record(eventName, valueToSum, parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		logPurchase(purchaseAmount, currency, new Bundle());
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
		record(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), params);
	}

	private static void record(String eventName, Double valueToSum, Bundle parameters) {
		StringBuilder params = new StringBuilder("{");
		if (parameters != null) {
			for (String key : new TreeSet<String>(parameters.keySet())) {
				params.append(params.length() > 1 ? ", " : "").append(key).append('=').append(parameters.get(key));
			}
		}
		loggedEvents.add(eventName + (valueToSum == null ? "" : " " + valueToSum) + " " + params.append('}'));
	}
}
