package com.xsolla.android.store.entity.response.payment;

/** Stand-in for Xsolla's CreateOrderResponse: the order's payment token. */
public class CreateOrderResponse {
	private final String token;

	public CreateOrderResponse(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
