package com.xiaomi.gamecenter.sdk;

/** Stand-in for Xiaomi's OnPayProcessListener. */
public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
