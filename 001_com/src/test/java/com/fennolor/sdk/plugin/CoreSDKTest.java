/*
 * Drives the core SDK's init and auto login through FennoLorSDK directly and reads the outcomes
 * from the received list, which holds "CODE message" strings. The game has already inited the SDK
 * before each test, so initSDK resets the static state and clears received first.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;

import org.junit.Test;

import java.util.Map;

/**
 * Error paths of the core SDK's init and auto login, called as FennolorAboardSDK calls them.
 */
public class CoreSDKTest extends SDKTestSupport {

	@Test
	public void initTellsWhyItFails() throws Exception {
		initSDK("");
		// An empty app key yields the parameter error code with this exact message.
		assertEquals("init sdk params error!", awaitReceived(ZLSDKStatusCode.INIT_PARAMETER_ERROR));

		initSDK("not-the-key");
		// A wrong key is reported as a signature error, and no INIT_SUCCESS may also appear in
		// received.
		awaitReceived(ZLSDKStatusCode.INIT_GET_SIG_ERROR);
		assertTrue(received.toString(), received.stream().noneMatch(s -> s.startsWith("INIT_SUCCESS")));
	}

	@Test
	public void aTokenTheServerRefusesLeadsBackToTheAccountScreen() throws Exception {
		FennoLorSDK.guestQuickLogin(activity);
		awaitReceived(ZLSDKStatusCode.LOGIN_SUCCESS);
		AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
		Map<String, String> account = FennoLorSDK.getAccountInfo().getAccountMap(key);
		// The saved account is rewritten with a token the server does not accept, so the next auto
		// login is refused.
		account.put("token", "expired");
		FennoLorSDK.getAccountInfo().saveAccountInfo(key.getUserType(), account);

		FennoLorSDK.autoLogin();
		// The refusal arrives asynchronously, so the looper runs until an activity start is
		// queued. The saved account is then gone, and its map reads null.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ZLSDKSwitchAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, FennoLorSDK.getAccountInfo().getAccountMap(key));
	}
}
