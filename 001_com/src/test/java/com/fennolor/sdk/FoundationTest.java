package com.fennolor.sdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;


import com.fennolor.log.ZLLog;
import com.fennolor.log.constants.LogLevel;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.TimerUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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
		AccountKey guestKey = store.saveAccountInfo(1, guest);
		Map<String, String> fb = new HashMap<>(guest);
		fb.put("userid", "u2");
		fb.put("token", "t2");
		AccountKey fbKey = store.saveAccountInfo(1004, fb);
		assertEquals(fbKey, store.getCurAccount());
		store.saveAccountInfo(1, store.getAccountMap(guestKey));
		assertEquals(Arrays.asList(guestKey, fbKey), store.getAccountKeys());
		assertEquals("t1", store.getToken(guestKey));

		JSONObject info = new JSONObject(new JSONObject(store.getAccountInfoStr(store.getAccountMap(guestKey))).getString("accountinfo"));
		assertEquals("t1", info.getString("token"));
		assertEquals("u1", info.getString("userid"));

		store.removeAccountType(guestKey);
		assertEquals(fbKey, store.getCurAccount());
		assertNull(store.getAccountMap(guestKey));
	}

	@Test
	public void nullValuesAndBadJsonDoNotBreakRequests() {
		Hashtable<String, String> table = StringUtil.ofTable("appid", "1", "username", null);
		assertEquals("", table.get("username"));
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
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(Arrays.asList("start", "stop"), events);
	}

	@Test
	public void logLevelAndSaveSwitchDecideWhatIsKept() throws Exception {
		File dir = Files.createTempDirectory("zllog").toFile();
		ZLLog log = ZLLog.getInstance();
		log.setPath(dir.getAbsolutePath());
		log.setSaveEnabled(true);
		log.setLogLevel(LogLevel.WARN);
		log.i("10000001", "dropped");
		log.w("90000003", "kept");
		log.important("10000026", "always");
		log.setSaveEnabled(false);
		log.e("30000007", "not saved");
		log.setLogLevel(LogLevel.DEBUG);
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
}
