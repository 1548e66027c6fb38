package com.xsolla.android.payments.data;

/** Stand-in for Xsolla's AccessToken: the payment token of an order. */
public class AccessToken {
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
