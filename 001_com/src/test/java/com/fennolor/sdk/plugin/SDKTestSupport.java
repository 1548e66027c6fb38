package com.fennolor.sdk.plugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.evrivel.ue4.GameActivity;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.server.SDKServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Base of the SDK tests: starts the SDK server stand-in on the configured port (a fresh one for
 * each test), grants the storage permissions init asks for and starts the game's GameActivity,
 * which inits the channel SDK (FennolorAboardSDK) from the shipped config, as the game does.
 * {@link #action} runs a custom action as the game does and {@link #answer} waits for its answer;
 * {@link #gameGot} waits for a callback the game receives. What the core SDK's common listener
 * reports is also kept in {@link #received} as "CODE message". The device's media store, where
 * the SDK keeps its device id file, is {@link MediaStoreProvider}. Run under
 * flock /tmp/sdkserver.lock.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SDKTestSupport {
	protected static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
	protected static SDKServer server;
	protected JSONObject config;
	protected GameActivity activity;
	protected SDKBase sdk;
	protected final List<String> received = new CopyOnWriteArrayList<String>();
	protected final List<String> answers = new CopyOnWriteArrayList<String>();
	private final List<Map.Entry<String, HashMap<String, String>>> answered = new CopyOnWriteArrayList<Map.Entry<String, HashMap<String, String>>>();
	protected ZLCallbackListener channelListener;
	protected final ZLCallbackListener listener = new ZLCallbackListener() {
		@Override
		public void onResponse(ZLSDKStatusCode code, String info) {
			received.add(code + " " + info);
			if (channelListener != null) {
				channelListener.onResponse(code, info);
			}
		}
	};

	@Before
	public void startSDK() throws Exception {
		config = ConfigReader.loadConfig(RuntimeEnvironment.getApplication()).getJSONObject("init");
		server = SDKServer.start(Uri.parse(config.getString("server_oauth_url")).getPort());
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE_PERMISSIONS);
		startGame();
		await(() -> sdk.isInit());
		channelListener = FennoLorSDK.mListener;
		FennoLorSDK.mListener = listener;
	}

	/**
	 * Each test has a fresh server: accounts and bindings do not carry over.
	 */
	@After
	public void stopServerAfterTest() {
		stopServer();
	}

	/**
	 * Starts the game afresh, with a new channel SDK, which it inits.
	 */
	protected void startGame() throws Exception {
		resetSDK();
		Field instance = SDKBase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ShadowLog.clear();
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		sdk = activity.sdk;
	}

	/**
	 * Runs a custom action as the game does; the callback's answers are kept in {@link #answers} as
	 * "action {result}".
	 */
	protected String action(String name, HashMap<String, String> params) {
		return sdk.customAction(name, params, (action, result) -> {
			answered.add(new AbstractMap.SimpleEntry<String, HashMap<String, String>>(action, result));
			answers.add(action + " " + result);
		});
	}

	/**
	 * The result of the first answer of this name not yet taken, once it has come.
	 */
	protected HashMap<String, String> answer(String name) {
		Map.Entry<String, HashMap<String, String>> found = awaitFirst(() -> answered, entry -> entry.getKey().equals(name));
		answered.remove(found);
		return found.getValue();
	}

	/**
	 * Action params from keys and values.
	 */
	protected static HashMap<String, String> paramsOf(String... keysAndValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	/**
	 * The rest of the first line the game logged that starts with this prefix, once it has come.
	 */
	protected String gameGot(String prefix) {
		return awaitFirst(() -> ShadowLog.getLogsForTag("GameActivity"), item -> item.msg.startsWith(prefix)).msg.substring(prefix.length());
	}

	/**
	 * The SDK's state is static and outlives a test: it starts afresh.
	 */
	private static void resetSDK() throws Exception {
		FennoLorSDK.mInitStatus = InitStatus.UNINITED;
		FennoLorSDK.is_get_show_plat = false;
		FennoLorSDK._mAccountInfo = null;
		FennoLorSDK.mZLThirdLoginCallBack = null;
		FennoLorSDK.setSDKStandAlone(false);
		for (String name : new String[]{"SAVE_UNIQUEID", "mCurActivity"}) {
			Field field = DeviceUtil.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	protected static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Inits the core SDK afresh, as FennolorAboardSDK does, with the shipped config and the given
	 * app key.
	 */
	protected void initSDK(String appKey) throws Exception {
		resetSDK();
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
	protected String awaitReceived(ZLSDKStatusCode code) {
		String prefix = code + " ";
		return awaitFirst(() -> received, entry -> entry.startsWith(prefix)).substring(prefix.length());
	}

	/**
	 * The first of the items that matches, once there is one.
	 */
	private static <T> T awaitFirst(Supplier<? extends Iterable<T>> items, Predicate<T> match) {
		List<T> found = new ArrayList<T>();
		await(() -> {
			for (T item : items.get()) {
				if (match.test(item)) {
					return found.add(item);
				}
			}
			return false;
		});
		return found.get(0);
	}

	/**
	 * The device's media store as far as the SDK uses it: images inserted with a display name and
	 * relative path, kept in files, found by display name or by path. Its images outlive a test, as
	 * a device's do.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		private static final List<ContentValues> images = new CopyOnWriteArrayList<ContentValues>();
		private static File folder;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
			for (ContentValues image : images) {
				String path = Environment.getExternalStorageDirectory() + File.separator + image.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + File.separator + image.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
				boolean byPath = selectionArgs != null && selectionArgs[0].equals(path);
				if (byPath || String.valueOf(selection).contains("'" + image.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + "'")) {
					cursor.addRow(new Object[]{image.getAsLong(MediaStore.MediaColumns._ID), image.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), path});
				}
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues image = new ContentValues(values);
			image.put(MediaStore.MediaColumns._ID, (long) images.size() + 1);
			images.add(image);
			return ContentUris.withAppendedId(uri, images.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			try {
				if (folder == null) {
					folder = Files.createTempDirectory("media").toFile();
				}
				return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
			} catch (IOException e) {
				throw new FileNotFoundException(e.toString());
			}
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
