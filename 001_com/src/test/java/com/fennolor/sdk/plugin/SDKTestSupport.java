package com.fennolor.sdk.plugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.server.SDKServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Base of the SDK tests: starts the SDK server stand-in on the configured port, makes a plain
 * Activity as the game's, grants the storage permissions init asks for and inits FennoLorSDK from
 * the shipped config to INIT_SUCCESS, as FennolorAboardSDK does. What the common listener receives
 * is kept in {@link #received} as "CODE message". Run under flock /tmp/sdkserver.lock.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SDKTestSupport {
	protected static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
	protected static SDKServer server;
	protected JSONObject config;
	protected Activity activity;
	protected final List<String> received = new CopyOnWriteArrayList<String>();
	protected final ZLCallbackListener listener = new ZLCallbackListener() {
		@Override
		public void onResponse(ZLSDKStatusCode code, String info) {
			received.add(code + " " + info);
		}
	};

	@Before
	public void startSDK() throws Exception {
		config = ConfigReader.loadConfig(RuntimeEnvironment.getApplication()).getJSONObject("init");
		if (server == null) {
			server = SDKServer.start(Uri.parse(config.getString("server_oauth_url")).getPort());
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(STORAGE_PERMISSIONS);
		initSDK(config.getString("appKey"));
		awaitReceived(ZLSDKStatusCode.INIT_SUCCESS);
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Inits the SDK afresh (its state is static and outlives a test) with the shipped config and
	 * the given app key.
	 */
	protected void initSDK(String appKey) throws Exception {
		FennoLorSDK.mInitStatus = InitStatus.UNINITED;
		FennoLorSDK.is_get_show_plat = false;
		FennoLorSDK._mAccountInfo = null;
		FennoLorSDK.mZLThirdLoginCallBack = null;
		received.clear();
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(config.getString("server_oauth_url"), config.getString("server_back_url")));
		ArrayList<String> hosts = new ArrayList<String>(Arrays.asList(config.getString("server_host_url"), config.getString("server_host_back_url")));
		FennoLorSDK.init(activity, listener, config.getString("appId"), appKey, urls, hosts, config.getBoolean("isAndroid"));
		FennoLorSDK.setScreenOrientation(config.getString("orientation"));
	}

	/**
	 * Runs the main looper (and its clock) until the condition holds, for at most 10 s.
	 */
	protected static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The message of the first status of this code the common listener got, once it has come.
	 */
	protected String awaitReceived(final ZLSDKStatusCode code) {
		final String prefix = code + " ";
		final String[] found = new String[1];
		await(() -> {
			for (String entry : received) {
				if (entry.startsWith(prefix)) {
					found[0] = entry.substring(prefix.length());
					return true;
				}
			}
			return false;
		});
		return found[0];
	}
}
