package com.fennolor.sdk.core.open;

import java.util.HashMap;

/**
 * The callbacks through which the channel SDK answers the game.
 */
public interface SDKInterface {
	/**
	 * Told when a forwarded lifecycle call has been handled.
	 */
	interface CompleteCallBack {
		void onComplete();
	}

	/**
	 * Answers a customAction.
	 */
	interface CustomActionCallBack {
		void onAction(String action, HashMap<String, String> result);
	}

	/**
	 * onInit carries "flag", the code of the init result; onInitFailed a connection failure.
	 */
	interface InitCallBack {
		void onInit(HashMap<String, String> result);

		void onInitFailed(String msg);
	}

	interface LoginCallBack {
		void onLoginSuccess(String openId, String userId, String token);

		void onLoginFailed(String msg);

		void onLoginCancelled();

		void onLogoutSuccess();
	}

	/**
	 * Each result carries the JSON {"billid", "orderid", "state"}.
	 */
	interface PayCallBack {
		void onPaySuccess(String result);

		void onPayFailed(String result);

		void onPayCancelled(String result);

		void onPayConsumed(String result);

		void onPayConsumeFailed(String result);

		void onPayOwnPurchase(String result);
	}

	/**
	 * Events the channel reports on its own, by name.
	 */
	interface ExtCallBack {
		void onExtAction(String action, HashMap<String, String> params);
	}
}
