/*
 * Reports success or failure of creating an order.
 */
package com.xsolla.android.store.callbacks;

import com.xsolla.android.store.entity.response.payment.CreateOrderResponse;

/** Stand-in for Xsolla's CreateOrderCallback. */
public interface CreateOrderCallback {
	void onSuccess(CreateOrderResponse response);

	void onError(Throwable throwable, String errorMessage);
}
