package com.xsolla.android.payments;

import android.content.Context;
import android.content.Intent;

import com.xsolla.android.payments.data.AccessToken;

/**
 * Stand-in for Xsolla's payments UI: builds the intent of the payment screen; that screen never pays, so every
 * result reads CANCELLED.
 */
public class XPayments {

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
			return new Intent("com.xsolla.android.payments.PAYSTATION")
					.setPackage(context.getPackageName())
					.putExtra("token", accessToken == null ? null : accessToken.getToken())
					.putExtra("sandbox", isSandbox);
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
			return new Result(Status.CANCELLED);
		}

		public Status getStatus() {
			return status;
		}
	}
}
