package com.huawei.hms.iap.entity;

/** Stand-in for Huawei's PurchaseIntentReq: the product, price type and payload of a purchase. */
public class PurchaseIntentReq {
	private String productId;
	private int priceType;
	private String developerPayload;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public String getProductId() {
		return productId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
