/*
 * Drives the account screens through the game-facing SDK and the helpers of SDKTestSupport,
 * following each step to the next screen. startedScreen takes the intent the SDK started last,
 * checks its class and builds that activity. view finds widgets by resource name through
 * FennoLorSDK.getResourceId. callBridge invokes the user centre page's JavaScript interface by
 * reflection, as the page's script would. Results come either as the payloads awaitReceived
 * returns for a status code or as the strings gameGot returns for what the game was told.
 * guestLogin clears received, so later waits see only what follows it.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The account screens and the user centre, as the game reaches them through FennolorAboardSDK:
 * login, logout, the bind action and showUserCenter; the user centre the core SDK opens by API.
 */
public class AccountScreensTest extends SDKTestSupport {

	@Test
	public void loginShowsTheAccountScreenWhereAGuestTapLogsTheGameInAndLogoutOut() throws Exception {
		// Hiding googlegame on the server must hide its sign-in button while facebook's stays
		// shown.
		server.setHiddenPlatforms("googlegame");
		initSDK(config.getString("appKey"));
		awaitReceived(ZLSDKStatusCode.INIT_SUCCESS);
		sdk.login();
		ZLSDKSwitchAccountActivity screen = startedScreen(ZLSDKSwitchAccountActivity.class);
		assertEquals(View.GONE, view(screen, "zl_sdk_switch_account_sign_google_game").getVisibility());
		assertEquals(View.VISIBLE, view(screen, "zl_sdk_switch_account_sign_facebook").getVisibility());

		// The guest tap logs in; the account reported with LOGIN_SUCCESS has showtype 1.
		view(screen, "zl_sdk_switch_account_sign_guest").performClick();
		JSONObject account = accountInfo(awaitReceived(ZLSDKStatusCode.LOGIN_SUCCESS));
		assertEquals("1", account.getString("showtype"));
		// The game's string is "openId=<userid> userId=<uni_userid>$fennolor
		// token=<token>$sdk$1.0$<appId>".
		assertEquals("openId=" + account.getString("userid") + " userId=" + account.getString("uni_userid") + "$fennolor token="
				+ account.getString("token") + "$sdk$1.0$" + config.getString("appId"), gameGot("onLoginSuccess "));
		assertTrue(screen.isFinishing());
		sdk.logout();
		gameGot("onLogoutSuccess");
		// Logged out, the user centre gives only the error_need_login_first toast, and bind
		// reports NOT_LOGIN_ERROR.
		action("showUserCenter", null);
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(FennoLorSDK.getResourceString("error_need_login_first"), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		action("bind", null);
		awaitReceived(ZLSDKStatusCode.NOT_LOGIN_ERROR);

		sdk.login();
		view(startedScreen(ZLSDKSwitchAccountActivity.class), "zl_sdk_switch_account_close_btn").performClick();
		gameGot("onLoginCancelled");
	}

	@Test
	public void aSavedAccountLogsInFromTheListAndCanBeDeleted() throws Exception {
		JSONObject guest = guestLogin();
		// Same userid, new token: a saved-account login yields a fresh token, which becomes
		// FennoLorSDK's access token.
		JSONObject account = loginWithTheFirstSavedAccount();
		assertEquals(guest.getString("userid"), account.getString("userid"));
		assertNotEquals(guest.getString("token"), account.getString("token"));
		assertEquals(account.getString("token"), FennoLorSDK.getAccessToken());

		sdk.login();
		ListView list = (ListView) view(startedScreen(ZLSDKSwitchAccountActivity.class), "zl_sdk_switch_account_user_list");
		// The row is built straight from the adapter, giving a view whose delete button can be
		// clicked.
		View row = list.getAdapter().getView(0, null, list);
		view(row, "zl_sdk_switch_fennolor_account_account_item_delete_user").performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(FennoLorSDK.getAccountInfo().getAccountKeys().isEmpty());
	}

	@Test
	public void anAccountRenamedSinceTheListWasShownLeavesTheListWhenItIsRemoved() throws Exception {
		guestLogin();
		sdk.login();
		ZLSDKSwitchAccountActivity screen = startedScreen(ZLSDKSwitchAccountActivity.class);
		AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
		Map<String, String> account = FennoLorSDK.getAccountInfo().getAccountMap(key);
		// The stored showname changes after the list was built, so the row no longer matches the
		// stored map; removal by key must still drop it.
		account.put("showname", "renamed");
		FennoLorSDK.getAccountInfo().saveAccountInfo(key.getUserType(), account);
		screen.removeAccount(key);
		assertEquals(0, ((ListView) view(screen, "zl_sdk_switch_account_user_list")).getAdapter().getCount());
	}

	@Test
	public void bindNeedsALoginAndTheUserCentreBridgeBindsTheGuestRefreshesAndCloses() throws Exception {
		action("bind", null);
		awaitReceived(ZLSDKStatusCode.NOT_LOGIN_ERROR);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		JSONObject guest = guestLogin();
		action("bind", null);
		view(startedScreen(ZLSDKBindAccountActivity.class), "zl_sdk_bind_account_close_btn").performClick();
		// Closing the bind screen tells the game onExtAction onBind with the flag CLOSE_BIND_PAGE.
		assertEquals("{flag=CLOSE_BIND_PAGE}", gameGot("onExtAction onBind "));

		String userid = guest.getString("userid");
		String token = guest.getString("token");
		action("showUserCenter", null);
		ZLUserCenterWebActivity userCentre = startedScreen(ZLUserCenterWebActivity.class);
		ShadowWebView page = shadowOf((WebView) view(userCentre, "webview_sdk_usercenter"));
		// The user centre URL carries the guest's token; the page it names is then fetched and
		// must show the guest's showname.
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("token=" + token));
		try (InputStream in = new URL(page.getLastLoadedUrl()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(guest.getString("showname")));
		}
		// A guest binds an own account from the page; the page gets the account and hands it back.
		callBridge(page, "bindaccount", "bindAccount", "zalmemex", userid, token);
		// bindAccount opened the own-account form; binding as centre_<userid> refreshes the game's
		// account and updates the page through setData.
		JSONObject bound = bindOwnAccount("centre_" + userid);
		assertTrue(gameGot("onExtAction onRefreshAccountInfo ").contains("showName=centre_" + userid));
		assertTrue(page.getLastEvaluatedJavascript().contains("setData("));
		// Ten strings: the first is the guest's userid and the fifth the new token, which the game
		// gets back as guestOpenid and token.
		callBridge(page, "usercenter", "updateTokenToClient", userid, bound.getString("showname"), "2", "2", bound.getString("token"), "", "", "", bound.getString("uni_userid"), "");
		String guestBind = gameGot("onExtAction onGuestBindAccount ");
		assertTrue(guestBind, guestBind.contains("guestOpenid=" + userid) && guestBind.contains("token=" + bound.getString("token")));

		callBridge(page, "usercenter", "closeUsercenter");
		assertTrue(userCentre.isFinishing());
	}

