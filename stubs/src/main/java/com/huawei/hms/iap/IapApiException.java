package com.huawei.hms.iap;

/** Stand-in for Huawei's IapApiException: a failure with its status code. */
public class IapApiException extends Exception {
	private final int statusCode;

	public IapApiException(int statusCode) {
		super("iap status " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
