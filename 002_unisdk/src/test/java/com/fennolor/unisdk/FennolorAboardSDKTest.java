/*
 * Tests the channel SDK as GameActivity calls it. Custom actions run through action(), their
 * callback results are taken with answer(), and the game's log lines are read with gameGot().
 * Before each test SDKTestSupport starts a fresh SDKServer and an inited game, and some tests stop
 * that server to reach the failure paths. The tests cover init and its info actions, the auto and
 * guest logins, the token and Facebook actions with their refusals, the permission flow behind the
 * device id, a failed init, and the fallbacks for pay results and unknown actions.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.SDKTestSupport;
import com.google.android.gms.games.PlayGames;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The channel jobs as the game calls them on FennolorAboardSDK: init and its info actions, the
 * quick and auto logins, the token and Facebook-info actions, the device id and ext info; and the
 * rules of SDKBase they rest on.
 */
public class FennolorAboardSDKTest extends SDKTestSupport {

	@Test
	public void theGameStartsInitedFromTheShippedConfigAndGetsItsInfo() throws Exception {
		// Init ran during setup, and the game logged its onInit result with flag 0.
		assertEquals("{flag=0}", gameGot("onInit "));
		assertFalse(FennoLorSDK.getLocalSignature().isEmpty());
		assertTrue(FennoLorSDK.isScreenLandscape());
		// isInit returns "0" once inited; the unreachable-server test shows "-1" when init fails.
		assertEquals("0", action("isInit", null));
		assertEquals(config.getString("channelId"), action("getChannelId", null));
		assertEquals(config.getString("appId"), action("getAppId", null));
		assertEquals(config.getString("channelType"), action("getChannelType", null));
		// getChannelType returns its value but adds no entry to answers, so only the first three
		// actions call back.
		assertEquals(Arrays.asList("onIsInit {isInit=0}", "onGetChannelId {channelId=" + config.getString("channelId") + "}",
				"onGetAppId {appId=" + config.getString("appId") + "}"), answers);
	}

	@Test
	public void autoLoginUsesPlayGamesThenTheSavedAccountAndQuickLoginTheGuest() {
		// autoLogin returns "success" at once, and the login result comes later through the game's
		// log.
		assertEquals("success", action("autoLogin", null));
		gameGot("onLoginSuccess ");
		// The first auto login leaves an account of user type 1018 current, while the Play Games
		// failure test below gets type 1.
		assertEquals(1018, FennoLorSDK.getAccountInfo().getCurAccount().getUserType());

		ShadowLog.clear();
		assertEquals("success", action("guestQuickLogin", null));
		String guest = gameGot("onLoginSuccess ");
		// The guest's login line begins with openId equal to the SDK's current user id, followed
		// by its other fields.
		assertTrue(guest, guest.startsWith("openId=" + FennoLorSDK.getUserId() + " "));
		// A guest login also reports onGuestLogin as an ext action that carries the same id.
		assertTrue(gameGot("onExtAction onGuestLogin ").contains("guestOpenId=" + FennoLorSDK.getUserId()));

		ShadowLog.clear();
		action("autoLogin", null);
		String again = gameGot("onLoginSuccess ");
		// The second autoLogin keeps the saved guest account. Everything before " token=" must
		// match, but the whole line must not.
		assertEquals(guest.split(" token=")[0], again.split(" token=")[0]);
		assertNotEquals(guest, again);
	}

	@Test
	public void autoLoginFallsBackToAGuestLoginWhenPlayGamesFails() {
		// signInFails is a static switch, so finally resets it to keep it from leaking into later
		// tests.
		PlayGames.signInFails = true;
		try {
			action("autoLogin", null);
			gameGot("onLoginSuccess ");
			// User type 1 is also the usertype the guest-id action reports in the token test.
			assertEquals(1, FennoLorSDK.getAccountInfo().getCurAccount().getUserType());
		} finally {
			PlayGames.signInFails = false;
		}
	}

