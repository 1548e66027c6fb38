package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for Google Play Billing's Purchase: one bought product with ids made locally. */
public class Purchase {
	private final String productId;
	private final String orderId;
	private final String purchaseToken;
	private final AccountIdentifiers accountIdentifiers;
	String productType;
	boolean acknowledged;

	Purchase(String productId, String orderId, String purchaseToken, AccountIdentifiers accountIdentifiers) {
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseToken = purchaseToken;
		this.accountIdentifiers = accountIdentifiers;
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public AccountIdentifiers getAccountIdentifiers() {
		return accountIdentifiers;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public @interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	@Override
	public String toString() {
		return "{productId=" + productId + ",orderId=" + orderId + ",purchaseToken=" + purchaseToken + "}";
	}
}