	@Test
	public void unbindFromTheUserCentreRefreshesTheAccount() throws Exception {
		JSONObject guest = guestLogin();
		String userid = guest.getString("userid");
		String token = guest.getString("token");
		// Binding facebook info moves the account to showtype 1004; unbinding in the user centre
		// brings both the game and the page back to 1.
		action("bindWithFacebookInfo", paramsOf("userId", userid, "token", token, "thirdUserId", "fb_" + userid, "thirdToken", "fb_token"));
		assertEquals("1004", answer("onBindWithFacebookInfo").get("showtype"));

		action("showUserCenter", null);
		ShadowWebView page = shadowOf((WebView) view(startedScreen(ZLUserCenterWebActivity.class), "webview_sdk_usercenter"));
		callBridge(page, "bindaccount", "unBind", "facebook", userid, token);
		assertTrue(gameGot("onExtAction onRefreshAccountInfo ").contains("showType=1"));
		assertTrue(page.getLastEvaluatedJavascript().contains("\"showtype\":\"1\""));
	}

	@Test
	public void theUserCentreByApiGetsTheTokenAndKeepsAnHttpsServerWithTheDnsOptionOn() throws Exception {
		String token = guestLogin().getString("token");
		// Points the SDK at an https address with no host list; the loaded URL must keep that
		// address with useDns on.
		HttpConstant.init(StringUtil.ofTable("zl_appId", config.getString("appId"), "app_key", config.getString("appKey")), new ArrayList<String>(Arrays.asList("https://127.0.0.1:18080")), null);
		HttpConstant.useDns = true;
		try {
			FennoLorSDK.startUserCenterWithAPI("/v2/usercenter/getusercenterjsp");
			String url = shadowOf((WebView) view(startedScreen(ZLUserCenterWebActivity.class), "webview_sdk_usercenter")).getLastLoadedUrl();
			assertTrue(url, url.startsWith("https://127.0.0.1:18080/v2/usercenter/getusercenterjsp?") && url.contains("token=" + token));
		} finally {
			// useDns is static, so it is set back to false whether or not the checks pass, keeping
			// it out of later tests.
			HttpConstant.useDns = false;
		}
	}

