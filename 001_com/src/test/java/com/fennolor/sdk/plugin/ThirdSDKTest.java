package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.fennolor.sdk.callback.ZLThirdLoginCallBack;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLShareCallbackListener;
import com.fennolor.sharesdk.ZLThirdParty;
import com.facebook.AccessToken;
import com.google.android.gms.games.PlayGames;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThirdSDKTest extends SDKTestSupport {

	private static JSONObject accountOf(String loginInfo) throws Exception {
		return new JSONObject(new JSONObject(loginInfo).getString("accountinfo"));
	}

	@Test
	public void facebookLoginLogsInOnTheServerThenGivesTheUserInfo() throws Exception {
		final List<HashMap<String, String>> answers = new CopyOnWriteArrayList<HashMap<String, String>>();
		FennoLorSDK.loginThirdPlatform(ThirdSDKUtils.PLATFORM_FB, new ZLThirdLoginCallBack() {
			@Override
			public void onSuccess(HashMap<String, String> accountInfo) {
				answers.add(accountInfo);
				ZLThirdParty.getInstance().customAction(activity, 1004, "requestFacebookUserInfo", new HashMap<String, String>(), answers::add);
			}

			@Override
			public void onFail(String message, String retcode) {
				fail(message);
			}
		});
		await(() -> answers.size() == 2);
		HashMap<String, String> account = answers.get(0);
		assertEquals("1004", account.get("usertype"));
		assertEquals(account.get("userid"), FennoLorSDK.getUserId());
		assertEquals(AccessToken.getCurrentAccessToken().getUserId(), answers.get(1).get("id"));
	}

	@Test
	public void autoLoginWithoutAccountUsesPlayGamesAndFallsBackToGuest() throws Exception {
		PlayGames.signInFails = true;
		try {
			FennoLorSDK.autoLogin();
			// the device's guest account (the server may have it bound by now), not Play Games
			assertNotEquals("1018", accountOf(awaitReceived(ZLSDKStatusCode.LOGIN_SUCCESS)).getString("usertype"));
		} finally {
			PlayGames.signInFails = false;
		}
		FennoLorSDK.getAccountInfo().removeAccountType(FennoLorSDK.getAccountInfo().getCurAccount());
		received.clear();

		FennoLorSDK.autoLogin();
		JSONObject account = accountOf(awaitReceived(ZLSDKStatusCode.LOGIN_SUCCESS));
		assertEquals("1018", account.getString("usertype"));
		assertEquals(account.getString("userid"), FennoLorSDK.getUserId());
	}

	@Test
	public void sharesReachTheShareListenerAndFailWithoutTheirFieldOrApp() throws Exception {
		final List<String> results = new CopyOnWriteArrayList<String>();
		ZLShareCallbackListener listener = (stateCode, platform, message) -> results.add(platform + " " + stateCode);
		FennoLorSDK.shareGameAppWithType(params("description", "hi"), ThirdSDKUtils.PLATFORM_LINE, 3005, listener);
		assertEquals(Arrays.asList("line -1"), results);

		installShareApps("com.vkontakte.android", "jp.naver.line.android", "com.twitter.android");
		results.clear();
		FennoLorSDK.shareGameAppWithType(params("targetUrl", "https://example.com/game"), ThirdSDKUtils.PLATFORM_FB, 3000, listener);
		FennoLorSDK.shareGameAppWithType(params("imageUrl", ""), ThirdSDKUtils.PLATFORM_FB, 3002, listener);
		FennoLorSDK.shareGameAppWithType(params("description", "hi"), ThirdSDKUtils.PLATFORM_LINE, 3005, listener);
		FennoLorSDK.shareGameAppWithType(params("videoPath", "/sdcard/clip.mp4"), ThirdSDKUtils.PLATFORM_TWITTER, 3004, listener);
		FennoLorSDK.shareGameAppWithType(params("description", "hi"), ThirdSDKUtils.PLATFORM_TWITTER, 3002, listener);
		FennoLorSDK.shareGameAppWithType(params("description", "hi", "imagePath", "/sdcard/shot.png"), ThirdSDKUtils.PLATFORM_VK, 3008, listener);
		await(() -> results.size() == 6);
		assertEquals(new TreeSet<String>(Arrays.asList("facebook 0", "vk 0", "line 0", "twitter 0", "twitter -1", "facebook -1")), new TreeSet<String>(results));
		Intent vkShare = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.vkontakte.android", vkShare.getPackage());
		assertEquals("hi", vkShare.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bindFromTheUserCentreBindsTheLoggedInAccount() throws Exception {
		FennoLorSDK.guestQuickLogin(activity);
		JSONObject guest = accountOf(awaitReceived(ZLSDKStatusCode.LOGIN_SUCCESS));
		FennoLorSDK.startUserCenter();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		ZLUserCenterWebActivity page = Robolectric.buildActivity(ZLUserCenterWebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		WebView webView = page.findViewById(FennoLorSDK.getResourceId("webview_sdk_usercenter"));
		Object bridge = shadowOf(webView).getJavascriptInterface("bindaccount");
		Method bindAccount = bridge.getClass().getMethod("bindAccount", String.class, String.class, String.class);
		bindAccount.setAccessible(true);
		bindAccount.invoke(bridge, ThirdSDKUtils.PLATFORM_FB, guest.getString("userid"), guest.getString("token"));

		JSONObject bound = new JSONObject(awaitReceived(ZLSDKStatusCode.REFRESH_ACCOUNTINFO));
		assertEquals(guest.getString("userid"), bound.getString("userid"));
		assertEquals("1004", bound.getString("usertype"));
		assertEquals(guest.getString("userid"), FennoLorSDK.getUserId());
		assertTrue(received.toString(), received.stream().filter(s -> s.startsWith("LOGIN_SUCCESS")).count() == 1);
	}

	private static Map<String, String> params(String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/** The device has these apps, each taking shares. */
	private void installShareApps(String... packageNames) throws Exception {
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		for (String packageName : packageNames) {
			ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
			packageManager.addActivityIfNotPresent(share);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("*/*");
			packageManager.addIntentFilterForActivity(share, filter);
		}
	}
}
