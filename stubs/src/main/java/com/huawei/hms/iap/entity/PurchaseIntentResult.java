package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/** Stand-in for Huawei's PurchaseIntentResult: the status that opens the purchase screen. */
public class PurchaseIntentResult {
	private final Status status;

	public PurchaseIntentResult(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}
}
