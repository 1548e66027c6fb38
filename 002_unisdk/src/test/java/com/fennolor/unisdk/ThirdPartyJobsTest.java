/*
 * Drives the SDK's third-party features the way the game calls them, and checks what reaches the
 * shadowed Android framework and the libraries' recorded calls. share() sends a share action
 * through customAction and reduces its answer to "callback stateCode platform". install()
 * registers apps with Robolectric's package manager so that share and store intents can resolve.
 * Facebook events are read back from the logger's recorded list and SDK settings through
 * reflection, and store links from the activity's started intents. The Play Games test moves the
 * shadowed clock by hand and idles the main looper to set the order of the two logins.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKLoginCallback;
import com.google.android.play.core.review.ReviewManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's share actions, Facebook events, in-app review and store page, through the channel
 * SDK's customAction; the Play Games login through ZLThirdParty, as the SDK's logins use it.
 */
public class ThirdPartyJobsTest extends com.fennolor.sdk.plugin.SDKTestSupport {

	/** Runs a share action as the game does: "callback stateCode platform" of its answer. */
	private String share(String action, String... keyValues) {
		// A copy-on-write list, so a callback from any thread can add to it while await reads it.
		final List<String> got = new CopyOnWriteArrayList<String>();
		sdk.customAction(action, paramsOf(keyValues), (name, result) -> got.add(name + " " + result.get("stateCode") + " " + result.get("platform")));
		await(() -> !got.isEmpty());
		// Only the first answer is returned; a second callback for the same action would go
		// unchecked.
		return got.get(0);
	}

