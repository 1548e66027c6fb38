/*
 * Tests the plugin actions (Adjust, AppsFlyer, Firebase, crash reporting and ironSource) as the
 * game calls them through the SDK's action and customAction. Each test checks what the action
 * returned, the answers its callback added to the shared answers list, and the records that the
 * libraries' test accessors keep, such as tracked events, logs and reports. These records are read
 * with last() or compared to counts taken at the start of a test, so results left by other tests
 * do not matter. answerLine waits for asynchronous answers.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.dravovik.crashsight.crashreport.CrashReport;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;
import com.zalmemex.appsflyerplugin.AppsFlyerManager;
import com.zalmemex.firebaseplugin.services.ZLFirebase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The plugin jobs as the game runs them: Adjust, AppsFlyer, Firebase, crash reporting and
 * ironSource actions through the channel SDK's customAction, answered to the game.
 */
public class PluginJobsTest extends com.fennolor.sdk.plugin.SDKTestSupport {

	static <T> T last(List<T> list) {
		// Throws on an empty list, which fails the test when nothing was recorded.
		return list.get(list.size() - 1);
	}

	/**
	 * The first answer of the action callback that starts with this prefix, once it has come.
	 */
	String answerLine(final String prefix) {
		// Waits until a matching answer arrives, then returns the first match, not the latest.
		await(() -> answers.stream().anyMatch(a -> a.startsWith(prefix)));
		return answers.stream().filter(a -> a.startsWith(prefix)).findFirst().get();
	}

	@Test
	public void adjustActionsReachAdjust() {
		// An empty string means the action was handled with nothing to return. Parameters other
		// than the token, revenue and currency, here level, become the event's callback
		// parameters.
		assertEquals("", action("sendAdjustEvent", paramsOf("eventToken", "abc123", "revenue", "0.99", "currency", "EUR", "level", "7")));
		AdjustEvent event = last(Adjust.getTrackedEvents());
		assertEquals("abc123 0.99 EUR {level=7}", event.eventToken + " " + event.revenue + " " + event.currency + " " + event.callbackParameters);
		String adid = action("getAdjustId", paramsOf());
		// The Adjust id is 32 lowercase hex characters, and the same id must also reach the
		// callback.
		assertTrue(adid, adid.matches("[0-9a-f]{32}"));
		assertEquals("onGetAdjustId {adjustId=" + adid + "}", answerLine("onGetAdjustId"));
		action("getGoogleAdId", paramsOf());
		// The Google ad id has the 36-character UUID form with hyphens.
		assertTrue(answerLine("onGetGoogleAdId").matches("onGetGoogleAdId \\{googleAdId=[0-9a-f-]{36}\\}"));

		// forgetting the device stops Adjust until the game enables it again
		int tracked = Adjust.getTrackedEvents().size();
		action("setAdjustGdprForgetMe", paramsOf());
		action("sendAdjustEvent", paramsOf("eventToken", "forgotten"));
		action("setAdjustEnable", paramsOf("adjustEnable", "true"));
		action("sendAdjustEvent", paramsOf("eventToken", "kept"));
		// Only the "kept" event was tracked, since the one sent after forget-me was dropped.
		assertEquals(tracked + 1, Adjust.getTrackedEvents().size());
		assertEquals("kept", last(Adjust.getTrackedEvents()).eventToken);
	}

	@Test
	public void appsFlyerActionsReachAppsFlyerAndAnswer() {
		// eventValue is parsed as JSON, so level 5 is stored in the event's values as the string
		// "5".
		assertEquals("", action("sendAppsFlyerEvent", paramsOf("eventName", "af_level_achieved", "eventValue", "{\"level\":5}")));
		assertEquals("onSendAppsFlyerEvent {state=0}", answerLine("onSendAppsFlyerEvent"));
		AppsFlyerLib.Event event = last(AppsFlyerLib.getInstance().getLoggedEvents());
		assertEquals("af_level_achieved", event.name);
		assertEquals("5", event.values.get("level"));
		String afid = action("getAppsFlyerId", paramsOf());
		assertEquals("onGetAppsFlyerId {appsFlyerId=" + afid + "}", answerLine("onGetAppsFlyerId"));
		action("generateAppsFlyerInviteLink", paramsOf("oneLinkId", "Ab12", "channel", "mail", "level", "3"));
		String link = answerLine("onGenerateAppsFlyerInviteLink");
		// The link carries the oneLinkId in its path, the channel as af_channel and the extra
		// parameters, with flag 0.
		assertTrue(link, link.contains("flag=0") && link.contains("/Ab12?") && link.contains("af_channel=mail") && link.contains("level=3"));
		// AppsFlyer's actions the channel does not match itself reach it through UnisdkInterfacePlugin
		assertEquals("", action("logAdRevenue", paramsOf("monetizationNetwork", "applovin", "mediationNetwork", "IRONSOURCE",
				"currencyIso4217Code", "USD", "revenue", "0.05")));
		// The recorded ad revenue prints the monetization network, the mediation network, the
		// revenue and the currency.
		assertEquals("applovin IRONSOURCE 0.05 USD", last(AppsFlyerLib.getInstance().getAdRevenues()).toString());
		// "true" because the AppsFlyer module offers getAppsFlyerId.
		assertEquals("true", action("actionAvailable", paramsOf("availableActionName", "getAppsFlyerId")));
	}

