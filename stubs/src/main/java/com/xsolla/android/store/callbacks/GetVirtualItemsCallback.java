/*
 * Reports success or failure of fetching the catalogue.
 */
package com.xsolla.android.store.callbacks;

import com.xsolla.android.store.entity.response.items.VirtualItemsResponse;

/** Stand-in for Xsolla's GetVirtualItemsCallback. */
public interface GetVirtualItemsCallback {
	void onSuccess(VirtualItemsResponse response);

	void onError(Throwable throwable, String errorMessage);
}
