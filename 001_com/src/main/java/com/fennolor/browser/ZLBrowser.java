package com.fennolor.browser;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in browser: shows the page of params "url" in ZLBrowserActivity and reports through
 * the callback BROWSER_OPEN when the page is shown, BROWSER_CLOSE when the screen is closed and
 * BROWSER_FAIL when the page cannot be opened, each with {url[, msg]}.
 */
public class ZLBrowser {
	private static final String TAG = "ZLBrowser";
	public static final int BROWSER_OPEN = 0;
	public static final int BROWSER_CLOSE = 1;
	public static final int BROWSER_FAIL = -1;
	static final String EXTRA_URL = "url";

	private static ZLBrowser instance;
	private Activity mActivity;
	private ZLBrowserCallback mCallback;

	public static synchronized ZLBrowser getInstance(Activity activity) {
		if (instance == null) {
			instance = new ZLBrowser();
		}
		instance.mActivity = activity;
		return instance;
	}

	public void pushBuiltInBrowserWebview(HashMap<String, String> params, ZLBrowserCallback callback) {
		String url = params == null ? null : params.get(EXTRA_URL);
		if (TextUtils.isEmpty(url)) {
			ZLLog.getInstance().d(TAG, "pushBuiltInBrowserWebview url is empty!");
			report(callback, BROWSER_FAIL, url, "url is empty");
			return;
		}
		mCallback = callback;
		Intent intent = new Intent(mActivity, ZLBrowserActivity.class);
		intent.putExtra(EXTRA_URL, url);
		mActivity.startActivity(intent);
	}

	/**
	 * Called by ZLBrowserActivity with the callback of the page it shows.
	 */
	static void report(ZLBrowserCallback callback, int flag, String url, String msg) {
		if (callback == null) {
			return;
		}
		HashMap<String, String> result = new HashMap<>();
		result.put("url", url == null ? "" : url);
		if (msg != null) {
			result.put("msg", msg);
		}
		callback.onListener(flag, result);
	}

	/**
	 * The callback of the page last pushed; the screen takes it over when it opens.
	 */
	ZLBrowserCallback takeCallback() {
		ZLBrowserCallback callback = mCallback;
		mCallback = null;
		return callback;
	}

	static ZLBrowser getInstance() {
		return instance;
	}

	public interface ZLBrowserCallback {
		void onListener(int flag, Map<String, String> result);
	}
}
