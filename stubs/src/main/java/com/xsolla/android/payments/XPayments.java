package com.xsolla.android.payments;

import android.content.Context;
import android.content.Intent;

import com.fennolor.server.SDKServer;
import com.xsolla.android.payments.data.AccessToken;
import com.xsolla.android.store.XStore;
import com.xsolla.android.store.entity.request.payment.CustomParameters;
import com.xsolla.android.store.entity.request.payment.PaymentOptions;

/**
 * Stand-in for Xsolla's payments UI: builds the intent of the payment screen, which ends at once with the status
 * it carries as "status": CANCELLED (unpaid), unless a test sets it paid. Then the order of the token is paid:
 * Xsolla sends the publisher's webhook the order's custom parameters billid and product_id, and the screen ends
 * COMPLETED. A screen's result without a status reads CANCELLED.
 */
public class XPayments {
	private static String paidWebhookUrl;

	/** Test code only: payments pay, sent to this webhook (the one set in Xsolla's publisher account), or, null (the default), stay unpaid. */
	public static void setPaidForTest(String webhookUrl) {
		paidWebhookUrl = webhookUrl;
	}

	public static IntentBuilder createIntentBuilder(Context context) {
		return new IntentBuilder(context);
	}

	public static class IntentBuilder {
		private final Context context;
		private AccessToken accessToken;
		private boolean isSandbox;

		IntentBuilder(Context context) {
			this.context = context;
		}

		public IntentBuilder accessToken(AccessToken accessToken) {
			this.accessToken = accessToken;
			return this;
		}

		public IntentBuilder isSandbox(boolean isSandbox) {
			this.isSandbox = isSandbox;
			return this;
		}

		public Intent build() {
			String token = accessToken == null ? null : accessToken.getToken();
			Status status = Status.CANCELLED;
			PaymentOptions order = XStore.getOrder(token);
			if (paidWebhookUrl != null && order != null) {
				CustomParameters parameters = order.getCustomParameters();
				status = SDKServer.notifyPaid(paidWebhookUrl, parameters.get("billid"), parameters.get("product_id")) ? Status.COMPLETED : Status.UNKNOWN;
			}
			return new Intent("com.xsolla.android.payments.PAYSTATION")
					.setPackage(context.getPackageName())
					.putExtra("token", token)
					.putExtra("sandbox", isSandbox)
					.putExtra("status", status.name());
		}
	}

	public enum Status {
		COMPLETED, CANCELLED, UNKNOWN
	}

	public static class Result {
		private final Status status;

		private Result(Status status) {
			this.status = status;
		}

		public static Result fromResultIntent(Intent data) {
			String status = data == null ? null : data.getStringExtra("status");
			return new Result(status == null ? Status.CANCELLED : Status.valueOf(status));
		}

		public Status getStatus() {
			return status;
		}
	}
}
