package com.xsolla.android.store.entity.request.payment;

/** Stand-in for Xsolla's PaymentOptions: sandbox flag, project settings and custom parameters of an order. */
public class PaymentOptions {
	private final boolean isSandbox;
	private final PaymentProjectSettings settings;
	private final CustomParameters customParameters;

	public PaymentOptions(String currency, String locale, boolean isSandbox, PaymentProjectSettings settings, CustomParameters customParameters) {
		this.isSandbox = isSandbox;
		this.settings = settings;
		this.customParameters = customParameters;
	}

	public CustomParameters getCustomParameters() {
		return customParameters;
	}
}
