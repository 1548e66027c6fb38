package com.huawei.hms.iap.entity;

/** Stand-in for Huawei's PurchaseResultInfo: the purchase screen's return code. */
public class PurchaseResultInfo {
	private final int returnCode;

	public PurchaseResultInfo(int returnCode) {
		this.returnCode = returnCode;
	}

	public int getReturnCode() {
		return returnCode;
	}
}
