package com.xsolla.android.store;

import android.os.Handler;
import android.os.Looper;

import com.xsolla.android.store.callbacks.CreateOrderCallback;
import com.xsolla.android.store.callbacks.GetVirtualItemsCallback;
import com.xsolla.android.store.entity.request.payment.PaymentOptions;
import com.xsolla.android.store.entity.response.items.VirtualItemsResponse;
import com.xsolla.android.store.entity.response.payment.CreateOrderResponse;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Xsolla's store client: records the project and user token; its catalogue is empty, and an order
 * gets a payment token made here (the order is created, not paid; the payments stand-in finds it by its token).
 * Answers arrive on the main thread.
 */
public class XStore {
	private static int projectId;
	private static String userToken;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Map<String, PaymentOptions> orders = new ConcurrentHashMap<>();

	public static void init(int id) {
		projectId = id;
	}

	public static void init(int id, String token) {
		projectId = id;
		userToken = token;
	}

	public static void getVirtualItems(final GetVirtualItemsCallback callback) {
		handler.post(() -> callback.onSuccess(new VirtualItemsResponse(new ArrayList<VirtualItemsResponse.Item>())));
	}

	public static void createOrderByItemSku(final CreateOrderCallback callback, String sku, PaymentOptions options) {
		if (userToken == null || userToken.isEmpty()) {
			handler.post(() -> callback.onError(null, "no user token"));
			return;
		}
		final String token = UUID.randomUUID().toString();
		orders.put(token, options);
		handler.post(() -> callback.onSuccess(new CreateOrderResponse(token)));
	}

	/** The options of the order that has this payment token, or null. */
	public static PaymentOptions getOrder(String token) {
		return token == null ? null : orders.get(token);
	}
}
