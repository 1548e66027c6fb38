/*
 * Takes over ZLBrowser's pending callback when created and loads the intent's url into a WebView
 * with JavaScript and DOM storage on. It reports BROWSER_OPEN after starting the load,
 * BROWSER_FAIL for a main-frame load error, and BROWSER_CLOSE when destroyed. Views are found by
 * resource name in the app's own package.
 */
package com.fennolor.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennolor.log.ZLLog;

/**
 * The screen of ZLBrowser: a WebView showing the url of its intent, and a close button.
 */
public class ZLBrowserActivity extends Activity {
	private static final String TAG = "ZLBrowserActivity";
	private ZLBrowser.ZLBrowserCallback mCallback;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZLBrowser browser = ZLBrowser.getInstance();
		// Taking the callback clears it in ZLBrowser, so a second screen created without a new
		// push reports nothing.
		mCallback = browser == null ? null : browser.takeCallback();
		mUrl = getIntent().getStringExtra(ZLBrowser.EXTRA_URL);
		int layoutId = getResources().getIdentifier("zl_browser", "layout", getPackageName());
		if (layoutId <= 0) {
			ZLBrowser.report(mCallback, ZLBrowser.BROWSER_FAIL, mUrl, "browser page error");
			// Cleared so that the onDestroy following finish does not also send BROWSER_CLOSE.
			mCallback = null;
			finish();
			return;
		}
		setContentView(layoutId);
		WebView webView = findViewById(getResources().getIdentifier("zl_browser_webview", "id", getPackageName()));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Subresource errors are ignored; a main-frame failure is reported but the screen
				// stays open, so BROWSER_CLOSE still follows.
				if (request.isForMainFrame()) {
					ZLLog.getInstance().d(TAG, "onReceivedError " + error.getDescription());
					ZLBrowser.report(mCallback, ZLBrowser.BROWSER_FAIL, mUrl, String.valueOf(error.getDescription()));
				}
			}
		});
		findViewById(getResources().getIdentifier("zl_browser_close_btn", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.loadUrl(mUrl);
		// Sent as soon as loading starts, not when the page finishes.
		ZLBrowser.report(mCallback, ZLBrowser.BROWSER_OPEN, mUrl, null);
	}

	@Override
	protected void onDestroy() {
		ZLBrowser.report(mCallback, ZLBrowser.BROWSER_CLOSE, mUrl, null);
		super.onDestroy();
	}
}
