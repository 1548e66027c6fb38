package com.zalmemex;

import static org.junit.Assert.*;

import android.app.Activity;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ironsource.mediationsdk.IronSource;
import com.zalmemex.ads.ZLIronSourceAdsManager;
import com.zalmemex.crashsight.CrashSightManager;
import com.zalmemex.firebaseplugin.FirebaseCrashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The crash reporting and ironSource actions, called on the managers as FennolorAboardSDK.customAction
 * calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashAndAdsPluginsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static HashMap<String, String> map(String... keyValues) {
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static Map<String, String> lastReport() {
		List<Map<String, String>> reports = CrashReport.getReports();
		return reports.get(reports.size() - 1);
	}

	@Test
	public void crashSightExceptionAndLogReachCrashSight() {
		HashMap<String, String> params = map("category", "7", "type", "LuaError", "message", "nil value", "stack", "main.lua:3", "scene", "battle");
		String category = params.remove("category");
		CrashSightManager.getInstance(activity, true).postException(Integer.parseInt(category),
				params.remove("type"), params.remove("message"), params.remove("stack"), params);
		Map<String, String> report = lastReport();
		assertEquals("7", report.get("category"));
		assertEquals("LuaError", report.get("type"));
		assertEquals("nil value", report.get("message"));
		assertEquals("main.lua:3", report.get("stack"));
		assertEquals("battle", report.get("scene"));

		CrashSightManager.CRASHSIGHTLogUpload.e("Game", "boss failed");
		CrashSightManager.CRASHSIGHTLogUpload.d("Game", "boss spawned");
		List<String> logs = CrashReport.getLogs();
		assertEquals("[6/Game: boss failed, 3/Game: boss spawned]", logs.subList(logs.size() - 2, logs.size()).toString());
	}

	@Test
	public void setCrashSightUserIdMarksTheReports() {
		CrashSightManager.getInstance(activity, true).setUserId("u42");
		CrashSightManager.getInstance(activity, true).postException(4, "t", "m", "s", new HashMap<String, String>());
		assertEquals("u42", lastReport().get("userId"));
	}

	@Test
	public void crashSightTestCrashReportsEachType() throws Exception {
		CrashSightManager manager = CrashSightManager.getInstance(activity, true);
		Thread thread = new Thread() {
			@Override
			public void run() {
				throw new RuntimeException("This is a Test Exception");
			}
		};
		thread.start();
		thread.join();
		assertEquals("java", lastReport().get("category"));
		assertEquals("This is a Test Exception", lastReport().get("message"));
		manager.testNativeCrash();
		assertEquals("native", lastReport().get("category"));
		manager.testANRCrash();
		assertEquals("anr", lastReport().get("category"));
	}

	@Test
	public void crashlyticsSettersReachCrashlyticsAndAnswerWhetherTheyDid() {
		FirebaseCrashManager manager = FirebaseCrashManager.getInstance();
		assertEquals("true", String.valueOf(manager.setUserId(map("userId", "u7"))));
		assertEquals("true", String.valueOf(manager.setCustomCrashKey(map("level", "3"))));
		assertEquals("true", String.valueOf(manager.setCustomCrashLog(map("log", "boss fight"))));
		assertEquals("false", String.valueOf(manager.setCustomCrashLog(map("other", "x"))));
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		assertEquals("u7", crashlytics.getUserId());
		assertEquals("3", crashlytics.getCustomKeys().get("level"));
		assertEquals("[boss fight]", crashlytics.getLogs().toString());
	}

	@Test
	public void ironSourceInitThenRewardedVideoReportsItsEvents() {
		List<String> events = new ArrayList<>();
		ZLIronSourceAdsManager manager = ZLIronSourceAdsManager.getInstance(activity);
		manager.setAdsListener(activity, (kind, params) -> events.add(kind + ":" + params.get("event")));
		manager.init(activity);
		manager.showAds("RewardedVideo", "main_menu");
		assertEquals("[RewardedVideo:onRewardedVideoAvailabilityChanged, Interstitial:onInterstitialAdReady, "
				+ "RewardedVideo:onRewardedVideoAdOpened, RewardedVideo:onRewardedVideoAdRewarded, "
				+ "RewardedVideo:onRewardedVideoAdClosed]", events.toString());
	}

	@Test
	public void ironSourceAdvancedSettingsSetsTheSegment() {
		List<String> answers = new ArrayList<>();
		ZLIronSourceAdsManager.getInstance(activity).advancedSettings("setSegment", map("segmentName", "whales", "level", "12"),
				(code, params) -> answers.add(code + " " + params.get("segmentName")));
		assertEquals("[1001 whales]", answers.toString());
		assertTrue(IronSource.getSegment().toString(), IronSource.getSegment().toString().contains("segName=whales"));
		assertTrue(IronSource.getSegment().toString().contains("lvl=12"));
	}
}
