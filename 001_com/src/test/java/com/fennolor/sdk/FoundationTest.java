/*
 * Checks the SDK's helpers under Robolectric: the account store in SharedPreferences,
 * null-tolerant tables and JSON parsing, the timer's stop path, log filtering and saving, server
 * failover, the pay callback's map form, the closing of device id files, the media store
 * permission prompt and the device type from screen size. Two media store providers defined here
 * stand in for the store in the device id tests. openFiles reads the process's descriptor table to
 * show that reading the id leaves no file open.
 */
package com.fennolor.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;


import com.fennolor.log.ZLLog;
import com.fennolor.log.constants.LogLevel;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.plugin.SDKTestSupport;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.TimerUtil;
import com.fennolor.sdk.util.ZLOperateImageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	@Test
	public void accountStoreSavesSwitchesRemovesAndGivesTheLoginJson() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AccountSaveInfo store = new AccountSaveInfo(context.getSharedPreferences("FennoLorSDK", Context.MODE_PRIVATE));
		Map<String, String> guest = new HashMap<>();
		guest.put("userid", "u1");
		guest.put("token", "t1");
		guest.put("showname", "guest1");
		// The guest is saved under type 1; the second account, with a different userid and token,
		// goes under 1004 and becomes current.
		AccountKey guestKey = store.saveAccountInfo(1, guest);
		Map<String, String> fb = new HashMap<>(guest);
		fb.put("userid", "u2");
		fb.put("token", "t2");
		AccountKey fbKey = store.saveAccountInfo(1004, fb);
		assertEquals(fbKey, store.getCurAccount());
		// Saving the guest again with its own stored map still leaves two keys, with the guest
		// first.
		store.saveAccountInfo(1, store.getAccountMap(guestKey));
		assertEquals(Arrays.asList(guestKey, fbKey), store.getAccountKeys());
		assertEquals("t1", store.getToken(guestKey));

		// getAccountInfoStr yields JSON whose "accountinfo" field is itself a JSON string, so it
		// is parsed twice.
		JSONObject info = new JSONObject(new JSONObject(store.getAccountInfoStr(store.getAccountMap(guestKey))).getString("accountinfo"));
		assertEquals("t1", info.getString("token"));
		assertEquals("u1", info.getString("userid"));

		store.removeAccountType(guestKey);
		assertEquals(fbKey, store.getCurAccount());
		assertNull(store.getAccountMap(guestKey));
	}

	@Test
	public void nullValuesAndBadJsonDoNotBreakRequests() {
		// Hashtable rejects null values, so ofTable has to turn the null username into an empty
		// string.
		Hashtable<String, String> table = StringUtil.ofTable("appid", "1", "username", null);
		assertEquals("", table.get("username"));
		// A non-JSON body such as an HTML error page, and null, both give an empty map instead of
		// an exception; a number comes back as its text.
		assertTrue(JSONUtil.getStringMap("<html>502</html>").isEmpty());
		assertTrue(JSONUtil.getStringMap(null).isEmpty());
		assertEquals("0", JSONUtil.getStringMap("{\"retcode\":0}").get("retcode"));
	}

	@Test
	public void stopTimerStillEndsWithOnStopTimer() {
		List<String> events = new ArrayList<>();
		TimerUtil.startTimer(0.5f, 0.5f, new ZLTimeCallbackListener() {
			public void onStartTimer() { events.add("start"); }
			public void onPerTimeChange() { events.add("tick"); }
			public void onStopTimer() { events.add("stop"); }
		});
		TimerUtil.stopTimer();
		// stopTimer ran before the looper did anything; 2 s of looper time gives any pending tick
		// a chance, yet the list has none and still ends with "stop".
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(Arrays.asList("start", "stop"), events);
	}

	@Test
	public void logLevelAndSaveSwitchDecideWhatIsKept() throws Exception {
		File dir = Files.createTempDirectory("zllog").toFile();
		ZLLog log = ZLLog.getInstance();
		log.setPath(dir.getAbsolutePath());
		log.setSaveEnabled(true);
		// At WARN the info line is dropped, the warning is kept, and important is kept whatever
		// the level; once saving is off, even an error is not written.
		log.setLogLevel(LogLevel.WARN);
		log.i("10000001", "dropped");
		log.w("90000003", "kept");
		log.important("10000026", "always");
		log.setSaveEnabled(false);
		log.e("30000007", "not saved");
		log.setLogLevel(LogLevel.DEBUG);
		// Each saved line holds its code, a space and the text, e.g. "90000003 kept".
		String saved = new String(Files.readAllBytes(new File(dir, "zl_sdk.log").toPath()));
		assertFalse(saved.contains("dropped"));
		assertTrue(saved.contains("90000003 kept"));
		assertTrue(saved.contains("always"));
		assertFalse(saved.contains("not saved"));
	}

	@Test
	public void serverFailoverMovesToTheBackupAndWraps() {
		Hashtable<String, String> app = StringUtil.ofTable("zl_appId", "1", "app_key", "k");
		HttpConstant.init(app, new ArrayList<>(Arrays.asList("http://a/", "http://b")), new ArrayList<>(Arrays.asList("a", "b")));
		assertEquals("http://a", HttpConstant.getZlSvrUrl());
		HttpConstant.nextZlSvr();
		assertEquals(1, HttpConstant.getZlSvrIndex());
		assertEquals("http://b", HttpConstant.getZlSvrUrl());
		assertEquals("b", HttpConstant.getZlSvrHost());
		HttpConstant.nextZlSvr();
		assertEquals("http://a", HttpConstant.getZlSvrUrl());
	}

	@Test
	public void payMapResultReachesTheBillAndOrderForm() {
		String[] got = new String[3];
		// The lambda implements the three-argument callback, so the map form of onResponse is a
		// default method that takes billId and orderId out of the map.
		ZLPayCallbackListener listener = (code, billId, orderId) -> {
			got[0] = code.name();
			got[1] = billId;
			got[2] = orderId;
		};
		Map<String, String> result = new HashMap<>();
		result.put("billId", "b1");
		result.put("orderId", "o1");
		result.put("payType", "android");
		listener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, result);
		assertArrayEquals(new String[]{"PAY_SUCCESS", "b1", "o1"}, got);
	}

	/**
	 * The files this process holds open.
	 */
	private static List<String> openFiles() {
		List<String> paths = new ArrayList<>();
		// Each entry of /proc/self/fd is a symbolic link to what that descriptor has open, so this
		// works only on Linux; a descriptor closed between listing and reading throws and is
		// skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				paths.add(Files.readSymbolicLink(fd.toPath()).toString());
			} catch (IOException closedMeanwhile) {
			}
		}
		return paths;
	}

	@Test
	public void readingTheDeviceIdFileClosesIt() throws Exception {
		File screenshots = Environment.getExternalStoragePublicDirectory("DCIM/Screenshots");
		screenshots.mkdirs();
		File deviceIdFile = new File(screenshots, "zl_sdk_deviceid.png");
		// The file holds the id encoded together with its file name, which getDeviceIdLessAndroidQ
		// decodes back to "dev-1".
		Files.write(deviceIdFile.toPath(), DeviceUtil.encode("dev-1", "zl_sdk_deviceid.png").getBytes());
		assertEquals("dev-1", ZLOperateImageUtils.getInstance().getDeviceIdLessAndroidQ());
		// toRealPath resolves symbolic links, so the path compares with the link targets openFiles
		// returns.
		assertFalse(openFiles().contains(deviceIdFile.toPath().toRealPath().toString()));

		Context context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(OneEntryMediaStore.class, MediaStore.AUTHORITY);
		assertTrue(ZLOperateImageUtils.getInstance().saveDeviceIdToPictures(context, "dev-2"));
		assertEquals("dev-2", ZLOperateImageUtils.getInstance().getDeviceIdGreaterAndroidQ(context));
		// the test store keeps entry 4242 in a file of that name
		assertFalse(openFiles().stream().anyMatch(path -> path.endsWith(File.separator + "4242")));
	}

	/**
	 * A media store with one device id entry of its own, in a file as the test store keeps them.
	 */
	public static class OneEntryMediaStore extends SDKTestSupport.MediaStoreProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME});
			// Every query, whatever its selection, returns this single row: id 4242 named
			// zl_sdk_deviceid.png.
			cursor.addRow(new Object[]{4242L, "zl_sdk_deviceid.png"});
			return cursor;
		}
	}

	/**
	 * A media store whose device id entry an earlier install of the game made: this install may
	 * not write it, and asking to delete it gives a prompt.
	 */
	public static class EarlierInstallsMediaStore extends OneEntryMediaStore {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Any open of the entry throws RecoverableSecurityException carrying an Allow action,
			// as Android does when the user may grant access.
			PendingIntent allow = PendingIntent.getActivity(getContext(), 0, new Intent("allow"), PendingIntent.FLAG_IMMUTABLE);
			throw new RecoverableSecurityException(new SecurityException(uri + " is not yours"), "Allow?",
					new RemoteAction(Icon.createWithData(new byte[0], 0, 0), "Allow", "Allow", allow));
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle prompt = new Bundle();
			prompt.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
			return prompt;
		}
	}

	@Test
	public void aSaveOverAnEarlierInstallsEntryIsNotReportedDone() {
		Robolectric.setupContentProvider(EarlierInstallsMediaStore.class, MediaStore.AUTHORITY);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With an Activity, the save is not reported done and an intent sender request with code
		// 500010 is started.
		assertFalse(ZLOperateImageUtils.getInstance().saveDeviceIdToPictures(activity, "dev-3"));
		assertEquals(500010, org.robolectric.Shadows.shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// With the application context, which is not an Activity, the save also returns false.
		assertFalse(ZLOperateImageUtils.getInstance().saveDeviceIdToPictures(RuntimeEnvironment.getApplication(), "dev-3"));
	}

	@Test
	public void aSixAndAHalfInchPhoneIsAPhone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 1080 × 2400 pixels at 405 dpi is 2.67 × 5.93 inches, a diagonal of about 6.50 inches.
		ShadowDisplay display = org.robolectric.Shadows.shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setWidth(1080);
		display.setHeight(2400);
		display.setXdpi(405);
		display.setYdpi(405);
		assertEquals("android_phone", DeviceUtil.getDeviceType(activity));
	}
}