	/** The device has these apps, each handling this action for any content, or for this data scheme. */
	private void install(String action, String scheme, String... packageNames) throws Exception {
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		for (String packageName : packageNames) {
			ComponentName component = new ComponentName(packageName, packageName + ".Main");
			// The activity is registered first, because the filter below is attached to this
			// component.
			packageManager.addActivityIfNotPresent(component);
			IntentFilter filter = new IntentFilter(action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			if (scheme == null) {
				// With no scheme the filter matches any MIME type, so send intents that carry a
				// type resolve; with a scheme it matches only URIs such as https: or market:
				// links.
				filter.addDataType("*/*");
			} else {
				filter.addDataScheme(scheme);
			}
			packageManager.addIntentFilterForActivity(component, filter);
		}
	}

	@Test
	public void sharesAnswerTheGameAndFailWithoutTheirFieldOrApp() throws Exception {
		// Before any app is installed, Line sharing answers -1, the failure state code.
		assertEquals("onShare2Line -1 line", share("share2Line", "description", "hi"));
		// No Facebook app is installed, yet the Facebook share below still answers 0 when it is
		// given its targetUrl.
		install(Intent.ACTION_SEND, null, "com.vkontakte.android", "jp.naver.line.android", "com.twitter.android");
		assertEquals("onShare2VK 0 vk", share("share2VK", "shareType", "3", "description", "hi", "imagePath", "/sdcard/shot.png"));
		// getNextStartedActivity takes the oldest unread started intent, here the one the VK share
		// launched.
		Intent vkShare = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.vkontakte.android hi", vkShare.getPackage() + " " + vkShare.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("onShare2Facebook 0 facebook", share("share2Facebook", "targetUrl", "https://example.com/game"));
		// Without targetUrl the Facebook share fails with -1 but still reports its platform name.
		assertEquals("onShare2Facebook -1 facebook", share("share2Facebook", "shareType", "1"));
		assertEquals("onShare2Twitter 0 twitter", share("share2Twitter", "shareType", "2", "videoPath", "/sdcard/clip.mp4"));
		assertEquals("onShare2Line 0 line", share("share2Line", "description", "hi"));
		// SharePicture picks its app from the platform parameter and answers under the
		// onSharePicture name.
		assertEquals("onSharePicture 0 line", share("SharePicture", "platform", "line", "picture_path", "/sdcard/shot.png", "describe", "hi", "linkUrl", "https://example.com/game"));
	}

	@Test
	public void facebookEventsAndSettingsReachFacebook() throws Exception {
		// The logger's recorded list is static, so it is cleared to keep events from earlier tests
		// out of the comparison.
		AppEventsLogger.getLoggedEvents().clear();
		action("sendFacebookEvent", paramsOf("eventName", "Purchase", "ContentId", "gem_100", "PurchaseAmount", "4.99"));
		action("submitAdsInfo", paramsOf("type", "ad_click", "price", "0.5"));
		// The game's Purchase event arrives as "purchased" with amount 4.99, and content_type,
		// currency USD and num_items 1 are added beside content_id; the ad event keeps its own
		// name and its price.
		assertEquals(Arrays.asList("purchased 4.99 {content_id=gem_100, content_type=product, currency=USD, num_items=1}", "ad_click {price=0.5}"), AppEventsLogger.getLoggedEvents());

		action("setFacebookLoggerDebug", paramsOf("debug", "true"));
		action("setFacebookAutoLogger", paramsOf("enabled", "false"));
		// Turning debug on also adds APP_EVENTS to the logging behaviours.
		assertEquals("true false true", facebook("debugEnabled") + " " + facebook("autoLogAppEventsEnabled") + " " + ((Set<?>) facebook("loggingBehaviors")).contains(LoggingBehavior.APP_EVENTS));
	}

	/** A setting the Facebook SDK was given. */
	private static Object facebook(String name) throws Exception {
		// getDeclaredField throws NoSuchFieldException when FacebookSdk has no field by that name,
		// which fails the test; get(null) works only because the field is static.
		Field field = FacebookSdk.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void reviewFlowAndStorePageOpenAsTheGameAsks() throws Exception {
		// Flows are counted first because the list may already hold flows from other tests; the
		// wait then looks for exactly one more.
		int reviews = ReviewManager.getLaunchedFlows().size();
		action("googleReviewInApp", paramsOf());
		await(() -> ReviewManager.getLaunchedFlows().size() == reviews + 1);

		HashMap<String, String> game = paramsOf("packageName", "com.example.game");
		// The action answers "0" even though no app can open the link yet; the failure shows only
		// as a toast.
		assertEquals("0", action("openGooglePlayStore", game));
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("openGooglePlayStore Fail!", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// With only an https handler installed, the store page opens as a web link.
		install(Intent.ACTION_VIEW, "https", "com.example.browser");
		action("openGooglePlayStore", game);
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
		// Once a market: handler exists as well, the market link is used instead of the web one.
		install(Intent.ACTION_VIEW, "market", "com.example.store");
		action("openGooglePlayStore", game);
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** A Play Games login callback that notes "name ok" or "name message". */
	private static ZLThirdSDKLoginCallback playGames(final String name, final List<String> got) {
		return new ZLThirdSDKLoginCallback() {
			@Override
			public void onSuccess(String token, String uid, String nickname, String email) {
				got.add(name + " ok");
			}

			@Override
			public void onFailed(String msg) {
				got.add(name + " " + msg);
			}
		};
	}

	/**
	 * A Play Games login begun 20 s after a finished one, whose player takes 15 s to sign in, is not
	 * ended by the first login's 30 s timeout.
	 */
	@Test
	public void aSecondPlayGamesLoginOutlivesTheFirstOnesTimeout() {
		List<String> got = new CopyOnWriteArrayList<String>();
		ZLThirdParty.getInstance().login(activity, 1018, playGames("first", got));
		// Idling here lets the first login answer before the clock moves.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		ZLThirdParty.getInstance().login(activity, 1018, playGames("second", got));
		// The clock now stands 35 s after the first login began and 15 s after the second; the
		// idle below runs every main-thread task due by then.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
		shadowOf(Looper.getMainLooper()).idle();
		// Only these two entries: an onFailed message from either login would add an entry or take
		// the place of one.
		assertEquals(Arrays.asList("first ok", "second ok"), got);
	}
}
