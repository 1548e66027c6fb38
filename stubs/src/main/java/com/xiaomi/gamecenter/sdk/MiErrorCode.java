package com.xiaomi.gamecenter.sdk;

/** Stand-in for Xiaomi's MiErrorCode: the pay results. */
public class MiErrorCode {
	public static final int MI_XIAOMI_PAYMENT_SUCCESS = 0;
	public static final int MI_XIAOMI_PAYMENT_ERROR_PAY_FAILURE = -18003;
	public static final int MI_XIAOMI_PAYMENT_ERROR_PAY_CANCEL = -18004;
}
