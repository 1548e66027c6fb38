package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's BillingFlowParams: what a purchase flow is started with. */
public class BillingFlowParams {
	List<ProductDetailsParams> productDetailsParamsList;
	String obfuscatedAccountId;
	String obfuscatedProfileId;
	boolean isOfferPersonalized;
	SubscriptionUpdateParams subscriptionUpdateParams;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			params.productDetailsParamsList = list;
			return this;
		}

		public Builder setObfuscatedAccountId(String id) {
			params.obfuscatedAccountId = id;
			return this;
		}

		public Builder setObfuscatedProfileId(String id) {
			params.obfuscatedProfileId = id;
			return this;
		}

		public Builder setIsOfferPersonalized(boolean isOfferPersonalized) {
			params.isOfferPersonalized = isOfferPersonalized;
			return this;
		}

		public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
			params.subscriptionUpdateParams = subscriptionUpdateParams;
			return this;
		}

		/**
		 * Returns the same object each time and checks nothing; Play Billing's build makes a new
		 * object and throws IllegalArgumentException when no product details are given.
		 */
		public BillingFlowParams build() {
			return params;
		}
	}

	public static class ProductDetailsParams {
		final ProductDetails productDetails;
		final String offerToken;

		private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
			this.productDetails = productDetails;
			this.offerToken = offerToken;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private ProductDetails productDetails;
			private String offerToken;

			public Builder setProductDetails(ProductDetails productDetails) {
				this.productDetails = productDetails;
				return this;
			}

			public Builder setOfferToken(String offerToken) {
				this.offerToken = offerToken;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(productDetails, offerToken);
			}
		}
	}

	public static class SubscriptionUpdateParams {
		final String oldPurchaseToken;

		private SubscriptionUpdateParams(String oldPurchaseToken) {
			this.oldPurchaseToken = oldPurchaseToken;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private String oldPurchaseToken;

			public Builder setOldPurchaseToken(String oldPurchaseToken) {
				this.oldPurchaseToken = oldPurchaseToken;
				return this;
			}

			/**
			 * Accepts a missing old token, which Play Billing's build rejects with
			 * IllegalArgumentException.
			 */
			public SubscriptionUpdateParams build() {
				return new SubscriptionUpdateParams(oldPurchaseToken);
			}
		}
	}
}
