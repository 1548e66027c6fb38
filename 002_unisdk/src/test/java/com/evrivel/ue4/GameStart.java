/*
 * Runs a whole game start by hand. It starts SDKServer on the port of the shipped config's
 * server_oauth_url, installs SDKTestSupport's media store provider, grants the permissions and
 * builds GameActivity, then waits for its SDK to init. It then calls login, picks the account
 * screen out of the started activities, builds it and clicks the guest button. It waits until the
 * game logs a line starting with onLogin, and the server is stopped whatever happens.
 */
package com.evrivel.ue4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.plugin.SDKTestSupport;
import com.fennolor.sdk.plugin.ZLSDKSwitchAccountActivity;
import com.fennolor.server.SDKServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.time.Duration;

/**
 * The start: runs the SDK server stand-in on 127.0.0.1 and the game's GameActivity, grants the
 * permissions a player would, then logs in as a guest through the account screen. It prints the
 * callbacks the game receives. Run it with: mvn -B -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		// Only log lines whose tag is GameActivity get through, so the output shows what the game
		// received and drops the SDK's own logging.
		ShadowLog.stream = new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				if (line.contains("/GameActivity:")) {
					super.println(line);
				}
			}
		};
		String serverUrl = ConfigReader.loadConfig(RuntimeEnvironment.getApplication()).getJSONObject("init").getString("server_oauth_url");
		SDKServer server = SDKServer.start(Uri.parse(serverUrl).getPort());
		try {
			Robolectric.setupContentProvider(SDKTestSupport.MediaStoreProvider.class, MediaStore.AUTHORITY);
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
					"android.permission.READ_MEDIA_VISUAL_USER_SELECTED", "android.permission.POST_NOTIFICATIONS");
			GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
			runUntil(() -> game.sdk.isInit());

			game.sdk.login();
			// Running the queued main-thread work records the account screen's start before the
			// test reads it.
			shadowOf(Looper.getMainLooper()).idle();
			Intent accountScreen = shadowOf(game).getNextStartedActivity();
			// Other activities may be started before the account screen, so each is taken from the
			// queue and skipped until the switch-account activity comes.
			while (!accountScreen.getComponent().getClassName().equals(ZLSDKSwitchAccountActivity.class.getName())) {
				accountScreen = shadowOf(game).getNextStartedActivity();
			}
			Activity screen = Robolectric.buildActivity(ZLSDKSwitchAccountActivity.class, accountScreen).setup().get();
			// The guest button is looked up by its resource name, so renaming that id in the
			// layout breaks this lookup.
			screen.findViewById(screen.getResources().getIdentifier("zl_sdk_switch_account_sign_guest", "id", screen.getPackageName())).performClick();
			runUntil(() -> ShadowLog.getLogsForTag("GameActivity").stream().anyMatch(log -> log.msg.startsWith("onLogin")));
		} finally {
			server.stop();
		}
	}

	/**
	 * This works like SDKTestSupport.await, but it allows 20 s and logs under the GameActivity tag
	 * before failing, so a timeout shows in the filtered output.
	 */
	private static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Log.i("GameActivity", "the game got no answer in time");
				throw new AssertionError("timed out");
			}
			// Each round advances the main looper's clock by 100 ms, which runs delayed tasks. The
			// sleep then gives background threads, such as HTTP calls, time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}
}
