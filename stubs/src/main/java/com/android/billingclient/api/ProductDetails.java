package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Stand-in for Google Play Billing's ProductDetails: a product with one price (one offer for a subscription). */
public class ProductDetails {
	private final String productId;
	private final String productType;
	private final OneTimePurchaseOfferDetails oneTimeOffer;
	private final List<SubscriptionOfferDetails> subscriptionOffers;

	ProductDetails(String productId, String productType, String formattedPrice, String currencyCode) {
		this.productId = productId;
		this.productType = productType;
		if (BillingClient.ProductType.SUBS.equals(productType)) {
			oneTimeOffer = null;
			// Each subscription gets one offer with a new random token and a single pricing phase,
			// where Play lists the offers and phases set up for the product.
			subscriptionOffers = Collections.singletonList(new SubscriptionOfferDetails(UUID.randomUUID().toString(),
					new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrice, currencyCode)))));
		} else {
			oneTimeOffer = new OneTimePurchaseOfferDetails(formattedPrice, currencyCode);
			subscriptionOffers = null;
		}
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return oneTimeOffer;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return subscriptionOffers;
	}

	public static class OneTimePurchaseOfferDetails {
		private final String formattedPrice;
		private final String priceCurrencyCode;

		OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode) {
			this.formattedPrice = formattedPrice;
			this.priceCurrencyCode = priceCurrencyCode;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}

		public String getPriceCurrencyCode() {
			return priceCurrencyCode;
		}
	}

	public static class SubscriptionOfferDetails {
		private final String offerToken;
		private final PricingPhases pricingPhases;

		SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
			this.offerToken = offerToken;
			this.pricingPhases = pricingPhases;
		}

		public String getOfferToken() {
			return offerToken;
		}

		public PricingPhases getPricingPhases() {
			return pricingPhases;
		}
	}

	public static class PricingPhases {
		private final List<PricingPhase> pricingPhaseList;

		PricingPhases(List<PricingPhase> pricingPhaseList) {
			this.pricingPhaseList = pricingPhaseList;
		}

		public List<PricingPhase> getPricingPhaseList() {
			return pricingPhaseList;
		}
	}

	/**
	 * Here a subclass of the one-time offer, with only a price and currency; Play Billing's
	 * PricingPhase is its own class and also gives billing period and recurrence.
	 */
	public static class PricingPhase extends OneTimePurchaseOfferDetails {
		PricingPhase(String formattedPrice, String priceCurrencyCode) {
			super(formattedPrice, priceCurrencyCode);
		}
	}
}
