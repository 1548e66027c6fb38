package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.server.SDKServer;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei's in-app purchase entry: unpaid, as no Huawei ID is signed in here (a purchase intent
 * fails with ORDER_HWID_NOT_LOGIN), unless a test sets it paid. Then a purchase is paid at once: Huawei notifies
 * the publisher's notice URL of the bill (the developer payload), and the purchase screen it opens ends with that
 * result, which it carries as "returnCode"; a screen's result without one reads cancelled.
 */
public class Iap {
	private static String paidNoticeUrl;

	/** Test code only: purchases pay, noticed at this URL (the one set in Huawei's console), or, null (the default), stay unpaid. */
	public static void setPaidForTest(String noticeUrl) {
		paidNoticeUrl = noticeUrl;
	}

	public static IapClient getIapClient(final Activity activity) {
		return new IapClient() {
			@Override
			public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
				if (paidNoticeUrl == null) {
					return new Task<>(null, new IapApiException(OrderStatusCode.ORDER_HWID_NOT_LOGIN));
				}
				int code = SDKServer.notifyPaid(paidNoticeUrl, req.getDeveloperPayload(), req.getProductId()) ? OrderStatusCode.ORDER_STATE_SUCCESS : OrderStatusCode.ORDER_STATE_FAILED;
				Intent screen = new Intent("com.huawei.hms.iap.PURCHASE").setPackage(activity.getPackageName()).putExtra("returnCode", code);
				return new Task<>(new PurchaseIntentResult(new Status(screen)), null);
			}

			@Override
			public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
				return new PurchaseResultInfo(data == null ? OrderStatusCode.ORDER_STATE_CANCEL : data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL));
			}
		};
	}
}
