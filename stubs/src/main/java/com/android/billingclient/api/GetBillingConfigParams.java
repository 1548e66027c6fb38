package com.android.billingclient.api;

/** Stand-in for Google Play Billing's GetBillingConfigParams (no settings). */
public class GetBillingConfigParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public GetBillingConfigParams build() {
			return new GetBillingConfigParams();
		}
	}
}
