/*
 * Shows the account user center page in a full-screen WebView and lets that page call back into
 * the SDK. onCreate builds a query string from the intent's userid and token plus app, device,
 * locale and orientation values, then loads it from the SDK server, while MyWebViewClient runs a
 * 15-second timer that closes the screen with an error tip if loading has not finished. Two
 * JavaScript bridges, "usercenter" and "bindaccount", let the page push refreshed account data
 * into the saved account store, log out, bind or unbind accounts and close the screen. The WebView
 * sits in a static field so reloadWebPage can push data into the open page, and onDestroy clears
 * that field only when this instance owns it. bindAccount stores a guest's openid and token, which
 * updateTokenToClient later compares with this screen's values to report a guest bind.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.core.util.ZLDeviceIdUtil;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.floatView.ZLTipDialog;
import com.fennolor.sdk.response.UnBindAccountResponse;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLUserCenterWebActivity extends Activity {
	private static final String TAG = "ZLUserCenterWebActivity";
	/**
	 * Shared by reloadWebPage and the instance: set in onCreate, and cleared in onDestroy only
	 * when its context is this activity, so destroying an older instance leaves a newer one's view
	 * in place.
	 */
	private static WebView mWebview;
	/**
	 * Filled from the launch intent and turned into "" when absent, so the equals() checks in
	 * updateTokenToClient never run on null.
	 */
	private String curOpenid = "";
    private String curToken = "";

	/**
	 * Set by showUsercentricsFirstLayer; onDestroy reports SHOW_USERCENTRICS_FIRST_LAYER once when
	 * it is true and then resets it, so the event arrives after the screen has closed.
	 */
	private boolean usercentricsFinish = false;
	/**
	 * Kept so onDestroy can cancel the client's pending load timer.
	 */
	private MyWebViewClient mWebViewClient;



	/**
	 * Inserts params as is as the argument of the page's setData function, so it must be a valid
	 * script expression: {"a":1} becomes javascript:setData({"a":1}). Null or empty params, or no
	 * open page, only show a toast and return.
	 */
	public static void reloadWebPage(final String params) throws JSONException {
		if (params == null || TextUtils.isEmpty(params)) {
			FennoLorSDK.showShortToast("ZLUserCenterWebActivity    reloadWebPage : params info error!");
			ZLLog.getInstance().d(TAG +"ZLUserCenterWebActivity    reloadWebPage : params info error!");
			return;
		}
		if (mWebview == null) {
			ZLLog.getInstance().d( TAG+ "reloadWebPage " + "mWebview is null!");
			FennoLorSDK.showShortToast("ZLUserCenterWebActivity reloadWebPage mWebview is null!");
			return;
		}
		try {
			String url = "javascript:setData(" + params + ")";
			// WebView calls are expected on the UI thread, so callers should invoke this from the
			// main thread.
			mWebview.evaluateJavascript(url, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					ZLLog.getInstance().d("javascript:ceter_reload call back info : " + value);
				}
			});
		} catch (Exception e) {
			Log.e("", "", e);
			ZLLog.getInstance().d( TAG+ "reloadWebPage " + "call js error!");
			FennoLorSDK.showShortToast("ZLUserCenterWebActivity reloadWebPage call js error!");
		}
    }

	/**
	 * ** 本方法主要用于实现: activity的生命周期 以及 实现webview 跳转 以及 为webview 设置自定义的内容 **
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK's layout postfix is appended to the base name; a missing layout gives an id of
		// zero or less and the screen closes before any WebView setup.
		int layoutId = FennoLorSDK.getResourceId("sdk_usercenter_webview" + FennoLorSDK.getLayoutPostfix(), "layout");
		if (layoutId <= 0) {
			finish();
			return;
		}
		try {
            // Hides the status and navigation bars in sticky immersive mode before the layout is
            // set.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_FULLSCREEN);
            super.setContentView(layoutId);

			// Registers the activity with the SDK so its finishActivity and clearActivitys calls
			// can close this screen later.
			FennoLorSDK.addActivity(this);
			FennoLorSDK.setActivityScreenOrientation(this);

			Intent intent = getIntent();
			mWebview = findViewById(FennoLorSDK.getResourceId("webview_sdk_usercenter"));
			// No cache plus a cleared cache makes each open fetch the page fresh for the current
			// token.
			mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置 缓存模式
			mWebview.clearCache(true);
			mWebview.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
			mWebview.getSettings().supportMultipleWindows();
			mWebview.getSettings().setAllowContentAccess(true);
			mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			mWebview.getSettings().setUseWideViewPort(true);
			mWebview.getSettings().setLoadWithOverviewMode(true);
			mWebview.getSettings().setSaveFormData(true);
			mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebview.getSettings().setLoadsImagesAutomatically(true);
			mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			// Creating the client already shows the loading dialog and starts the 15-second timer,
			// before any URL is loaded.
			mWebViewClient = new MyWebViewClient();
			mWebview.setWebViewClient(mWebViewClient);
			mWebview.setWebChromeClient(new MyWebChromeClient());

			mWebview.getSettings().setJavaScriptEnabled(true); // 与js
																// 交互

			// 注册供 JS 调用的接口
			mWebview.addJavascriptInterface(new ObjectForJSCallUserCenter(), "usercenter");
			mWebview.addJavascriptInterface(new ObjectForJSCallBindAccount(), "bindaccount");
			// Missing extras close the screen without loading anything, after the client and its
			// timer already exist.
			final Bundle extras = intent.getExtras();
			if (extras == null) {
				ZLLog.getInstance().d("usercenter intent param error");
				finish();
				return;
			}

			curOpenid = extras.getString("userid");
			curToken = extras.getString("token");


			if (curOpenid == null)
				curOpenid = "";
			if (curToken == null)
				curToken = "";

			String curLang = DeviceUtil.getCurLanguage();
          // 用户扩展信息
			String	ext_info = UserExtInfoConstant.getUserAuanyExtInfoStr();
			// "0" tells the page to hide account unregistering when the boolean resource is true;
			// a missing resource makes getIdentifier return 0, getBoolean throws
			// NotFoundException, and the default "1" stays.
			String openfun = "1";
			try {
				boolean closeUnregisterAccount = getResources().getBoolean(
						getResources().getIdentifier("Syrazo_closeUserCenterUnregisterAccount",
								"bool", getPackageName()));
				if (closeUnregisterAccount) {
					openfun = "0";
				} else {
					openfun = "1";
				}
			} catch (Resources.NotFoundException e) {
				ZLLog.getInstance().d("not found res " + "Syrazo_closeUserCenterUnregisterAccount");
				openfun = "1";
			}
			// Keys and values alternate; "model" is "" when the SDK reports landscape and "1"
			// otherwise.
			Hashtable<String, String> param = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "openid", curOpenid,
					"sig", FennoLorSDK.getLocalSignature(), "device_uuid", ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext())
					, "token", curToken, "locale", curLang, "device_type",
					DeviceUtil.getDeviceType(this), "ext_info", ext_info, "model",
							FennoLorSDK.isScreenLandscape() ? "" : "1", "openfun", openfun);
		    // A portrait configuration forces "model" to "1" even if the SDK reported landscape.
		    Configuration configuration =getResources().getConfiguration();
		    if(configuration.orientation==Configuration.ORIENTATION_PORTRAIT){
            	param.put("model","1");
			}

			// The intent may choose another server path; null or empty falls back to the default
			// user center page.
			String urlfunadd = extras.getString("urlfunadd");
			if (urlfunadd == null || urlfunadd.isEmpty()) {
				urlfunadd = "/v2/usercenter/getusercenterjsp";
			}

			StringBuffer postBody = new StringBuffer("");

			// Hashtable iteration order is not insertion order, so parameter order in the query
			// can vary. Keys are written raw, values are UTF-8 URL-encoded (a value "a b" becomes
			// "a+b"), and a null value becomes an empty string.
			for (Map.Entry<String, String> entry : param.entrySet()) {
				postBody.append(entry.getKey()).append("=");
				String value = entry.getValue();
				if (value != null) {
					postBody.append(URLEncoder.encode(value, "UTF-8")).append("&");
				} else {
					postBody.append("").append("&");
				}
			}
			// Drops the trailing '&'; the table always holds entries here, so the buffer is never
			// empty at this point.
			String query = postBody.deleteCharAt(postBody.length() - 1)
					.toString();

			String curUrl =  HttpConstant.getZlSvrUrl() + urlfunadd + "?" + query;

			// 日志中不输出 token 等参数
			String logUrl = HttpConstant.getZlSvrUrl() + urlfunadd;
			ZLLog.getInstance().i(LogStep.STEPCODE_USERCENTER, "{url=" + logUrl + "}");
			ZLLog.getInstance().d(TAG +" curUrl = " + logUrl);
			// The full query, including the token, travels only in the loaded URL.
			mWebview.loadUrl(curUrl, null);
			ZLLog.getInstance().d("ZLUserCenterWebActivity param=" + param.keySet());
			ZLLog.getInstance().d("ZLUserCenterWebActivity start!");

		} catch (Throwable e) {
			Log.w(TAG, "", e);
		}
	}
	private void dismissProgressDialog() {
		FennoLorSDK.closeDialog();
	}

	/**
	 * The loading dialog reuses the "info_msg_paying" message text.
	 */
	private void showProgressDialog() {
		FennoLorSDK.showDialogLoading(this, FennoLorSDK.getResourceMsg("info_msg_paying"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to ZLThirdParty, so third-party flows launched from
		// this activity receive their results.
		ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * ** 设置Webview 点击网页刷新 返回等功能; 弹出框功能 实现 ** WebViewClient 主要是一些网页过渡效果
	 * **WebChromeClient 主要是一些自定义的功能和设置。
	 */
	private class MyWebViewClient extends WebViewClient {
		/**
		 * The timer acts only if loadingflag is still true 15000 ms after construction, meaning no
		 * onPageFinished or SSL error came after the latest onPageStarted.
		 */
		public MyWebViewClient() {
			showProgressDialog();
			mHander = new Handler();
			mTimer = new Runnable() {
				@Override
				public void run() {
					if (loadingflag) {
						// 仅在页面仍在加载时按超时处理，页面已加载完成则不关闭界面
						if (mHander != null) {
							// Removes itself and nulls both fields, so onDestroy finds no handler
							// and cancels nothing.
							mHander.removeCallbacks(mTimer);
							mHander =null;
						}
						if(mTimer != null){
							mTimer =null;
						}
						dismissProgressDialog();
						finish();
						// Built on FennoLorSDK.mContext because this activity is already
						// finishing; the tip needs a tap on yes to close.
						final ZLTipDialog dialog = new ZLTipDialog(FennoLorSDK.mContext);
						dialog.setCancelable(false);
						dialog.setTitle(FennoLorSDK.getResourceString("plugin_tip_title"));
						dialog.setContent(FennoLorSDK.getResourceString("gamecenter_auth_response_error"));
						dialog.setOnYesClickListener(new ZLTipDialog.OnYesClickListener() {
							@Override
							public void onYesClick() {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			};
			mHander.postDelayed(mTimer, 15000);
		}

		private Handler mHander;
		private Runnable mTimer;
		/**
		 * Starts true so the first load counts from construction; onPageFinished and SSL errors
		 * clear it, and each onPageStarted sets it again.
		 */
		private boolean loadingflag = true;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			ZLLog.getInstance().d("ZLUserCenterWebActivity onPageFinished" + url);
			// Only the first finish after a start closes the loading dialog; later finishes for
			// the same load leave dialogs alone.
			if (loadingflag) {
				dismissProgressDialog();
			}
			loadingflag = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			ZLLog.getInstance().d("ZLUserCenterWebActivity onPageStarted" + url);
			loadingflag = true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Clearing the flag keeps the timer from also closing the screen; the load is
			// cancelled and the error dialog's callback finishes the activity.
			loadingflag = false;
			ZLLog.getInstance().d(error.toString());
			handler.cancel();
			FennoLorSDK.showDialogError(ZLUserCenterWebActivity.this,
					FennoLorSDK.getResourceString("error_ssl_certificate"), "", new ZLCallbackListener() {

						@Override
						public void onResponse(ZLSDKStatusCode status, String info) {
							FennoLorSDK.finishActivity(ZLUserCenterWebActivity.this);
						}
					});
			mWebview.stopLoading();
		}

		/**
		 * url拦截，检测URL对Activity进行操作
		 *
		 * @param url
		 * @return true表示URL已被处理，false表示URL未被处理
		 */
		public boolean urlIntercept(WebView view, String url) {
			if (url.contains("order/ret.do") == true) {
				try {
					String result = URLDecoder.decode(url);
					result = result.substring(result.indexOf("?") + 1);
					String[] rets = result.split("\\&");
					if (rets != null && rets.length > 0) {
						for (String item : rets) {
							if (item.contains("code=") == true) {
								Integer.parseInt(item.substring(item
										.indexOf("=") + 1));
								break;
							}
						}
					}
				} catch (Exception e) {
					Log.e("", "", e);
				}
				view.stopLoading();
				return true;
			}
			return false;
		}
	}

	/**** 设置Webview 点击网页刷新 返回等功能; 弹出框功能 实现 ***/
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ZLUserCenterWebActivity.this);
			builder.setMessage(message).setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"), null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// The script waits for a button: the sure button makes confirm() return true, the
			// cancel button false.
			new AlertDialog.Builder(ZLUserCenterWebActivity.this).setMessage(message)
					.setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setNegativeButton(FennoLorSDK.getResourceString("plugin_tip_cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).create().show();
			return true;
		}
	}

	// android 和 JS 要交互函数一定要加 这个标记
	private class ObjectForJSCallUserCenter {
		/**
		 * Bridge methods run on a WebView background thread. This one does nothing unless a
		 * current account with a non-empty saved map exists; it overwrites that map's fields with
		 * the page's values, re-saves it and notifies the SDK. usertype must be a decimal number,
		 * since Integer.valueOf throws NumberFormatException otherwise.
		 */
		@JavascriptInterface
		public void updateTokenToClient(String userid,
										String showname, String showtype, String usertype, String token,
										String cellphone, String email, String reserved, String uni_userid,
										String userData) {
			if (FennoLorSDK.getAccountInfo() == null) {
				ZLLog.getInstance().d("ZLUserCenterWebActivity    updateTokenToClient : account info is null");
				return;
			}
			AccountKey curAccount = FennoLorSDK.getAccountInfo().getCurAccount();
			if (curAccount == null) {
				ZLLog.getInstance().d("ZLUserCenterWebActivity    updateTokenToClient : cur account key is null");
				return;
			}
			Map<String, String> orgAccountMap = FennoLorSDK.getAccountInfo().getAccountMap(curAccount);
			if (orgAccountMap == null || orgAccountMap.isEmpty()) {
				ZLLog.getInstance().d("ZLUserCenterWebActivity    updateTokenToClient : account info is empty");
				return;
			}
			orgAccountMap.put("userid", userid);
			orgAccountMap.put("token", token);
			orgAccountMap.put("usertype", usertype);
			orgAccountMap.put("showname", showname);
			orgAccountMap.put("showtype", showtype);
			orgAccountMap.put("cellphone", cellphone);
			orgAccountMap.put("email", email);
			orgAccountMap.put("uni_userid", uni_userid);
			orgAccountMap.put("userData", userData);
			// The entry for the current key is removed before the updated map is saved under the
			// user type the page sent.
			FennoLorSDK.getAccountInfo().removeAccountType(curAccount);
			FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), orgAccountMap);
			FennoLorSDK.refreshAccountInfoCallBcak(orgAccountMap);

			/**
			 * 游客绑定回调
			 */
			try {
				// Reports GUEST_BIND_ACCOUNT only when this screen was opened with the same openid
				// and token that bindAccount stored for a guest.
				if (FennoLorSDK.mListener != null && curOpenid.equals(FennoLorSDK.saveBindGuestOpenid) && curToken.equals(FennoLorSDK.saveBindGuestToken)) {
					JSONObject json = new JSONObject();
					json.put("guestOpenid", FennoLorSDK.saveBindGuestOpenid);
					json.put("guestToken", FennoLorSDK.saveBindGuestToken);
					json.put("openid", StringUtil.formatString(userid));
					json.put("token", StringUtil.formatString(token));
					FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.GUEST_BIND_ACCOUNT, json.toString());
				}

			} catch (Exception e) {
				ZLLog.getInstance().d(e.getMessage()+"");
			}
		}

		@JavascriptInterface
		public void closeUsercenter() {
		    // Closes this screen and every other activity the SDK tracks.
		    FennoLorSDK.finishActivity(ZLUserCenterWebActivity.this);
		    FennoLorSDK.clearActivitys();
        }

		@JavascriptInterface
		public void KoreaHTLogoutAccount(){
			AccountKey curAccount = FennoLorSDK.getAccountInfo().getCurAccount();
			FennoLorSDK.getAccountInfo().removeAccountType(curAccount);
			FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.ACCOUNT_WRITE_OFF, "");
		}

		@JavascriptInterface
		public void showUsercentricsFirstLayer(){
			// The flag is set before finishing, so onDestroy sends the event once the activity is
			// gone.
			usercentricsFinish = true;
			FennoLorSDK.finishActivity(ZLUserCenterWebActivity.class);
		}
	}

    /**
     * Needs a valid SDK context and a network connection; otherwise it returns, with a toast when
     * offline. The bind flag and the openid and token are stored in SDK statics before the
     * third-party login starts on the UI thread, since bridge calls arrive on another thread.
     */
    static void bindThirdPlatform(final Activity activity, final String bindtype, String openid, String token) {
        if (!FennoLorSDK.checkCurContext()) return;
        if (!DeviceUtil.isNetworkAvailable(activity)) {
            ZLLog.getInstance().d(" register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        FennoLorSDK.is_bind_account_flag = true;
        FennoLorSDK.saveBindAccountOpenid = openid;
        FennoLorSDK.saveBindAccountToken = token;
        activity.runOnUiThread(new Runnable() {
            public void run() {
				ThirdSDKUtils.setIsShowErrorDialog(true);
				ThirdSDKUtils.thirdLogin(activity, bindtype);
            }
        });
    }


	/**
	 * 供 JS 调用的账号绑定、解绑及关闭页面接口
	 */
	private class ObjectForJSCallBindAccount {
		@JavascriptInterface
		public void bindAccount(String bindtype, String openid, String token) {
			// All three arguments must be non-empty; otherwise a toast is shown and nothing is
			// stored.
			if (bindtype == null || TextUtils.isEmpty(bindtype) || openid == null || TextUtils.isEmpty(openid)
					|| token == null || TextUtils.isEmpty(token)) {
				FennoLorSDK.showShortToast("ZLUserCenterWebActivity    bindAccount : params info error!");
				ZLLog.getInstance().d(TAG +"ZLUserCenterWebActivity    bindAccount : params info error!");
				return;
			}
			// A guest that binds: updateTokenToClient reports GUEST_BIND_ACCOUNT for this openid and token.
			AccountKey curAccount = FennoLorSDK.getAccountInfo().getCurAccount();
			// Only a current account of type GUEST stores these values.
			if (curAccount != null && curAccount.getUserType() == AccountType.GUEST) {
				FennoLorSDK.saveBindGuestOpenid = openid;
				FennoLorSDK.saveBindGuestToken = token;
			}
			// Facebook and Google Play types go through third-party login, "zalmemex" opens the
			// bind-account screen in "usercenter_bind" mode, and any other type does nothing
			// beyond the guest values stored above.
			if (bindtype.equals(ThirdSDKUtils.PLATFORM_FB) || bindtype.equals(ThirdSDKUtils.PLATFORM_GP)) {
			    bindThirdPlatform(ZLUserCenterWebActivity.this, bindtype, openid, token);
			} else if (bindtype.equals("zalmemex")) {
				FennoLorSDK.is_bind_account_flag = true;
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("openid", openid);
						intent.putExtra("bindtype", bindtype);
						intent.putExtra("token", token);
						intent.putExtra("netertype", "usercenter_bind");
						intent.setClass(ZLUserCenterWebActivity.this, ZLSDKBindFennolorAccountActivity.class);
						ZLUserCenterWebActivity.this.startActivity(intent);
					}
				});
			}
		}

		@JavascriptInterface
		public void unBind(final String bindtype, final String openid, final String token) {
			// The arguments are checked only after the signature check calls back; valid ones
			// produce a POST to /account2/unbind_account, with the device id and an empty info
			// field, handled by UnBindAccountResponse.
			FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener(){
				@Override
				public void onResponse() {
					if (bindtype == null || TextUtils.isEmpty(bindtype) || openid == null || TextUtils.isEmpty(openid)
							|| token == null || TextUtils.isEmpty(token)) {
						FennoLorSDK.showShortToast("ZLUserCenterWebActivity    unBind : params info error!");
						ZLLog.getInstance().d(TAG +"ZLUserCenterWebActivity    unBind : params info error!");
						return;
					}else{
						Hashtable<String, String> param = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "openid",
				                openid, "sig",FennoLorSDK.getLocalSignature() , "token", token, "bindtype",
								bindtype,"dev_id", ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()),"info","");
						FennoLorSDK.showDialogLoading(ZLUserCenterWebActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
						UnBindAccountResponse response = new UnBindAccountResponse(ZLUserCenterWebActivity.this, "");
						// The request is started from the UI thread, since the signature callback
						// may arrive on another thread.
						runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                            HttpUtil.httpPostAsync(
	                                    HttpConstant.getZlSvrUrl() + "/account2/unbind_account",
	                                    param, response);
	                        }
	                    });
					}
				}
			 });
		}


		@JavascriptInterface
		public void closeWebPage() {
			// Besides closing all tracked activities, resets the bind flag that bindAccount and
			// bindThirdPlatform set.
			FennoLorSDK.finishActivity(ZLUserCenterWebActivity.this);
			FennoLorSDK.clearActivitys();
			if(FennoLorSDK.is_bind_account_flag) {
				FennoLorSDK.is_bind_account_flag = false;
			}
		}
	}

	@Override
	protected void onDestroy(){
		// Cancels the pending load timer so it cannot finish or show a tip after destruction, and
		// destroys the WebView only if this instance created it.
		super.onDestroy();
		if (usercentricsFinish){
			FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.SHOW_USERCENTRICS_FIRST_LAYER, "");
		}
		usercentricsFinish = false;
		if (mWebViewClient != null && mWebViewClient.mHander != null) {
			mWebViewClient.mHander.removeCallbacks(mWebViewClient.mTimer);
		}
		if (mWebview != null && mWebview.getContext() == this) {
			mWebview.destroy();
			mWebview = null;
		}
	}
}
