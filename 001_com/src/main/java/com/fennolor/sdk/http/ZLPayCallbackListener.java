package com.fennolor.sdk.http;

import java.util.Map;

public interface ZLPayCallbackListener {
	void onResponse(ZLSDKStatusCode code, String billId, String orderId);

	/**
	 * The pay channels report with a map; its billId and orderId are handed on to the other form.
	 */
	default void onResponse(ZLSDKStatusCode code, Map<String, String> result) {
		onResponse(code, result == null ? null : result.get("billId"), result == null ? null : result.get("orderId"));
	}

	enum PayTypeEnum {
		ANDROID("android"), LEIDIAN("leidian"), ONESTORE("onestore"), MYCARD("mycard"), APKPURE("apkpure");

		private final String value;

		PayTypeEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	enum PayErrorCodeEnum {
		CODE_PAY_PARAMS_ERROR("1"), CODE_PURCHASE_NULL("2"), CODE_NOT_INIT("3");

		private final String value;

		PayErrorCodeEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
