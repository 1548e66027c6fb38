/*
 * Exercises three custom actions through sdk.customAction, with callbacks that record what they
 * get. openUrl starts ZLBrowserActivity, which the test builds from the started intent, checks and
 * closes. setSDKClientLogSetting changes where ZLLog output goes, checked against the saved log
 * file and ShadowLog. getZLConfiguration answers with one JSON string whose sections are checked,
 * once with the app's metadata and once without it.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fennolor.browser.ZLBrowserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * openUrl (the built-in browser), setSDKClientLogSetting and getZLConfiguration as the game runs
 * them through the channel SDK's customAction.
 */
public class BrowserAndConfigJobsTest extends com.fennolor.sdk.plugin.SDKTestSupport {

	@Test
	public void openUrlShowsThePageAndReportsOpenCloseAndAMissingUrl() {
		final List<String> reports = new ArrayList<>();
		String url = "http://127.0.0.1:18080/notice";
		// The browser's start intent is read straight after the call, with no looper run, and is
		// used to build the page.
		sdk.customAction("openUrl", paramsOf("url", url), (name, result) -> reports.add(name + " " + result.get("flag") + " " + result.get("url")));
		Intent started = shadowOf(activity).getNextStartedActivity();
		ActivityController<ZLBrowserActivity> page = Robolectric.buildActivity(ZLBrowserActivity.class, started).setup();
		int webViewId = page.get().getResources().getIdentifier("zl_browser_webview", "id", activity.getPackageName());
		// The page's web view must have loaded exactly the URL passed in the params.
		assertEquals(url, shadowOf((WebView) page.get().findViewById(webViewId)).getLastLoadedUrl());
		// Clicking the close button must finish the page. The controller then takes it through
		// pause, stop and destroy.
		page.get().findViewById(page.get().getResources().getIdentifier("zl_browser_close_btn", "id", activity.getPackageName())).performClick();
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();

		// Without a url param no activity starts, and the callback gets flag -1 with an empty url.
		sdk.customAction("openUrl", paramsOf(), (name, result) -> reports.add(name + " " + result.get("flag") + " " + result.get("url")));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Open reports flag 0 and close reports flag 1, both with the URL, followed by the -1 of
		// the missing-URL call.
		assertEquals(List.of("onOpenUrl 0 " + url, "onOpenUrl 1 " + url, "onOpenUrl -1 "), reports);
	}

	@Test
	public void setSDKClientLogSettingChangesWhatZLLogPrintsAndSaves() throws Exception {
		// Each setting is followed by one action, whose debug line shows the effect. With print 0
		// and save 1 isInit is only saved, with print 1 and save 0 getAppId is only printed, and
		// at warn level getChannelType's debug line goes nowhere.
		action("setSDKClientLogSetting", paramsOf("logPrint", "0", "logSave", "1", "logLevel", "debug"));
		action("isInit", paramsOf());
		action("setSDKClientLogSetting", paramsOf("logPrint", "1", "logSave", "0", "logLevel", "debug"));
		action("getAppId", paramsOf());
		action("setSDKClientLogSetting", paramsOf("logPrint", "1", "logSave", "1", "logLevel", "warn"));
		action("getChannelType", paramsOf());
		// each action is logged at debug level as "customAction functionName <action>"
		String saved = Files.readString(new File(activity.getExternalFilesDir("log"), "zl_sdk.log").toPath());
		StringBuilder printed = new StringBuilder();
		ShadowLog.getLogsForTag("ZLLog").forEach(item -> printed.append(item.msg).append('\n'));
		List<String> where = new ArrayList<>();
		for (String name : List.of("isInit", "getAppId", "getChannelType")) {
			where.add(name + (saved.contains("functionName " + name) ? " saved" : "") + (printed.indexOf("functionName " + name) >= 0 ? " printed" : ""));
		}
		// For example, isInit's line is in the file but not among the ZLLog-tagged logs, so its
		// entry reads "isInit saved".
		assertEquals(List.of("isInit saved", "getAppId printed", "getChannelType"), where);
	}

	@Test
	public void getZLConfigurationAnswersEverySection() throws Exception {
		final List<String> configs = new ArrayList<>();
		// The answer comes later, as the configData string in the callback's result.
		sdk.customAction("getZLConfiguration", paramsOf(), (name, result) -> configs.add(result.get("configData")));
		await(() -> !configs.isEmpty());
		JSONObject data = new JSONObject(configs.get(0));
		// A TreeSet sorts the keys, so the check does not depend on the order of keys in the JSON.
		assertEquals("[daizong, data, global, manifest, resource, thirdVersion, uniSdk]", new TreeSet<>(data.keySet()).toString());
		assertEquals("10001", data.getJSONObject("daizong").getString("appId"));
		assertEquals("demoadjusttk", data.getJSONObject("manifest").getJSONObject("adjust").getString("token"));
		assertEquals("fennolor-demo-dev-key", data.getJSONObject("manifest").getJSONObject("appsFlyer").getString("appsFlyerKey"));
		assertEquals("fennolor-demo-app-key", data.getJSONObject("resource").getJSONObject("ironSource").getString("appKey"));
		assertTrue(data.getJSONObject("thirdVersion").keySet().containsAll(List.of("adjust", "appsFlyer", "CrashSight", "firebaseAnalytics", "ironSource", "googlePay")));
		JSONObject uniSdk = data.getJSONObject("uniSdk");
		// uniSdk echoes the init config: zlAppID is the appId, and the first entry of zlUrlSet is
		// the oauth URL.
		assertEquals(config.getString("appId") + " " + config.getString("server_oauth_url"), uniSdk.getString("zlAppID") + " " + uniSdk.getJSONArray("zlUrlSet").getString(0));
	}

	@Test
	public void getZLConfigurationAnswersForAnAppWithoutMetaData() throws Exception {
		// Removing the application metadata empties the adjust token, while the appsFlyer key
		// keeps its value.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		final List<String> configs = new ArrayList<>();
		sdk.customAction("getZLConfiguration", paramsOf(), (name, result) -> configs.add(result.get("configData")));
		await(() -> !configs.isEmpty());
		JSONObject manifest = new JSONObject(configs.get(0)).getJSONObject("manifest");
		assertEquals("", manifest.getJSONObject("adjust").getString("token"));
		assertEquals("fennolor-demo-dev-key", manifest.getJSONObject("appsFlyer").getString("appsFlyerKey"));
	}
}
