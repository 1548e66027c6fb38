package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.callback.ZLGetGuestUserIdCallBack;
import com.fennolor.sdk.callback.ZLLoginWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The init and account jobs of FennoLorSDK, called as FennolorAboardSDK calls them.
 */
public class CoreSDKTest extends SDKTestSupport {
	private final Map<String, HashMap<String, String>> results = new ConcurrentHashMap<String, HashMap<String, String>>();

	/** Keeps what a stand-alone call answers under a name; "state" tells success ("0") from failure. */
	private class Result implements ZLLoginWithTokenExtCallBack, ZLThirdLoginWithTokenExtCallBack, ZLBindThirdPlatformWithTokenExtCallBack, ZLGetGuestUserIdCallBack, ZLGetDeviceIdCallBack {
		private final String name;

		Result(String name) {
			this.name = name;
		}

		public void onSuccess(HashMap<String, String> result) {
			results.put(name, result);
		}

		public void onFail(HashMap<String, String> result) {
			results.put(name, result);
		}

		public void onGetUserIdCallBack(HashMap<String, String> result) {
			results.put(name, result);
		}

		public void onGetDeviceIdCallBack(HashMap<String, String> result) {
			results.put(name, result);
		}
	}

	private JSONObject awaitLogin() throws Exception {
		return new JSONObject(new JSONObject(awaitReceived(ZLSDKStatusCode.LOGIN_SUCCESS)).getString("accountinfo"));
	}

