package com.xsolla.android.store.entity.request.payment;

/** Stand-in for Xsolla's PaymentProjectSettings: only the return URL is read here. */
public class PaymentProjectSettings {
	private final String returnUrl;

	public PaymentProjectSettings(Object ui, String currency, String returnUrl, Object redirectPolicy) {
		this.returnUrl = returnUrl;
	}
}
