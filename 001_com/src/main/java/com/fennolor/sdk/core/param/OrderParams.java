package com.fennolor.sdk.core.param;

/**
 * The game's order: what it sells, to whom, and where the server is told of the payment.
 */
public class OrderParams {
	private String productId;
	private String billId;
	private String orderId;
	private String orderNum;
	private int price;
	private int serverId;
	private String roleId;
	private String ext;
	private String oldProductId;
	private String oldPurchaseToken;

	public OrderParams(String productId, String orderNum, int price, int serverId, String roleId, String ext) {
		this.productId = productId;
		this.orderNum = orderNum;
		this.price = price;
		this.serverId = serverId;
		this.roleId = roleId;
		this.ext = ext;
	}

	public String getProductId() {
		return productId;
	}

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public int getPrice() {
		return price;
	}

	public int getServerId() {
		return serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getExt() {
		return ext;
	}

	public String getOldProductId() {
		return oldProductId;
	}

	public String getOldPurchaseToken() {
		return oldPurchaseToken;
	}

	/**
	 * A subscription that replaces an old one names the old product and its purchase token.
	 */
	public void setOldPurchase(String oldProductId, String oldPurchaseToken) {
		this.oldProductId = oldProductId;
		this.oldPurchaseToken = oldPurchaseToken;
	}
}
