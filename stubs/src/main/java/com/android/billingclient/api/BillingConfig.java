package com.android.billingclient.api;

/** Stand-in for Google Play Billing's BillingConfig: the country of the Play account. */
public class BillingConfig {
	private final String countryCode;

	BillingConfig(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryCode() {
		return countryCode;
	}
}
