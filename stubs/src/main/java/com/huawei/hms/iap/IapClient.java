package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

/** Stand-in for Huawei's IapClient. */
public interface IapClient {
	interface PriceType {
		int IN_APP_CONSUMABLE = 0;
	}

	Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req);

	PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data);
}
