package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for an Adjust event: its token, revenue and callback parameters. */
public class AdjustEvent {
	public final String eventToken;
	public final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
	public Double revenue;
	public String currency;

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	/**
	 * Stores any key and value, without the checks Adjust applies.
	 */
	public void addCallbackParameter(String key, String value) {
		callbackParameters.put(key, value);
	}
}
