package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

/**
 * Stand-in for Huawei's in-app purchase entry: unpaid, as no Huawei ID is signed in here (a purchase intent
 * fails with ORDER_HWID_NOT_LOGIN, and a purchase screen's result reads cancelled).
 */
public class Iap {
	public static IapClient getIapClient(Activity activity) {
		return new IapClient() {
			@Override
			public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
				return new Task<>(null, new IapApiException(OrderStatusCode.ORDER_HWID_NOT_LOGIN));
			}

			@Override
			public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
				return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL);
			}
		};
	}
}
