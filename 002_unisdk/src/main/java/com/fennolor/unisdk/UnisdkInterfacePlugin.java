/*
 * Passes a custom action to the AppsFlyer module only when ZLFunctionName lists the action and the
 * third-platform config enables AppsFlyer. In every other case it returns null, so the caller
 * treats the action as not handled. An exception from the module is logged and also ends in null.
 */
package com.fennolor.unisdk;

import com.zalmemex.appsflyerplugin.AppsFlyerManager;
import com.zalmemex.appsflyerplugin.utils.ZLFunctionName;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;
import com.fennolor.unisdk.configs.FennolorAbroadThirdPlatformConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the custom actions FennolorAboardSDK does not match itself: the AppsFlyer module's
 * actions (ZLFunctionName) go to AppsFlyerManager.action when AppsFlyer is enabled. null means
 * not handled.
 */
public class UnisdkInterfacePlugin {

	private static final String TAG = UnisdkInterfacePlugin.class.getName();

	public static String onCustomAction(SDKBase sdk, Map<String, Param> initParams, Map<String, Param> loginParams,
			Map<String, Param> payParams, String action, HashMap<String, String> params,
			SDKInterface.CustomActionCallBack customActionCallback) {
		// getSupportThirdPlatform defaults to false, so a support file without a true AppsFlyer
		// entry keeps every action away from AppsFlyerManager.
		if (ZLFunctionName.containsFunctionName(action)
				&& FennolorAbroadThirdPlatformConfig.getInstance(sdk.getActivity()).getSupportThirdPlatform("AppsFlyer")) {
			try {
				// The manager's return value is handed back unchanged as the action's answer.
				return AppsFlyerManager.getInstance(sdk.getActivity().getApplication()).action(sdk.getActivity(), action, params, customActionCallback);
			} catch (Exception e) {
				LogUtil.e(TAG, "onCustomAction " + action + " : " + e.getMessage());
			}
		}
		return null;
	}
}