	@Test
	public void tokenAndFacebookInfoActionsAnswerTheGame() {
		// Fetching a guest id for this device returns state 0 and usertype 1, and the SDK stays
		// logged out.
		action("getGuestUseridBacakgroundFromSDKServer", paramsOf("deviceId", FennoLorSDK.getDeviceId()));
		HashMap<String, String> guest = answer("onGetGuestUseridBacakgroundFromSDKServer");
		assertEquals("0 1", guest.get("state") + " " + guest.get("usertype"));
		assertFalse(FennoLorSDK.getAccountInfo().isLogined());

		String userid = guest.get("userid");
		// The guest's userid and token then serve for a token login, a Facebook bind and a lookup
		// by the same Facebook ids, and each must lead back to that userid.
		action("loginWithSDKToken", paramsOf("userId", userid, "token", guest.get("token")));
		assertEquals(userid, answer("onLoginWithSDKToken").get("userid"));
		action("bindWithFacebookInfo", paramsOf("userId", userid, "token", guest.get("token"), "thirdUserId", "fb-" + userid, "thirdToken", "fb-token"));
		// After the bind, showtype is 1004, the same value loginWithFacebook returns as usertype
		// below.
		assertEquals("1004", answer("onBindWithFacebookInfo").get("showtype"));
		action("getUserIdWithFacebookInfo", paramsOf("thirdUserId", "fb-" + userid, "thirdToken", "fb-token"));
		assertEquals(userid, answer("onGetUserIdWithFacebookInfo").get("userid"));

		// loginWithFacebook makes its account the SDK's current user and returns the current
		// Facebook access token's user id as id.
		action("loginWithFacebook", null);
		HashMap<String, String> facebook = answer("onLoginWithFacebook");
		assertEquals("1004", facebook.get("usertype"));
		assertEquals(facebook.get("userid"), FennoLorSDK.getUserId());
		assertEquals(AccessToken.getCurrentAccessToken().getUserId(), facebook.get("id"));
	}

	@Test
	public void tokenActionsPassOnWhatTheServerRefuses() {
		// The lookup yields an owner account for fb-taken, so binding the guest to the same ids
		// later is refused.
		action("getUserIdWithFacebookInfo", paramsOf("thirdUserId", "fb-taken", "thirdToken", "fb-token"));
		HashMap<String, String> owner = answer("onGetUserIdWithFacebookInfo");
		action("loginWithSDKToken", paramsOf("userId", owner.get("userid"), "token", "not-a-token"));
		HashMap<String, String> refused = answer("onLoginWithSDKToken");
		// A wrong token gives state 1, and the server's retcode 10004 is passed on as is.
		assertEquals("1 10004", refused.get("state") + " " + refused.get("retcode"));
		action("getGuestUseridBacakgroundFromSDKServer", paramsOf("deviceId", FennoLorSDK.getDeviceId()));
		HashMap<String, String> guest = answer("onGetGuestUseridBacakgroundFromSDKServer");
		action("bindWithFacebookInfo", paramsOf("userId", guest.get("userid"), "token", guest.get("token"), "thirdUserId", "fb-taken", "thirdToken", "fb-token"));
		assertEquals("10170", answer("onBindWithFacebookInfo").get("retcode"));
		action("getGuestUseridBacakgroundFromSDKServer", paramsOf("deviceId", "another-device"));
		// Asking with a device id other than this device's gives state -3.
		assertEquals("-3", answer("onGetGuestUseridBacakgroundFromSDKServer").get("state"));
		action("loginWithSDKToken", new HashMap<String, String>());
		// An empty param map is answered with this exact message.
		assertEquals("loginWithSDKToken fail params error!", answer("onLoginWithSDKToken").get("msg"));
		// With the server stopped, the answer's message is the SDK's network-exception resource
		// string.
		stopServer();
		action("loginWithFacebook", null);
		assertEquals(FennoLorSDK.getResourceString("info_msg_network_exception"), answer("onLoginWithFacebook").get("msg"));
	}

	@Test
	public void deviceIdAndExtInfo() {
		action("getDeviceId", null);
		HashMap<String, String> deviceId = answer("onGetDeviceId");
		assertEquals("0", deviceId.get("state"));
		assertEquals(FennoLorSDK.getDeviceId(), deviceId.get("deviceId"));

		action("setUserAuanyExtInfo", paramsOf("extinfo", "{\"vip\":\"3\"}"));
		// The ext info string is stored exactly as given.
		assertEquals("{\"vip\":\"3\"}", UserExtInfoConstant.getUserAuanyExtInfoStr());
	}

