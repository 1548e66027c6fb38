/*
 * Catalogue items, each a sku with a price given as currency and raw amount text.
 */
package com.xsolla.android.store.entity.response.items;

import java.util.List;

/** Stand-in for Xsolla's VirtualItemsResponse: the items of the catalogue with their prices. */
public class VirtualItemsResponse {
	private final List<Item> items;

	public VirtualItemsResponse(List<Item> items) {
		this.items = items;
	}

	public List<Item> getItems() {
		return items;
	}

	public static class Item {
		private final String sku;
		private final Price price;

		public Item(String sku, Price price) {
			this.sku = sku;
			this.price = price;
		}

		public String getSku() {
			return sku;
		}

		public Price getPrice() {
			return price;
		}
	}

	public static class Price {
		private final String currency;
		private final String amountRaw;

		public Price(String currency, String amountRaw) {
			this.currency = currency;
			this.amountRaw = amountRaw;
		}

		public String getCurrency() {
			return currency;
		}

		public String getAmountRaw() {
			return amountRaw;
		}
	}
}
