package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/** Stand-in for Xiaomi's game pay platform: unpaid, every payment ends cancelled (on the main thread). */
public class MiCommplatform {
	private static MiCommplatform instance;

	public static synchronized MiCommplatform getInstance() {
		if (instance == null) {
			instance = new MiCommplatform();
		}
		return instance;
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.finishPayProcess(MiErrorCode.MI_XIAOMI_PAYMENT_ERROR_PAY_CANCEL));
	}
}
