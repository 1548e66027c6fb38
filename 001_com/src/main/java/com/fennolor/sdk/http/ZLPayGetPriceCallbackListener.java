/*
 * Receives product prices as a string map, as IZLPay.priceAnswer builds.
 */
package com.fennolor.sdk.http;

import java.util.Map;

public interface ZLPayGetPriceCallbackListener {
	void onGetPriceCallBack(Map<String, String> result);
}
