package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fennolor.server.SDKServer;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * Stand-in for Xiaomi's game pay platform: unpaid, every payment ends cancelled, unless a test sets
 * it paid; then Xiaomi notifies the buy's web hook (its cpUserInfo) that the bill (its cpOrderId) is
 * paid. Results arrive on the main thread.
 */
public class MiCommplatform {
	private static MiCommplatform instance;
	private static boolean paid = false;

	/** Test code only: payments pay (true) or end cancelled (false, the default). */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public static synchronized MiCommplatform getInstance() {
		if (instance == null) {
			instance = new MiCommplatform();
		}
		return instance;
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
		final int code = !paid ? MiErrorCode.MI_XIAOMI_PAYMENT_ERROR_PAY_CANCEL
				: SDKServer.notifyPaid(buyInfo.getCpUserInfo(), buyInfo.getCpOrderId(), buyInfo.getProductCode()) ? MiErrorCode.MI_XIAOMI_PAYMENT_SUCCESS
				: MiErrorCode.MI_XIAOMI_PAYMENT_ERROR_PAY_FAILURE;
		new Handler(Looper.getMainLooper()).post(() -> listener.finishPayProcess(code));
	}
}
