package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's BillingClient: unpaid (every purchase flow ends cancelled, so nothing is owned)
 * unless a test sets it paid; it knows only the products a test adds. Answers arrive on the main thread.
 */
public class BillingClient {

	public @interface BillingResponseCode {
		int SERVICE_TIMEOUT = -3;
		int FEATURE_NOT_SUPPORTED = -2;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
		int NETWORK_ERROR = 12;
	}

	public @interface ProductType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	private static boolean paid = false;
	private static final Map<String, ProductDetails> products = new HashMap<>();
	private static final List<Purchase> owned = new ArrayList<>();

	/** Test code only: purchase flows pay (true) or end cancelled (false, the default). */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** Test code only: offers a product at a price. */
	public static void addProductForTest(String productId, String productType, String formattedPrice, String currencyCode) {
		products.put(productType + ":" + productId, new ProductDetails(productId, productType, formattedPrice, currencyCode));
	}

	private final PurchasesUpdatedListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean ready = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds even with no listener and pending purchases not enabled, cases in which Play
		 * Billing's build throws IllegalArgumentException.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private static BillingResult result(int code, String msg) {
		return new BillingResult(code, msg);
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Connects at once and never reports a disconnect; a real client is ready only after setup
	 * finishes.
	 */
	public void startConnection(final BillingClientStateListener stateListener) {
		ready = true;
		handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
		final List<ProductDetails> found = new ArrayList<>();
		for (QueryProductDetailsParams.Product p : params.productList) {
			ProductDetails d = products.get(p.productType + ":" + p.productId);
			if (d != null) {
				found.add(d);
			}
		}
		handler.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
		final BillingResult flowResult;
		final List<Purchase> bought = new ArrayList<>();
		synchronized (owned) {
			if (!paid) {
				flowResult = result(BillingResponseCode.USER_CANCELED, "purchase not paid");
			} else if (findOwned(details.getProductType(), details.getProductId()) != null) {
				flowResult = result(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned");
			} else {
				Purchase p = new Purchase(details.getProductId(), "GPA." + (1000 + new Random().nextInt(9000)) + "-" + System.nanoTime(),
						UUID.randomUUID().toString(), new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId));
				p.productType = details.getProductType();
				owned.add(p);
				bought.add(p);
				flowResult = result(BillingResponseCode.OK, "");
			}
		}
		handler.post(() -> listener.onPurchasesUpdated(flowResult, flowResult.getResponseCode() == BillingResponseCode.OK ? bought : null));
		return result(BillingResponseCode.OK, "");
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
		final List<Purchase> found = new ArrayList<>();
		synchronized (owned) {
			for (Purchase p : owned) {
				if (p.productType.equals(params.productType)) {
					found.add(p);
				}
			}
		}
		handler.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
	}

	private static Purchase findOwned(String productType, String productIdOrToken) {
		for (Purchase p : owned) {
			if (p.getPurchaseToken().equals(productIdOrToken) || (p.productType.equals(productType) && p.getProducts().contains(productIdOrToken))) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Answers even before startConnection, where Play Billing gives SERVICE_DISCONNECTED; the
	 * other queries here behave the same way.
	 */
	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
		final int code;
		synchronized (owned) {
			Purchase p = findOwned(null, params.purchaseToken);
			code = p == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
			if (p != null) {
				owned.remove(p);
			}
		}
		handler.post(() -> l.onConsumeResponse(result(code, ""), params.purchaseToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
		final int code;
		synchronized (owned) {
			Purchase p = findOwned(null, params.purchaseToken);
			code = p == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
			if (p != null) {
				p.acknowledged = true;
			}
		}
		handler.post(() -> l.onAcknowledgePurchaseResponse(result(code, "")));
	}

	/** The Play account's country: this device's. */
	public void getBillingConfigAsync(GetBillingConfigParams params, final BillingConfigResponseListener l) {
		// The country comes from the device's default locale, not from a Play account.
		handler.post(() -> l.onBillingConfigResponse(result(BillingResponseCode.OK, ""), new BillingConfig(Locale.getDefault().getCountry())));
	}
}