	@Test
	public void appsFlyerBadParamsAndActionsItDoesNotHaveAreAnsweredAsTheModuleSays() {
		int sent = AppsFlyerLib.getInstance().getLoggedEvents().size();
		// Malformed eventValue JSON logs no event and adds no answer.
		action("sendAppsFlyerEvent", paramsOf("eventName", "af_level_achieved", "eventValue", "{level"));
		// Without a oneLinkId, the invite link answers flag 3.
		action("generateAppsFlyerInviteLink", paramsOf("channel", "mail"));
		// The list holds only that one answer, so the bad event was not answered at all.
		assertEquals("[onGenerateAppsFlyerInviteLink {flag=3}]", answers.toString());
		assertEquals(sent, AppsFlyerLib.getInstance().getLoggedEvents().size());
		// not the module's: the plugin leaves it to SDKBase
		assertEquals("", action("actionAvailable", paramsOf("availableActionName", "share2Facebook")));
	}

	@Test
	public void appsFlyerModuleSendsNoEventWithoutParams() throws Exception {
		int sent = AppsFlyerLib.getInstance().getLoggedEvents().size();
		// Called on the module directly with null parameters, the action returns an empty string.
		assertEquals("", AppsFlyerManager.getInstance(activity.getApplication()).action(activity, "sendAppsFlyerEvent", null, (name, result) -> answers.add(name)));
		sdk.customAction("sendAppsFlyerEvent", null, (name, result) -> answers.add(name));
		// Runs any work posted to the main looper, so that a late event or answer would show up
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sent, AppsFlyerLib.getInstance().getLoggedEvents().size());
		assertTrue(answers.isEmpty());
	}

	@Test
	public void firebaseEventsAndCheckPredictionReachAnalytics() {
		// The list is live, so later events appear in it without fetching it again.
		List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
		assertEquals("", action("sendFirebaseEvent", paramsOf("eventName", "level_up", "level", "3")));
		// TreeSet sorts the parameter names so the printed form is fixed.
		assertEquals("level_up [level] 3", last(events).name + " " + new TreeSet<>(last(events).params.keySet()) + " " + last(events).params.getString("level"));

		// The action returns "0" at once, and the spend_offer event is sent later, which is why
		// the test waits.
		assertEquals("0", action("checkPrediction", paramsOf("checkPredictionName", "predicted_to_spend", "sendEventName", "spend_offer")));
		await(() -> last(events).name.equals("spend_offer"));
		int sent = events.size();
		assertEquals("0", action("checkPrediction", paramsOf("checkPredictionName", "predicted_to_churn", "sendEventName", "churn_offer")));
		shadowOf(Looper.getMainLooper()).idle();
		// No event was added for the churn prediction.
		assertEquals(sent, events.size());
		// Without sendEventName, the check returns "1".
		assertEquals("1", action("checkPrediction", paramsOf("checkPredictionName", "predicted_to_spend")));
	}

	@Test
	public void firebaseMessagingAndInAppMessagesReachTheGame() {
		action("firebaseSubscribeToTopic", paramsOf("topic", "news"));
		assertEquals("onFirebaseSubscribeToTopic {result={\"isSuccess\":true,\"topic\":\"news\"}}", answerLine("onFirebaseSubscribeToTopic"));
		action("refreshFirebaseToken", paramsOf());
		// The answer must carry the same token that FirebaseMessaging gives.
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		assertTrue(answerLine("onRefreshFirebaseToken").contains("token=" + token));

		Intent newToken = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("token", "t-new");
		// A messaging intent with only a token reaches the game as an onRefreshFirebaseToken ext
		// action.
		Robolectric.buildService(ZLFirebase.class, newToken).create().startCommand(0, 1);
		assertEquals("{token=t-new}", gameGot("onExtAction onRefreshFirebaseToken "));
		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.title", "Gift")
				.putExtra("gcm.notification.body", "Come back").putExtra("gift", "gold");
		// The notification title and body and the data extras all reach the game in one ext
		// action.
		Robolectric.buildService(ZLFirebase.class, message).create().startCommand(0, 2);
		String notification = gameGot("onExtAction onFirebaseNotification ");
		assertTrue(notification, notification.contains("title=Gift") && notification.contains("body=Come back") && notification.contains("gift=gold"));

		FirebaseInAppMessaging.getInstance().triggerEvent("level_up");
		// The in-app message's campaignName is the triggering event's name.
		assertTrue(gameGot("onExtAction FirebaseInAppMessaging ").contains("\"campaignName\":\"level_up\""));
	}

	@Test
	public void crashActionsReachCrashlyticsAndCrashSight() {
		assertEquals("true", action("setUserIdentifier", paramsOf("userId", "u7")));
		assertEquals("true", action("setCrashObjectValue", paramsOf("level", "3")));
		assertEquals("true", action("setCustomCrashLog", paramsOf("log", "boss fight")));
		// Without a "log" key, the action returns "false" and logs nothing.
		assertEquals("false", action("setCustomCrashLog", paramsOf("other", "x")));
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		assertEquals("u7 3 boss fight", crashlytics.getUserId() + " " + crashlytics.getCustomKeys().get("level") + " " + last(crashlytics.getLogs()));

		action("setCrashSightUserId", paramsOf("userId", "u42"));
		action("crashSightSetAppVersion", paramsOf("appVersion", "1.2.3"));
		// The report merges the user id and the app version set just before with the exception's
		// own fields, and the TreeMap sorts the keys for a fixed printed form.
		action("crashSightException", paramsOf("category", "7", "type", "LuaError", "message", "nil value", "stack", "main.lua:3", "scene", "battle"));
		assertEquals("{appVersion=1.2.3, category=7, message=nil value, scene=battle, stack=main.lua:3, type=LuaError, userId=u42}",
				new TreeMap<>(last(CrashReport.getReports())).toString());
		action("crashSightLog", paramsOf("level", "1", "tag", "Game", "message", "boss failed"));
		action("crashSightLog", paramsOf("tag", "Game", "message", "boss spawned"));
		List<String> logs = CrashReport.getLogs();
		// A level of 1 is written as 6 and a missing level as 2, and each line reads level/tag:
		// message.
		assertEquals("[6/Game: boss failed, 2/Game: boss spawned]", logs.subList(logs.size() - 2, logs.size()).toString());
	}

	@Test
	public void crashSightTestCrashReportsEachType() {
		int reports = CrashReport.getReports().size();
		action("crashSightTestCrash", paramsOf());
		// The default crash report is awaited, while the native and anr ones are checked without
		// waiting.
		await(() -> CrashReport.getReports().size() > reports);
		assertEquals("java This is a Test Exception", last(CrashReport.getReports()).get("category") + " " + last(CrashReport.getReports()).get("message"));
		action("crashSightTestCrash", paramsOf("crashType", "native"));
		assertEquals("native", last(CrashReport.getReports()).get("category"));
		action("crashSightTestCrash", paramsOf("crashType", "anr"));
		assertEquals("anr", last(CrashReport.getReports()).get("category"));
	}

	@Test
	public void ironSourceInitThenAdsAndSettingsAnswerTheGame() {
		// Before ironSource is initialised, showing an ad returns null.
		assertNull(action("ironSourceAdsShow", paramsOf("adsType", "ironSourceRewardedVideo")));
		// Initialising without a callback also returns null.
		assertNull(sdk.customAction("ironSourceInit", paramsOf(), null));
		final List<String> ads = new ArrayList<>();
		// Each answer is recorded as its name and its result sorted by key.
		assertEquals("", sdk.customAction("ironSourceInit", paramsOf(), (name, result) -> ads.add(name + " " + new TreeMap<>(result))));
		assertEquals("", action("ironSourceAdsShow", paramsOf("adsType", "ironSourceRewardedVideo", "adsId", "main_menu")));
		// Initialising reports rewarded-video availability and an interstitial ready, and showing
		// the rewarded video reports opened, rewarded with its placement, then closed.
		assertEquals("[onIronSourceRewardedVideo {available=true, event=onRewardedVideoAvailabilityChanged}, "
				+ "onIronSourceInterstitial {event=onInterstitialAdReady}, onIronSourceRewardedVideo {event=onRewardedVideoAdOpened}, "
				+ "onIronSourceRewardedVideo {event=onRewardedVideoAdRewarded, placementName=main_menu}, "
				+ "onIronSourceRewardedVideo {event=onRewardedVideoAdClosed}]", ads.toString());
		assertEquals("true", action("ironSourceCustomAction", paramsOf("methodName", "isRewardedVideoAvailable")));

		action("ironSourceAdvancedSettings", paramsOf("methodName", "setSegment", "segmentName", "whales", "level", "12"));
		String settings = answerLine("onIronSourceAdvancedSettings");
		// The settings answer echoes the segment fields and names its back method onSetSegment.
		assertTrue(settings, settings.contains("segmentName=whales") && settings.contains("level=12") && settings.contains("methodBackName=onSetSegment"));
		assertTrue(IronSource.getSegment().toString(), IronSource.getSegment().toString().contains("segName=whales"));
	}
}
