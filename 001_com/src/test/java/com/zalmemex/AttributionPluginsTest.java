package com.zalmemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.zalmemex.adjustplugin.AdjustManager;
import com.zalmemex.appsflyerplugin.AppsFlyerManager;
import com.zalmemex.firebaseplugin.FirebaseAnalyticsManager;
import com.zalmemex.firebaseplugin.FirebaseInAppMessageManager;
import com.zalmemex.firebaseplugin.FirebaseMessageManager;
import com.zalmemex.firebaseplugin.FirebaseRemoteManager;
import com.zalmemex.firebaseplugin.services.ZLFirebase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AppsFlyer, Adjust and Firebase actions, called on the managers as FennolorAboardSDK.customAction
 * calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionPluginsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<HashMap<String, String>> answers = new ArrayList<>();

	/**
	 * As FennolorAboardSDK.initImpl does when Firebase is enabled.
	 */
	@Before
	public void startFirebase() {
		ZLFirebase.setActivity(activity);
	}

	private static HashMap<String, String> map(String... keyValues) {
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void sendAppsFlyerEventSendsEveryValueAsTextAndDropsBadJson() {
		AppsFlyerManager manager = AppsFlyerManager.getInstance(activity.getApplication());
		manager.sendAppsFlyerEvent(activity, "af_level_achieved", "{\"level\":5,\"mode\":\"pvp\"}", answers::add);
		AppsFlyerLib.Event event = last(AppsFlyerLib.getInstance().getLoggedEvents());
		assertEquals("af_level_achieved", event.name);
		assertEquals("5", event.values.get("level"));
		assertEquals("pvp", event.values.get("mode"));
		assertEquals("0", answers.get(0).get("state"));

		int sent = AppsFlyerLib.getInstance().getLoggedEvents().size();
		manager.sendAppsFlyerEvent(activity, "af_level_achieved", "{level", answers::add);
		assertEquals(sent, AppsFlyerLib.getInstance().getLoggedEvents().size());
		assertEquals(1, answers.size());
	}

	@Test
	public void getAppsFlyerIdAnswersTheInstallId() {
		String id = AppsFlyerManager.getInstance(activity.getApplication()).getAppsFlyerId(activity);
		assertTrue(id, id.matches("\\d+-\\d+"));
		assertEquals(id, AppsFlyerManager.getInstance(activity.getApplication()).getAppsFlyerId(activity));
	}

	@Test
	public void generateAppsFlyerInviteLinkBuildsTheLinkOrAnswersBadParams() {
		AppsFlyerManager manager = AppsFlyerManager.getInstance(activity.getApplication());
		manager.generateAppsFlyerInviteLink(activity, map("oneLinkId", "Ab12", "channel", "mail", "level", "3"), answers::add);
		assertEquals("0", answers.get(0).get("flag"));
		String url = answers.get(0).get("inviteUrl");
		assertTrue(url, url.contains("/Ab12?") && url.contains("af_channel=mail") && url.contains("level=3"));

		manager.generateAppsFlyerInviteLink(activity, map("channel", "mail"), answers::add);
		assertEquals("3", answers.get(1).get("flag"));
	}

	@Test
	public void sendAdjustEventTracksTokenRevenueAndCallbackParameters() {
		AdjustManager.getInstance(activity.getApplication()).sendAdjustEvent(map("eventToken", "abc123", "revenue", "0.99", "currency", "EUR", "level", "7"));
		AdjustEvent event = last(Adjust.getTrackedEvents());
		assertEquals("abc123", event.eventToken);
		assertEquals(0.99, event.revenue, 0);
		assertEquals("EUR", event.currency);
		assertEquals("{level=7}", event.callbackParameters.toString());
	}

	@Test
	public void getAdjustIdAnswersTheSameDeviceId() {
		String adid = AdjustManager.getInstance(activity.getApplication()).getAdjustId();
		assertTrue(adid, adid.matches("[0-9a-f]{32}"));
		assertEquals(adid, AdjustManager.getInstance(activity.getApplication()).getAdjustId());
	}

	@Test
	public void getGoogleAdIdAnswersOnTheMainThread() {
		AdjustManager.getInstance(activity.getApplication()).getGoogleAdId(activity, answers::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(answers.get(0).get("googleAdId").matches("[0-9a-f-]{36}"));
	}

	@Test
	public void sendFirebaseEventLogsTheNamedEventWithItsParams() {
		FirebaseAnalyticsManager.getInstance(activity.getApplication()).logEventToFirebase(map("eventName", "level_up", "level", "3"));
		FirebaseAnalytics.Event event = last(FirebaseAnalytics.getInstance(activity).getLoggedEvents());
		assertEquals("level_up", event.name);
		assertEquals("3", event.params.getString("level"));
		assertFalse(event.params.containsKey("eventName"));
	}

	/**
	 * FennolorAboardSDK's checkPrediction: the event is sent unless the remote flag is "false".
	 */
	private void checkPrediction(final String checkPredictionName, final String sendEventName) {
		int id = activity.getResources().getIdentifier("remote_config_defaults", "xml", activity.getPackageName());
		FirebaseRemoteManager.getInstance().setDefaultsAsync(id);
		FirebaseRemoteManager.getInstance().fetchAndActive(activity, (functionCode, result) -> {
			assertEquals(0, functionCode);
			assertTrue(result.contains("\"isSuccess\":true"));
			Map<String, String> maps = new HashMap<>();
			maps.put("paramType", "0");
			maps.put("paramKey", checkPredictionName);
			if (!"false".equals(FirebaseRemoteManager.getInstance().getParam(maps))) {
				FirebaseAnalyticsManager.getInstance(activity.getApplication()).logEventToFirebase(map("eventName", sendEventName));
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkPredictionSendsTheEventOnlyWhenThePredictionHolds() {
		List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
		checkPrediction("predicted_to_spend", "spend_offer");
		assertEquals("spend_offer", last(events).name);
		int sent = events.size();
		checkPrediction("predicted_to_churn", "churn_offer");
		assertEquals(sent, events.size());
	}

	@Test
	public void firebaseSubscribeToTopicAnswersCodeOneWithItsResult() throws Exception {
		List<String> results = new ArrayList<>();
		FirebaseMessageManager.getInstance().subscribeToTopic(map("topic", "news"), (code, result) -> results.add(code + result));
		FirebaseMessageManager.getInstance().subscribeToTopic(map("topic", "bad topic"), (code, result) -> results.add(code + result));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.get(0), results.get(0).startsWith("1") && new JSONObject(results.get(0).substring(1)).getBoolean("isSuccess"));
		assertFalse(results.get(1), new JSONObject(results.get(1).substring(1)).getBoolean("isSuccess"));
	}

	@Test
	public void refreshFirebaseTokenAnswersTheTokenWithCodeZero() throws Exception {
		List<String> results = new ArrayList<>();
		FirebaseMessageManager.getInstance().getFirebaseMessageToken((code, result) -> results.add(code + result));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.get(0).startsWith("0"));
		assertFalse(new JSONObject(results.get(0).substring(1)).optString("token", "").isEmpty());
	}

	@Test
	public void aClickedInAppMessageReachesItsListener() throws Exception {
		List<String> results = new ArrayList<>();
		FirebaseInAppMessageManager.getInstance().setFirebaseInAppMessageListener((code, message) -> results.add(code + message));
		FirebaseInAppMessaging.getInstance().triggerEvent("level_up");
		assertTrue(results.get(0).startsWith("0"));
		assertEquals("level_up", new JSONObject(results.get(0).substring(1)).getString("campaignName"));
	}
}
