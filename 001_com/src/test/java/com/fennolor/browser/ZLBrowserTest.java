package com.fennolor.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * openUrl as FennolorAboardSDK runs it: ZLBrowser on the UI thread, each report turned into
 * onOpenUrl with "flag".
 */
@RunWith(RobolectricTestRunner.class)
public class ZLBrowserTest {
	private final List<String> answers = new ArrayList<>();

	private void openUrl(Activity activity, HashMap<String, String> params) {
		ZLBrowser.getInstance(activity).pushBuiltInBrowserWebview(params, (i, map) -> {
			HashMap<String, String> param = new HashMap<>();
			if (map != null) {
				param.putAll(map);
			}
			param.put("flag", "" + i);
			answers.add(param.get("flag") + " " + param.get("url"));
		});
	}

	@Test
	public void openUrlShowsThePageAndReportsOpenAndClose() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, String> params = new HashMap<>();
		params.put("url", "http://127.0.0.1:18080/notice");
		openUrl(game, params);
		Intent started = shadowOf(game).getNextStartedActivity();
		ActivityController<ZLBrowserActivity> page = Robolectric.buildActivity(ZLBrowserActivity.class, started).setup();
		WebView webView = page.get().findViewById(page.get().getResources().getIdentifier("zl_browser_webview", "id", game.getPackageName()));
		assertEquals("http://127.0.0.1:18080/notice", shadowOf(webView).getLastLoadedUrl());
		page.get().findViewById(page.get().getResources().getIdentifier("zl_browser_close_btn", "id", game.getPackageName())).performClick();
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();
		assertEquals(List.of("0 http://127.0.0.1:18080/notice", "1 http://127.0.0.1:18080/notice"), answers);
	}

	@Test
	public void openUrlWithoutAUrlAnswersFailure() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		openUrl(game, new HashMap<>());
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(List.of("-1 "), answers);
	}
}