	/**
	 * The permission and settings results reach the SDK as the game forwards them, and the device
	 * id comes once the player grants the permission in the settings.
	 */
	@Test
	public void theDeviceIdWaitsForThePermissionGrantedInTheSettings() {
		// Denied permissions send getDeviceId through the SDK's dialogs: a tip dialog, then the
		// system request, and after a denial a dialog that opens the settings.
		shadowOf(activity.getApplication()).denyPermissions(STORAGE_PERMISSIONS);
		action("getDeviceId", null);
		click("zl_tip_dialog_confirm_btn");
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] denied = new int[request.requestedPermissions.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// The denial reaches the SDK only because it is forwarded by hand, as the game does, with
		// every entry denied.
		sdk.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied, null);
		click("zl_dialog_confirm_btn");
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		// No answer has come yet, because the device id waits on the permission.
		assertTrue(answers.isEmpty());

		shadowOf(activity.getApplication()).grantPermissions(STORAGE_PERMISSIONS);
		// Once the permission is granted, the settings result delivers the device id, even with
		// RESULT_CANCELED.
		sdk.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null, null);
		assertEquals(FennoLorSDK.getDeviceId(), answer("onGetDeviceId").get("deviceId"));
	}

	/**
	 * SDKBase reads the config before initImpl (else no init at all); only INIT_SUCCESS's flag
	 * marks the SDK inited: an unreachable server gives another flag and the game stays uninited.
	 */
	@Test
	public void anUnreachableServerGivesAnotherInitFlagAndLeavesTheGameUninited() throws Exception {
		// The server is stopped before the restart, so the new init's signature request cannot
		// reach it.
		stopServer();
		startGame();
		assertEquals("{flag=6}", gameGot("onInit "));
		assertEquals("1", gameGot("onInitFailed "));
		// The HTTP-state ext action names the failing /api/sig path, and afterwards the server
		// index reads 1.
		assertTrue(gameGot("onExtAction onHttpConnectState ").contains("/api/sig"));
		assertEquals(1, HttpConstant.getZlSvrIndex());
		assertEquals("-1", action("isInit", null));
		assertFalse(sdk.isInit());
	}

	/**
	 * Pay results go to the pay callback; a game that registered none gets them as the ext action
	 * "onPay". Actions the channel does not know go to UnisdkInterfacePlugin, then to SDKBase.
	 */
	@Test
	public void withoutAPayCallbackPayResultsComeAsOnPayAndUnknownActionsFallBack() {
		// An order whose notify field is not JSON makes pay fail, and the game's pay callback logs
		// onPayFailed.
		OrderParams notJson = new OrderParams("gem_100", "order-0", 499, 7, "role1", "no notify url");
		sdk.pay(notJson);
		assertEquals("pay failed info", gameGot("onPayFailed "));

		// Re-initing with a null pay callback makes the next pay results arrive as the ext action
		// onPay.
		sdk.init(activity, activity, activity, null, activity);
		sdk.pay(notJson);
		String failed = gameGot("onExtAction onPay ");
		assertTrue(failed, failed.contains("flag=-1") && failed.contains("msg=pay failed info"));
		ShadowLog.clear();
		action("guestQuickLogin", null);
		gameGot("onLoginSuccess ");
		// The product must be known to the billing client for the logged-in pay to reach billing,
		// and it comes back with flag -2 and order-1's id.
		BillingClient.addProductForTest("gem_100", BillingClient.ProductType.INAPP, "$4.99", "USD");
		sdk.pay(new OrderParams("gem_100", "order-1", 499, 7, "role1", "{\"NotifyUrl\":\"http://127.0.0.1/notify\"}"));
		String onPay = gameGot("onExtAction onPay ");
		assertTrue(onPay, onPay.contains("flag=-2") && onPay.contains("orderId=order-1"));

		assertEquals("true", action("actionAvailable", paramsOf("availableActionName", "getAppsFlyerId")));
		assertEquals("4.2.1", action("getVersion", null));
		// An action that no layer handles answers an empty string, not null.
		assertEquals("", action("noSuchAction", new HashMap<String, String>()));
	}

	private void click(String viewName) {
		// Clicks a view in the most recently shown dialog, found by its id name in the app's
		// package.
		ShadowDialog.getLatestDialog().findViewById(activity.getResources().getIdentifier(viewName, "id", activity.getPackageName())).performClick();
	}
}