	private void click(String viewName) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(activity.getResources().getIdentifier(viewName, "id", activity.getPackageName())).performClick();
	}

	@Test
	public void initEndsWithSuccessOrTellsWhyNot() throws Exception {
		assertEquals("0", awaitReceived(ZLSDKStatusCode.INIT_SUCCESS));
		assertFalse(FennoLorSDK.getLocalSignature().isEmpty());

		initSDK("");
		assertEquals("init sdk params error!", awaitReceived(ZLSDKStatusCode.INIT_PARAMETER_ERROR));

		initSDK("not-the-key");
		awaitReceived(ZLSDKStatusCode.INIT_GET_SIG_ERROR);
		assertTrue(received.toString(), received.stream().noneMatch(s -> s.startsWith("INIT_SUCCESS")));
	}

	@Test
	public void anUnreachableServerEndsInitAndMovesToTheBackup() throws Exception {
		stopServer();
		initSDK(config.getString("appKey"));
		awaitReceived(ZLSDKStatusCode.INIT_GET_SIG_ERROR);
		assertTrue(new JSONObject(awaitReceived(ZLSDKStatusCode.HTTP_CONNECT_STATE)).getString("url").endsWith("/api/sig"));
		assertEquals("1", awaitReceived(ZLSDKStatusCode.CONNECT_ERROR));
		assertEquals(1, HttpConstant.getZlSvrIndex());
	}

	@Test
	public void guestLoginSavesTheAccountAndReportsIt() throws Exception {
		FennoLorSDK.guestQuickLogin(activity);
		JSONObject account = awaitLogin();
		assertEquals("1", account.getString("showtype"));
		assertEquals(account.getString("userid"), FennoLorSDK.getUserId());
		assertEquals(account.getString("token"), FennoLorSDK.getAccessToken());
		assertTrue(FennoLorSDK.isLogined());
	}

	@Test
	public void autoLoginUsesTheSavedAccountElseLogsInAsGuest() throws Exception {
		server.setHiddenPlatforms("googlegame");
		initSDK(config.getString("appKey"));
		awaitReceived(ZLSDKStatusCode.INIT_SUCCESS);

		FennoLorSDK.autoLogin();
		JSONObject guest = awaitLogin();
		assertEquals("1", guest.getString("showtype"));

		received.clear();
		FennoLorSDK.autoLogin();
		JSONObject again = awaitLogin();
		assertEquals(guest.getString("userid"), again.getString("userid"));
		assertNotEquals(guest.getString("token"), again.getString("token"));
	}

	@Test
	public void sdkTokenLoginAnswersTheCallback() throws Exception {
		FennoLorSDK.guestQuickLogin(activity);
		JSONObject guest = awaitLogin();

		FennoLorSDK.loginWithTokenExt(guest.getString("userid"), guest.getString("token"), new Result("good"));
		FennoLorSDK.loginWithTokenExt(guest.getString("userid"), "not-a-token", new Result("bad"));
		await(() -> results.size() == 2);
		assertEquals("0", results.get("good").get("state"));
		assertEquals(guest.getString("userid"), results.get("good").get("userid"));
		assertEquals("10004", results.get("bad").get("retcode"));
	}

	@Test
	public void mediaTokenLoginAndBindAnswerTheCallbacks() {
		FennoLorSDK.thirdLoginWithTokenExt("facebook", "fb-1", "fb-token", new Result("facebook"));
		FennoLorSDK.thirdLoginWithTokenExt("google", "g-1", "g-token", new Result("google"));
		await(() -> results.size() == 2);
		assertEquals("1004", results.get("facebook").get("showtype"));
		HashMap<String, String> google = results.get("google");

		FennoLorSDK.bindThirdPlatformWithTokenExt(google.get("userid"), google.get("token"), "facebook", "fb-2", "fb-token", new Result("bind"));
		FennoLorSDK.bindThirdPlatformWithTokenExt(google.get("userid"), google.get("token"), "facebook", "fb-1", "fb-token", new Result("taken"));
		await(() -> results.size() == 4);
		assertEquals(google.get("userid"), results.get("bind").get("userid"));
		assertEquals("1004", results.get("bind").get("showtype"));
		assertEquals("10170", results.get("taken").get("retcode"));
	}

	@Test
	public void guestUserIdComesFromTheServerForThisDeviceOnly() {
		HashMap<String, String> thisDevice = new HashMap<String, String>();
		thisDevice.put("deviceId", FennoLorSDK.getDeviceId());
		HashMap<String, String> otherDevice = new HashMap<String, String>();
		otherDevice.put("deviceId", "another-device");
		FennoLorSDK.getGuestUseridBacakgroundFromSDKServer(thisDevice, new Result("this"));
		FennoLorSDK.getGuestUseridBacakgroundFromSDKServer(otherDevice, new Result("other"));
		await(() -> results.size() == 2);
		assertEquals("0", results.get("this").get("state"));
		assertEquals("1", results.get("this").get("usertype"));
		assertEquals("-3", results.get("other").get("state"));
		assertFalse(FennoLorSDK.isLogined());
	}

	@Test
	public void deviceIdWaitsForThePermissionGrantedInTheSettings() {
		shadowOf(activity.getApplication()).denyPermissions(STORAGE_PERMISSIONS);
		FennoLorSDK.getDeviceId(activity, new Result("deviceId"));
		click("zl_tip_dialog_confirm_btn");
		assertEquals(500021, shadowOf(activity).getLastRequestedPermission().requestCode);

		FennoLorSDK.handleRequestPermissionsResult(500021, STORAGE_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		click("zl_dialog_confirm_btn");
		assertEquals(500020, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertTrue(results.isEmpty());

		shadowOf(activity.getApplication()).grantPermissions(STORAGE_PERMISSIONS);
		FennoLorSDK.handleActivityResult(500020, Activity.RESULT_CANCELED, null);
		await(() -> results.containsKey("deviceId"));
		assertEquals("0", results.get("deviceId").get("state"));
		assertEquals(FennoLorSDK.getDeviceId(), results.get("deviceId").get("deviceId"));
	}

	@Test
	public void aTokenTheServerRefusesLeadsBackToTheAccountScreen() throws Exception {
		FennoLorSDK.guestQuickLogin(activity);
		awaitLogin();
		AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
		Map<String, String> account = FennoLorSDK.getAccountInfo().getAccountMap(key);
		account.put("token", "expired");
		FennoLorSDK.getAccountInfo().saveAccountInfo(key.getUserType(), account);

		FennoLorSDK.autoLogin();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ZLSDKSwitchAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, FennoLorSDK.getAccountInfo().getAccountMap(key));
	}
}
