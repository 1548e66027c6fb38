/*
 * Carries a user's answer to an alert: onSure or onCancel.
 */
package com.fennolor.sdk.http;

public interface ZLAlertCallbackListener {
	void onSure();

	void onCancel();
}