	/**
	 * Logs in as a guest through the guestQuickLogin action and returns that account; received is
	 * cleared afterwards.
	 */
	private JSONObject guestLogin() throws Exception {
		action("guestQuickLogin", null);
		JSONObject account = accountInfo(awaitReceived(ZLSDKStatusCode.LOGIN_SUCCESS));
		received.clear();
		return account;
	}

	/**
	 * Opens the account screen and taps the one saved account; the account it logs in with.
	 */
	private JSONObject loginWithTheFirstSavedAccount() throws Exception {
		sdk.login();
		ListView list = (ListView) view(startedScreen(ZLSDKSwitchAccountActivity.class), "zl_sdk_switch_account_user_list");
		// Exactly one saved account is expected; clicking its row logs in with it.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		return accountInfo(awaitReceived(ZLSDKStatusCode.LOGIN_SUCCESS));
	}

	/**
	 * Fills the own-account bind form that was just opened and binds; the account it reports.
	 */
	private JSONObject bindOwnAccount(String username) throws Exception {
		ZLSDKBindFennolorAccountActivity form = startedScreen(ZLSDKBindFennolorAccountActivity.class);
		((EditText) view(form, "zl_sdk_bind_fennolor_account_account_edit")).setText(username);
		((EditText) view(form, "zl_sdk_bind_fennolor_account_password_edit")).setText("secret");
		view(form, "zl_sdk_bind_fennolor_account_login_btn").performClick();
		// The bind result comes as REFRESH_ACCOUNTINFO, whose payload is the account JSON itself,
		// not wrapped in accountinfo.
		JSONObject account = new JSONObject(awaitReceived(ZLSDKStatusCode.REFRESH_ACCOUNTINFO));
		assertEquals(username, account.getString("showname"));
		assertTrue(form.isFinishing());
		return account;
	}

	private static JSONObject accountInfo(String loginSuccess) throws Exception {
		// LOGIN_SUCCESS payloads carry the account as a JSON string in the field accountinfo, so
		// it is parsed twice.
		return new JSONObject(new JSONObject(loginSuccess).getString("accountinfo"));
	}

	/**
	 * The screen the SDK started last, created and shown.
	 */
	private static <T extends Activity> T startedScreen(Class<T> type) {
		// A one-element array lets the polling lambda store the intent it found, since a lambda
		// can capture only effectively final locals.
		final Intent[] intent = new Intent[1];
		await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Fails unless the last started screen is of the asked type; setup() then creates, starts
		// and resumes it with that intent.
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	private static View view(Activity screen, String idName) {
		return screen.findViewById(FennoLorSDK.getResourceId(idName));
	}

	private static View view(View parent, String idName) {
		return parent.findViewById(FennoLorSDK.getResourceId(idName));
	}

	/**
	 * Calls the page's JS bridge object of that name, as the page's script does.
	 */
	private static void callBridge(ShadowWebView page, String object, String method, String... args) throws Exception {
		Object bridge = page.getJavascriptInterface(object);
		// Every argument is a String, so the method is looked up with that many String parameters;
		// a bridge method with other parameter types would not be found.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method call = bridge.getClass().getMethod(method, types);
		// getMethod finds only public methods; setAccessible lets invoke reach one even when the
		// bridge's class is not public.
		call.setAccessible(true);
		call.invoke(bridge, (Object[]) args);
	}
}
