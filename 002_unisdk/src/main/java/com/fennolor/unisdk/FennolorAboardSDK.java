/*
 * Adapts a game-side SDK base class to the FennoLorSDK account and payment layer and to optional
 * services such as Firebase, Adjust, AppsFlyer, CrashSight, IronSource, local notifications and
 * sharing. initImpl reads the init config and registers one status listener that turns FennoLorSDK
 * codes into init, login and extension callbacks. It enables each optional service only when the
 * third-platform config lists it. Payment outcomes pass through the shared pay_listener, and
 * customAction routes string commands to the matching service, leaving unknown ones to a plugin
 * and then the base class. Static token and id fields are rewritten by login, account refresh and
 * guest bind events.
 */
package com.fennolor.unisdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.JsonObject;
import com.seldenia.push.ZLNotificationCheckManager;
import com.seldenia.push.listeners.ZLNotificationCheckListener;
import com.seldenia.push.listeners.ZLNotificationSetListener;
import com.zalmemex.adjustplugin.AdjustManager;
import com.zalmemex.adjustplugin.listeners.AdjustListener;
import com.zalmemex.ads.ZLIronSourceAdsManager;
import com.zalmemex.ads.listeners.ZLIronSourceAdsListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdvanceSettingsListener;
import com.zalmemex.ads.listeners.ZLIronSourceImpressionDataListener;
import com.zalmemex.appsflyerplugin.AppsFlyerManager;
import com.zalmemex.appsflyerplugin.listeners.AppsFlyerListener;
import com.zalmemex.crashsight.CrashSightManager;
import com.zalmemex.firebaseplugin.FirebaseAnalyticsManager;
import com.zalmemex.firebaseplugin.FirebaseCrashManager;
import com.zalmemex.firebaseplugin.FirebaseInAppMessageManager;
import com.zalmemex.firebaseplugin.FirebaseInfo;
import com.zalmemex.firebaseplugin.FirebaseMessageManager;
import com.zalmemex.firebaseplugin.FirebaseRemoteManager;
import com.zalmemex.firebaseplugin.listeners.FirebaseInAppMessageListener;
import com.zalmemex.firebaseplugin.listeners.FirebaseMessageListener;
import com.zalmemex.firebaseplugin.listeners.FirebaseRemoteListener;
import com.zalmemex.firebaseplugin.services.ZLFirebase;
import com.zalmemex.firebaseplugin.services.ZLFirebaseInterface;
import com.zalmemex.googlepay.GooglePayManager;
import com.fennolor.browser.ZLBrowser;
import com.fennolor.daizong.DaiZong;
import com.fennolor.log.ZLLog;
import com.fennolor.log.constants.LogLevel;
import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.callback.ZLGetGuestUserIdCallBack;
import com.fennolor.sdk.callback.ZLLoginWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.LoginType;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLShareCallbackListener;
import com.fennolor.sdk.plugin.ThirdSDKUtils;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdLogUtil;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKBase;
import com.fennolor.sharesdk.ZLThirdSDKCustomActionCallback;
import com.fennolor.unisdk.configs.FennolorAbroadThirdPlatformConfig;
import com.fennolor.unisdk.utils.ZLAbroadUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's NewApi check is off for the whole class, so API-level requirements are not flagged
 * anywhere in it; shareFB, for instance, calls Map.getOrDefault, which Android provides only from
 * API level 24.
 */
@SuppressLint("NewApi")
public final class FennolorAboardSDK extends SDKBase {
	
	/**
	 * Fully qualified class name, so Log and LogUtil entries from this class carry the package
	 * path as their tag.
	 */
	private static final String TAG = FennolorAboardSDK.class.getName();
	
	/**
	 * Reported to the base class through getVersion.
	 */
	private static final String VERSION = "4.2.1";//sdk版本号

	/**
	 * getAdjustIdRepeat multiplies this by 1000 for Timer.schedule, giving one timer tick every
	 * 5000 ms.
	 */
	private static final int GET_ADJUSTID_TIME = 5;//多少秒循环查询一次
	/**
	 * Query count at which polling gives up; with the growing gap used by getAdjustIdRepeat, the
	 * tenth failed query falls 64 ticks, about 320 seconds, after polling starts.
	 */
	private static final int GET_ADJUSTID_TIME_MAX = 10;//到达多少次就不查询了
	
	/**
	 * A new Timer is created on each getAdjustIdRepeat call; its own task cancels it once an id
	 * arrives or the query limit is reached.
	 */
	private Timer timer;
	private TimerTask timerTask;//定时刷新获取adjustId
		
	/**
	 * These three are static, so every instance of this class shares one copy. onLoginSuccess
	 * stores the suffixed token, while REFRESH_ACCOUNTINFO and GUEST_BIND_ACCOUNT store the raw
	 * server token, so the format held here depends on which event wrote last.
	 */
	private static String save_curToken = "";//当前登陆用户的toke
	/**
	 * Holds the server "userid" after login, "uni_userid" after an account refresh that carries
	 * one, and "openid" after a guest bind.
	 */
	private static String save_curOpenId = "";//当前登陆用户的openId
	/**
	 * After login this is the suffixed account userId, such as "u9$" plus the channel name; after
	 * an account refresh it is the raw server "userid"; a guest bind leaves it untouched.
	 */
	private static String save_curUserId = "";//当前登陆用户的userId
	/**
	 * Set by initImpl and read again by onLoginSuccess and the REFRESH_ACCOUNTINFO handler for the
	 * appId suffix, so those paths need initImpl to have run; while it is null the resulting
	 * exception is caught inside those paths.
	 */
	Map<String, Param> initParams = null;
	/**
	 * Set only by the "ironSourceInit" custom action, right after the manager's init call returns;
	 * ad show, IronSource custom actions and banner teardown in onDestroy all check it.
	 */
	private boolean isIronSourceInit = false;
	


	/**
	 * Shared pay result listener: passed to initSDKsa in stand-alone mode and to every pay call in
	 * doPayImpl, so both payment paths report through this one object.
	 */
	final ZLPayCallbackListener pay_listener = new ZLPayCallbackListener() {

		// Each known status becomes a string flag: PAY_SUCCESS "0", PAY_FAIL "-1", PAY_CANCEL
		// "-2", PAY_CONSUME_SUCCESS "-10", PAY_CONSUME_FAIL "-11", PAY_OWN_PURCHASE "-20". With a
		// pay callback registered, the matching base method gets {"billid","orderid","state"} as
		// JSON and the method returns; without one, the flag goes out through "onPay". A status
		// not listed keeps its String.valueOf form and, when a pay callback exists, produces no
		// callback at all.
		@Override
		public void onResponse(ZLSDKStatusCode code, String billid, String orderid) {

			LogUtil.i(TAG, "pay_listener onResponse "+code+ " billid "+ billid+" orderid "+orderid);

			try {
				JSONObject payMsg = new JSONObject();
				payMsg.put("billid", billid);
				payMsg.put("orderid", orderid);

				// Default flag for statuses the switch does not map; only the extension path below
				// ever sends it.
				String onPayFlag = String.valueOf(code);

				switch (code) {
					case PAY_SUCCESS:
						LogUtil.d("fennolor", "pay success orderid = " + orderid);
						onPayFlag = "0";
						// The early return is what keeps a handled result from also reaching the
						// "onPay" fallback below.
						if (hasPayCallBack()) {
							payMsg.put("state", onPayFlag);
							paySucceed(payMsg.toString());
							return;
						}
						break;
					case PAY_FAIL:
						LogUtil.d("fennolor", "pay fail orderid = " + orderid);
						onPayFlag =	"-1";
						if (hasPayCallBack()) {
							payMsg.put("state", onPayFlag);
							payFailed(payMsg.toString());
							return;
						}
						break;
					case PAY_CANCEL:
						onPayFlag = "-2";
						if (hasPayCallBack()) {
							payMsg.put("state", onPayFlag);
							payCancelled(payMsg.toString());
							return;
						}

						LogUtil.d("fennolor", "pay cancel orderid = " + orderid);
						break;
					case PAY_CONSUME_SUCCESS:
						LogUtil.d("fennolor", "consume success orderid = " + orderid);
						onPayFlag = "-10";
						if (hasPayCallBack()) {
							payMsg.put("state", onPayFlag);
							payConsumed(payMsg.toString());
							return;
						}
						break;
					case PAY_CONSUME_FAIL:
						LogUtil.d("fennolor", "consume fail orderid = " + orderid);
						onPayFlag = "-11";
						if (hasPayCallBack()) {
							payMsg.put("state", onPayFlag);
							payConsumeFailed(payMsg.toString());
							return;
						}
						break;
					case PAY_OWN_PURCHASE:
						LogUtil.d("fennolor", "has own pruchase consume fail orderid = " + orderid);
						onPayFlag = "-20";
						if (hasPayCallBack()) {
							payMsg.put("state", onPayFlag);
							payOwnPurchase(payMsg.toString());
							return;
						}
						break;
					default:
						break;
				}

				// Fallback for games without a pay callback. For a cancelled order "A1" this sends
				// flag "-2", orderId "A1" and msg {"billid":...,"orderid":"A1"}; msg has no
				// "state" key because that key is only added when a pay callback exists.
				if (!hasPayCallBack()) {
					LogUtil.e(TAG, "pay_listener onResponse paycallback is null use extcallback function! orderid = " + orderid);

					HashMap<String, String> onPayMap = new HashMap<String, String>();
					onPayMap.put("flag",onPayFlag);
					onPayMap.put("orderId",orderid);
					onPayMap.put("msg",payMsg.toString());

					extCallBackAction("onPay",onPayMap);
				}

			} catch (Exception e) {

				// A JSONException from put, or any exception thrown inside a base pay callback,
				// ends here, so the game gets no result for that order.
				Log.e(TAG,"",e);

				LogUtil.i(TAG, " ZLPayCallbackListener onResponse data error!");
			}
		}
	};
	
	/**
	 * Reads "channelId" from the init config and parses it; a missing key, a null config or a
	 * non-numeric value all fall into the catch and give 0.
	 */
	@Override
	public int getChannelId() {
		int retVal = 0;
	    try {
	    	retVal = Integer.parseInt(getInitConfig().get("channelId").getStringValue());
	    } catch (Exception e) {
	        Log.e(TAG, "", e);
	    }
		return retVal;
	}

	@Override
	public String getChannelName() {
		return FennolorConfigReader.CHANNEL_NAME;
	}
	
	@Override
	protected String getVersion() {
		return VERSION;
	}

	@Override
	public String getChannelAppid() {
		// Requires "appId" in the init config; a missing key makes getStringValue throw a
		// NullPointerException to the caller.
		return getInitConfig().get("appId").getStringValue();
	}

	@Override
	public String getPayInfo(String payType) {
		// Returns an empty string for every payType.
		return "";
	}

	@Override
	protected ConfigReader getConfigReader() {
		// Builds a fresh FennolorConfigReader bound to the current activity on each call.
		return new FennolorConfigReader(getActivity());
	}


	/**
	 * Order of work: CrashSight first, then log settings, then reading the config and starting
	 * FennoLorSDK, then the optional Firebase, notification, Adjust and AppsFlyer setup. The init
	 * result arrives later through the listener, not through this method.
	 */
	@Override
	protected void initImpl() {
        //CrashSight 初始化
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")) {
            // The returned instance is not kept; later CrashSight actions fetch it again through
            // getInstance with the same arguments.
            CrashSightManager.getInstance(getActivity(), true);
        }

		LogUtil.setLOG(FennolorConfigReader.CHANNEL_DEBUG_MODE);
		ZLThirdLogUtil.setIsDebug(FennolorConfigReader.CHANNEL_DEBUG_MODE);
		// A "1" string turns each log flag on, as logSetting shows. This call also sets the log
		// directory from the activity, so it needs a live activity.
		logSetting(FennolorConfigReader.CHANNEL_LOG_PRINTED,FennolorConfigReader.CHANNEL_DAIZONG_ENABLED,
				FennolorConfigReader.CHANNEL_LOG_SAVED,FennolorConfigReader.CHANNEL_LOG_LEVEL);
		LogUtil.i(TAG, "sdk init");
		
		// The six lookups below and "agreementurl" later require those keys in the init config;
		// get returns null for a missing key and getStringValue on it throws, ending initImpl
		// before FennoLorSDK is started.
		initParams = getInitConfig();
		String APP_ID = initParams.get("appId").getStringValue();
		String APP_KEY = initParams.get("appKey").getStringValue();
		String sdkserver_address = initParams.get("server_oauth_url").getStringValue();
		String sdkserver_back_address = initParams.get("server_back_url").getStringValue();
		
		String strHostUrl = initParams.get("server_host_url").getStringValue();
		String strHostBackUrl = initParams.get("server_host_back_url").getStringValue();
		
		// Each list keeps the primary address first and the backup second; both init paths pass
		// them in that order.
		ArrayList<String> urlArr = new ArrayList<String>();
		urlArr.add(sdkserver_address);
		urlArr.add(sdkserver_back_address);
		
		ArrayList<String> hostArr = new ArrayList<String>();
		hostArr.add(strHostUrl);
		hostArr.add(strHostBackUrl);

		// Single listener for every status FennoLorSDK reports, including login, bind, account
		// refresh and connection events, so it stays active for the whole session, not just during
		// init.
		ZLCallbackListener listener = new ZLCallbackListener() {

			@Override
			public void onResponse(ZLSDKStatusCode zlsdkStatusCode, String paramString) {

				ZLLog.getInstance().d("init result. code=" + zlsdkStatusCode.getCode() + ", msg=" + paramString);

				switch (zlsdkStatusCode) {
					// INIT_SUCCESS has no break: after logging the third-party versions it falls
					// into the failure cases, so onInit also receives its code as "flag". Every
					// step here is skipped once isInit() is true, so a late or repeated init
					// status never fires onInit twice.
					case INIT_SUCCESS:
						if (!isInit()) {
							ZLLog.getInstance().important(LogStep.STEPCODE_INIT_THIRD_VERSION, getThirdVersions());
						}
					case INIT_PARAMETER_ERROR:
					case INIT_NO_NETWORK:
					case INIT_GET_SIG_ERROR:
					case INIT_GET_THIRD_PLATFORM_ERROR:
					case INIT_INITING:
					case INIT_UNINIT:
					case INIT_PERMISSION_ERROR:
						if (!isInit()) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("flag", "" + zlsdkStatusCode.getCode());
							onInit(map);
						}
						break;
					case ACCOUNT_WRITE_OFF:
						// Account write-off is forwarded with an empty map; no stored state is
						// cleared here.
						extCallBackAction("onWriteOff", new HashMap<String, String>());
						break;
					case CONNECT_ERROR:
						ZLLog.getInstance().d("FennolorAboardSDK init failed!");
						// Connection errors count as init failures only before init has succeeded;
						// later ones are only logged.
						if (!isInit()) {
							initFailed(paramString);
						}
						break;
					case LOGIN_SUCCESS:
						onLoginSuccess(zlsdkStatusCode.getCode(),paramString);
						break;
					case LOGIN_FAIL:
						// loginFailed receives the raw listener string as its message.
						loginFailed(paramString);
						break;
					case LOGIN_CANCEL:
						loginCancelled();
						break;
					case CLOSE_BIND_PAGE: {
						HashMap<String, String> params = new HashMap<String, String>();
						// Unlike the init flag, which uses getCode(), this flag is the
						// String.valueOf form of the enum constant.
						params.put("flag", String.valueOf(ZLSDKStatusCode.CLOSE_BIND_PAGE));
						extCallBackAction("onBind", params);
						break;
					}
					case REFRESH_ACCOUNTINFO:
						LogUtil.i(TAG, "sdk REFRESH_ACCOUNTINFO");
						// TextUtils.isEmpty is true for null too, so only a non-empty string gets
						// through. The keys token, userid, usertype, showname and showtype must
						// all be present; a missing one throws JSONException, the catch logs it
						// and no callback is sent.
						if (null != paramString && !TextUtils.isEmpty(paramString)) {
							try {
								JSONObject object = new JSONObject(paramString);
								String token;
								HashMap<String, String> accountmap = new HashMap<String, String>();
								token = StringUtil.formatString(object.getString("token"));
								// The token gets the same suffix as in onLoginSuccess: server
								// token "abc" with appId "100" becomes "abc$sdk$1.0$100".
								accountmap.put("token", token + "$sdk$1.0$" + initParams.get("appId").getStringValue());
								accountmap.put("openId", StringUtil.formatString(object.getString("userid")));
								accountmap.put("userType", StringUtil.formatString(object.getString("usertype")));
								accountmap.put("showName", StringUtil.formatString(object.getString("showname")));
								accountmap.put("showType", StringUtil.formatString(object.getString("showtype")));
								if (object.has("uni_userid")) {
									String uni_userid = object.getString("uni_userid");
									// "userId" is added only when the payload carries
									// "uni_userid"; with value "u9" and channel name "x" it reads
									// "u9$x".
									accountmap.put("userId", StringUtil.formatString(uni_userid) + "$" + FennolorConfigReader.CHANNEL_NAME);
									save_curOpenId = uni_userid;
								}
								if (object.has("userData")) {
									accountmap.put("userData", StringUtil.formatString(object.getString("userData")));
								}
								// The static fields keep the raw token and userid, not the
								// suffixed forms sent in the callback.
								save_curToken = object.getString("token");
								save_curUserId = object.getString("userid");
								LogUtil.e(TAG, "save_curOpenId+save_curUserId= " + save_curOpenId + save_curUserId);
								extCallBackAction("onRefreshAccountInfo", accountmap);
							} catch (Exception e) {
								Log.e(TAG, "", e);
								LogUtil.e(TAG, "REFRESH_ACCOUNTINFO data error!");
							}
						}
						break;
					case GUEST_BIND_ACCOUNT:
						LogUtil.i(TAG, "sdk GUEST_BIND_ACCOUNT");
						if (null != paramString && !TextUtils.isEmpty(paramString)) {
							try {
								// Requires token, openid, guestOpenid and guestToken; org.json
								// getString throws for a missing key, so a partial payload yields
								// no "onGuestBindAccount" callback. save_curUserId is not updated
								// on this path.
								JSONObject object = new JSONObject(paramString);
								save_curToken = object.getString("token");
								save_curOpenId = object.getString("openid");
								String guestOpenid = object.getString("guestOpenid");
								String guestToken = object.getString("guestToken");
								HashMap<String, String> callBackParams = new HashMap<String, String>();
								callBackParams.put("token", save_curToken != null ? save_curToken : "");
								callBackParams.put("openid", save_curOpenId != null ? save_curOpenId : "");
								callBackParams.put("guestOpenid",guestOpenid != null ? guestOpenid : "");
								callBackParams.put("guestToken",guestToken != null ? guestToken : "");
								LogUtil.e(TAG, "extCallBackAction onGuestBindAccount save_curOpenId+save_curUserId= "
										+ save_curOpenId + save_curUserId+" guestOpenid = "+guestOpenid);
								extCallBackAction("onGuestBindAccount", callBackParams);
							} catch (Exception e) {
								Log.e(TAG, "", e);
								LogUtil.e(TAG, "GUEST_BIND_ACCOUNT data error!");
							}
						}
						break;
					case BIND_FAIL:
						LogUtil.i(TAG, "sdk BIND_FAIL");
						break;
					case HTTP_CONNECT_STATE:
						LogUtil.i(TAG, "sdk HTTP_CONNECT_STATE");

						// Forwards url and state from the payload; an empty string is skipped and
						// a payload missing either key is only logged.
						if (null != paramString) {
							try {
								if (!TextUtils.isEmpty(paramString)) {

									JSONObject object = new JSONObject(paramString);
									String curUrl = object.getString("url");
									String state = object.getString("state");

									HashMap<String, String> callBackParams = new HashMap<String, String>();
									callBackParams.put("url", curUrl != null ? curUrl : "");
									callBackParams.put("state", state != null ? state : "");

									LogUtil.i(TAG, "extCallBackAction onHttpConnectState!");
									extCallBackAction("onHttpConnectState", callBackParams);
								}
							} catch (Exception e) {
								Log.e(TAG, paramString, e);
								LogUtil.e(TAG, "HTTP_CONNECT_STATE data error!");
							}
						}
						break;
					case CHANGE_DEVICEID_NOTICE:
						LogUtil.i(TAG, "sdk CHANGE_DEVICEID_NOTICE");
						// changeDeviceIdNotice parses this payload; a null or empty string is only
						// logged there.
						changeDeviceIdNotice(paramString);//内部会调用daizong
						break;
					default:
						break;
				}
			}
		};


		String strAgreementurl = initParams.get("agreementurl").getStringValue();
		// A missing or empty agreement URL is logged and init continues without setting it.
		if (strAgreementurl != null && !strAgreementurl.equals("")) {
			FennoLorSDK.setAgreementUrl(strAgreementurl);
		} else {
			LogUtil.e(TAG, "strAgreementurl param config error");
		}

		// Stand-alone mode configures HttpConstant itself and hands pay_listener over at init; the
		// other mode passes the credentials and URL lists to FennoLorSDK.init and supplies
		// pay_listener per call in doPayImpl.
		if (FennoLorSDK.isSdkStandAlone()) {

			Hashtable<String, String> cpInfo = new Hashtable<String, String>();
			cpInfo.put("zl_appId", APP_ID);
			cpInfo.put("app_key", APP_KEY);
			HttpConstant.init(cpInfo,urlArr,hostArr);

			FennoLorSDK.initSDKsa(getActivity(), listener, pay_listener);
		}else {
			FennoLorSDK.init(getActivity(), listener, APP_ID, APP_KEY, urlArr, hostArr, FennolorConfigReader.CHANNEL_IS_ANDROID);
			// Only the exact string "landscape" selects landscape; any other value, including
			// null, gives portrait.
			if ("landscape".equals(FennolorConfigReader.CHANNEL_ORIENTATION)) {
				FennoLorSDK.setScreenOrientation("landscape");//横屏
			} else {
				FennoLorSDK.setScreenOrientation("portrait");//竖屏
			}
		}

		//Firebase start
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")) {
			// All three Firebase listeners are registered in one try, so an exception in an
			// earlier registration skips the later ones.
			try {

				ZLFirebase.setActivity(getActivity());
				ZLFirebase.setFirebaseTokenRefreshListener(new ZLFirebaseInterface.TokenRefresh() {

					@Override
					public void onTokenRefresh(String token) {

						// TextUtils.isEmpty rejects both null and empty tokens, so the extension
						// only ever gets a non-empty token.
						if(null != token && !TextUtils.isEmpty(token)){

							LogUtil.i(TAG, "onRefreshFirebaseToken! token : " + token);
							HashMap<String, String> callBackParams = new HashMap<String, String>();
							callBackParams.put("token", token != null ? token : "");
							extCallBackAction("onRefreshFirebaseToken", callBackParams);
						}else {
							LogUtil.e(TAG, "onRefreshFirebaseToken! token error!");
						}
					}
				});

				ZLFirebase.setFirebaseNotificationListener(new ZLFirebaseInterface.Notification() {
					@Override
					public void onNotification(Map<String, String> params) {

						HashMap<String, String> callBackParams = new HashMap<String, String>();
						if(null != params && !params.isEmpty()) {
							// All notification keys are forwarded unchanged; a null or empty map
							// is dropped.
							callBackParams.putAll(params);

							LogUtil.i(TAG, "onFirebaseNotification! msg = " + params.toString());
							extCallBackAction("onFirebaseNotification", callBackParams);
						}else {
							LogUtil.e(TAG, "onFirebaseNotification! params error!");
						}
					}
				});

				FirebaseInAppMessageManager.getInstance().setFirebaseInAppMessageListener(new FirebaseInAppMessageListener() {
					@Override
					public void onListener(int functionCode, String inAppMessage) {

						LogUtil.i(TAG, "sdk FirebaseInAppMessageManager onListener");

						// Only functionCode 0 is forwarded to the game; other codes are logged and
						// dropped.
						if(functionCode == 0) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("inAppMessage",inAppMessage);
							extCallBackAction("FirebaseInAppMessaging",params);
						}
					}
				});

			} catch (Exception e) {
				Log.e(TAG,"",e);
				LogUtil.e(TAG,"init Firebase error = "+e.getMessage());
			}
		}
		//Firebase end

		//本地通知设置 start
		ZLNotificationCheckManager.setZLNotificationSetListener(new ZLNotificationSetListener() {
			@Override
			public void onListener(int notificationSetState) {

				LogUtil.i(TAG, "sdk ZLNotificationSetListener notificationSetState: "+notificationSetState);

				HashMap<String,String> params = new HashMap<String, String>();

				// State 1001 means notifications are not permitted, 1003 that exact alarms are not.
				// Every other state is reported as allowed.
				if(notificationSetState == 1001 || notificationSetState == 1003){
					params.put("isAllowed","false");//无权限
				}else{
					params.put("isAllowed","true");
				}
				extCallBackAction("ZLLocalNotificationSet",params);
			}
		});
		//本地通知设置 end

		//本地通知 start
		ZLNotificationCheckManager.getInstance(getActivity()).setZLNotificationCheckListener(new ZLNotificationCheckListener() {

			@Override
			public void onListener(int notificationType, Map<String, String> result) {

				LogUtil.i(TAG, "sdk ZLNotificationCheckManager onListener " + notificationType + " " + result.toString());

				// The result map is copied before "notificationType" is added, so the manager's
				// own map is left as it was; a type outside the switch is sent as "unknown".
				HashMap<String, String> params = new HashMap<String, String>(result);

				switch (notificationType) {
					case 1000:
						//通知到来
						params.put("notificationType", "addNotification");
						break;
					case 1001:
						//长期未打开
						params.put("notificationType", "sqlNotification");
						break;
					case 1002:
						//通知刷新
						params.put("notificationType", "updateNotification");
						break;
					case 1003:
						//通知点击
						params.put("notificationType", "clickNotification");
						break;
					case 1004:
						//通知删除
						params.put("notificationType", "deleteNotification");
						break;
					default:
						params.put("notificationType", "unknown");
						break;
				}

				// Every notification type, known or not, reaches the game under the single
				// "ZLLocalNotification" name.
				extCallBackAction("ZLLocalNotification", params);
			}
		});
		//本地通知 end

		//adjust start
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Adjust")) {
			// The debug flag is set before the manager instance is first obtained; AppsFlyer below
			// follows the same order.
			AdjustManager.setDebug(FennolorConfigReader.CHANNEL_DEBUG_MODE);
			AdjustManager.getInstance(getActivity().getApplication());
		}
		//adjust end

		//appsFlyer start
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")) {
			AppsFlyerManager.setDebug(FennolorConfigReader.CHANNEL_DEBUG_MODE);
			AppsFlyerManager.getInstance(getActivity().getApplication());
		}
		//appsFlyer end

	}

	/**
	 * @return 聚合后的第三方平台版本号
	 */
	private String getThirdVersions() {

		// Builds {"name": version} pairs with Gson. Optional services appear only when the config
		// enables them, while Facebook, Google, GooglePay, Line, Twitter and VK are always listed.
		// An exception stops collection and returns whatever was added before it.
		JsonObject thirdVersionsJsonObject = new JsonObject();

		try {

			if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Adjust")) {
				thirdVersionsJsonObject.addProperty("Adjust", AdjustManager.getVersion());
			}

			if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")) {
				thirdVersionsJsonObject.addProperty("AppsFlyer", AppsFlyerManager.getVersion());
			}

			if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")) {
				thirdVersionsJsonObject.addProperty("CrashSight", CrashSightManager.getVersion(getActivity()));
			}

			// Facebook, Google, Line, Twitter and VK versions come from ZLThirdParty regardless of
			// the third-platform config.
			thirdVersionsJsonObject.addProperty("Facebook", ZLThirdParty.getVersion(getActivity(), AccountType.FACEBOOK));

			if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")) {
				thirdVersionsJsonObject.addProperty("FirebaseAnalytics", FirebaseInfo.getAnalyticsVersion());
				// The Crashlytics entry is left out when CrashSight is enabled, even with Firebase
				// on.
				if (!FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")) {
                    thirdVersionsJsonObject.addProperty("FirebaseCrashlytics", FirebaseInfo.getCrashlyticsVersion());
                }
				thirdVersionsJsonObject.addProperty("FirebaseMessaging", FirebaseInfo.getMessagingVersion());
			}

			thirdVersionsJsonObject.addProperty("Google", ZLThirdParty.getVersion(getActivity(), AccountType.GOOGLE));

            thirdVersionsJsonObject.addProperty("GooglePay", GooglePayManager.getVersion());

			if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")) {
				thirdVersionsJsonObject.addProperty("IronSource", ZLIronSourceAdsManager.getVersion());
			}

			if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("GoogleGame")) {
				thirdVersionsJsonObject.addProperty("GooglePlayGames", ZLThirdParty.getVersion(getActivity(), AccountType.GOOGLE_GAME));
			}

			thirdVersionsJsonObject.addProperty("Line", ZLThirdParty.getVersion(getActivity(), AccountType.LINE));
			thirdVersionsJsonObject.addProperty("Twitter", ZLThirdParty.getVersion(getActivity(), AccountType.TWITTER));
			thirdVersionsJsonObject.addProperty("VK", ZLThirdParty.getVersion(getActivity(), AccountType.VK));

		} catch (Exception e) {

			Log.e("","",e);
		}

		// Only called from the INIT_SUCCESS case while init has not yet completed, where it is
		// logged as the third-party version step.
		return thirdVersionsJsonObject.toString();
	}

	/**
	 * Only starts the login flow; success, failure or cancel return later through the init
	 * listener's LOGIN_* cases.
	 */
	@Override
	protected void doLoginImpl() {
		LogUtil.i(TAG, "user login");
		FennoLorSDK.start(getActivity());
	}
	
	@Override
	protected void doLogoutImpl() {
		LogUtil.i(TAG, "user logout");
		FennoLorSDK.logout();
		// Logout is reported as succeeded right after FennoLorSDK.logout returns, without waiting
		// for any result.
		logoutSucceed();
	}

	/**
	 * Stand-alone mode pays by productId, billId and orderId; otherwise the ext string must be
	 * JSON holding "NotifyUrl", and price and serverId are sent as decimal strings. Results come
	 * back through pay_listener. Any exception, such as a non-JSON ext or a missing NotifyUrl,
	 * bypasses pay_listener and calls payFailed with a fixed message.
	 */
	@Override
	protected void doPayImpl(OrderParams _orderParams) {

		LogUtil.i(TAG, "doPayImpl begin");
        try {
        	if (FennoLorSDK.isSdkStandAlone()) {
				String productId = _orderParams.getProductId();
				String billId = _orderParams.getBillId();
				String orderId = _orderParams.getOrderId();
				String oldPurchaseToken = _orderParams.getOldPurchaseToken();
				FennoLorSDK.paysa(getActivity(), productId, billId, orderId, false, oldPurchaseToken,  pay_listener);
			}else {
				JSONObject payDetail = new JSONObject(_orderParams.getExt());
				String url = payDetail.getString("NotifyUrl");
				String oldProductId = _orderParams.getOldProductId();
				String oldPurchaseToken = _orderParams.getOldPurchaseToken();
				if (oldProductId != null && TextUtils.isEmpty(oldProductId)) {
				}
				// A null or empty old purchase token is normalised to "", so FennoLorSDK.pay never
				// receives null for it.
				if (oldPurchaseToken == null || TextUtils.isEmpty(oldPurchaseToken)) {
					oldPurchaseToken = "";
				}
				FennoLorSDK.pay(getActivity(),
						_orderParams.getProductId(), _orderParams.getOrderNum(),
						Integer.toString(_orderParams.getPrice()), "1", Integer.toString(_orderParams.getServerId()), url,
						_orderParams.getRoleId(), _orderParams.getExt(), oldPurchaseToken, pay_listener);
			}
        } catch (Exception e) {
        	Log.e(TAG, "", e);
            LogUtil.e(TAG, "doPayImpl error!");
        	payFailed("pay failed info");
        	return;
        }
        LogUtil.i(TAG, "doPayImpl end");
    	return;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack _callBack) {
		LogUtil.i(TAG, "onKeyDown _actionCode "+ keyCode + " "+KeyEvent.keyCodeToString(keyCode));
		
		// The back key returns false without calling the base class; every other key is delegated.
		return keyCode==KeyEvent.KEYCODE_BACK?false:super.onKeyDown(keyCode, event, _callBack);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack _callback) {
		// The base class sees the result first; then local notifications and FennoLorSDK each get
		// the same result. An exception from either is logged and not rethrown.
		super.onActivityResult(requestCode, resultCode, data, _callback);		
		try {
			LogUtil.i(TAG, "onActivityResult requestCode "+ requestCode+" resultCode "+ resultCode);

			//本地通知设置 start
			ZLNotificationCheckManager.getInstance(getActivity()).onActivityResult(requestCode,resultCode,data);

			FennoLorSDK.handleActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			LogUtil.e(TAG, "onActivityResult requestCode "+ requestCode+" resultCode "+ resultCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
											  String[] permissions,
											  int[] grantResults,
											  SDKInterface.CompleteCallBack _callBack) {
		// Base class first, then FennoLorSDK, with the same arrays.
		super.onRequestPermissionsResult(
				requestCode, permissions, grantResults, _callBack);

		LogUtil.i(TAG, "onRequestPermissionsResult requestCode "+ requestCode
				+ " permissions " + Arrays.toString(permissions)
				+ " grantResults " + Arrays.toString(grantResults));

		FennoLorSDK.handleRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Dispatch order matters: common actions, then Adjust and AppsFlyer actions if enabled, login
	 * and price queries, Firebase and CrashSight actions if enabled, device, notification and
	 * Facebook helpers, and last UnisdkInterfacePlugin then the base class. An action for a
	 * disabled service matches none of the gated branches and falls through to the plugin. Some
	 * actions return an id, "0", "1", "success", or null for bad input.
	 */
	@Override
	public String customAction(String action, HashMap<String, String> params, SDKInterface.CustomActionCallBack customActionCallback) {

		ZLLog.getInstance().d(TAG + " customAction functionName " + action + " params " + (params == null ? "null" : params.toString()));

		// Branches that neither return nor assign res end up returning this empty string; the
		// share actions, getProductPrice and most notification actions work that way.
		String res = "";
		// The four share actions only check params for null; each share helper then reports
		// parameter errors through the callback rather than the return value.
		if(action.equals("showUserCenter")){
			FennoLorSDK.startUserCenter();
		} else if (action.equals("share2Facebook")) {
			if (params != null) {
				shareFB(params, customActionCallback);
			} else {
				LogUtil.e(TAG, "share2Facebook params is null");
			}
		} else if (action.equals("share2Twitter")) {
			if (params != null) {
				shareTW(params, customActionCallback);
			} else {
				LogUtil.e(TAG, "share2Twitter params is null");
			}
		} else if (action.equals("share2Line")) {
			if (params != null) {
				shareLine(params, customActionCallback);
			} else {
				LogUtil.e(TAG, "share2Line params is null");
			}
		} else {
			if (action.equals("share2VK")) {
				if (params != null) {
					shareVK(params, customActionCallback);
				} else {
					LogUtil.e(TAG, "share2VK params is null");
				}
			} else if (action.equals("submitAdsInfo")) {
				// submitAdsInfo logs params.toString(), so this action needs a non-null map.
				submitAdsInfo(params);
				return res;
			} else if (action.equals("SharePicture")) {
				sharePicture(params, customActionCallback);
				return res;
			} else if (action.equals("getChannelType")){
				// Returns the configured channel type directly; no callback is made.
				return getInitConfig().get("channelType").getStringValue();
			} else if (action.equals("sendFacebookEvent")) {
				String eventName = params.get("eventName");
				if (eventName != null && ! TextUtils.isEmpty(eventName)) {
					LogUtil.i(TAG, "sendFacebookEvent - eventName: " + eventName + ", params: " + params.toString());
					// The whole params map, including "eventName" itself, goes to FennoLorSDK as
					// event parameters.
					FennoLorSDK.sendFacebookEvent(eventName, params);
				} else {
					LogUtil.e(TAG, "sendFacebookEvent error! params error!");
				}
				return res;
			} else if (action.equals("setFacebookLoggerDebug")) {
				String debug = params.get("debug");
				boolean isDebug = false;
				try {
					// Boolean.parseBoolean gives true only for "true" in any letter case; null or
					// any other text gives false.
					isDebug = Boolean.parseBoolean(debug);
				} catch (Exception e) {
					LogUtil.e(TAG, "setFacebookLoggerDebug - debug - not convert boolean");
				}
				LogUtil.d(TAG, "setFacebookLoggerDebug is called");
				FennoLorSDK.setFacebookLoggerDebug(isDebug);
				return res;
			} else if (action.equals("setFacebookAutoLogger")) {
				String enabled = params.get("enabled");
				boolean isEnabled = false;
				try {
					isEnabled = Boolean.parseBoolean(enabled);
				} catch (Exception e) {
					LogUtil.e(TAG, "setFacebookAutoLogger - enabled - not convert boolean");
				}
				LogUtil.d(TAG, "setFacebookAutoLogger is called");
				FennoLorSDK.setFacebookAutoLogger(isEnabled);
				return res;
			} else if (action.equals("getChannelId")) {
				// The channel id is both returned and sent synchronously as "onGetChannelId"; a
				// bad config yields "0" on both.
				int channelId = getChannelId();
				if (customActionCallback != null) {
					HashMap<String, String> newParams = new HashMap<String, String>();
					newParams.put("channelId", String.valueOf(channelId));
					customActionCallback.onAction("onGetChannelId", newParams);
				}
				return String.valueOf(channelId);
			} else if (action.equals("getAppId")) {
				String appId = getAppid();
				if (customActionCallback != null) {
					HashMap<String, String> newParams = new HashMap<String, String>();
					newParams.put("appId", String.valueOf(appId));
					customActionCallback.onAction("onGetAppId", newParams);
				}
				return appId;
			} else if (action.equals("bind")) {
				FennoLorSDK.bind(getActivity());
				return res;
			}

			//执行 Adjust 自定义接口 start
			if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Adjust")) {
				if (action.equals("sendAdjustEvent")) {
					AdjustManager.getInstance(getActivity().getApplication()).sendAdjustEvent(params);
					return res;
				} else if (action.equals("setAdjustOffLine")) {
					String offLineModle = params.get("offLineModle");
					AdjustManager.getInstance(getActivity().getApplication()).setAdjustOffLine(offLineModle);
					return res;
				} else if (action.equals("setAdjustEnable")) {
					String adjustEnable = params.get("adjustEnable");
					AdjustManager.getInstance(getActivity().getApplication()).setAdjustEnable(adjustEnable);
					return res;
				} else if (action.equals("setAdjustGdprForgetMe")) {
					AdjustManager.getInstance(getActivity().getApplication()).setAdjustGdprForgetMe(getActivity());
					return res;
				} else if (action.equals("getAdjustId")) {

					LogUtil.e(TAG, "customAction getAdjustId start!");
					String adjustId = AdjustManager.getInstance(getActivity().getApplication()).getAdjustId();
					// A null id returns "" at once and starts getAdjustIdRepeat, which delivers
					// "onGetAdjustId" later from the timer thread. A non-null id, even an empty
					// one, is returned and reported immediately, and the daizong log records
					// "time" as "0".
					if (adjustId == null) {
						LogUtil.e(TAG, "customAction getAdjustId adjustId is error!");
						res = "";
						getAdjustIdRepeat(customActionCallback);
					} else {
						res = adjustId;
						if (customActionCallback != null) {
							HashMap<String, String> newParams = new HashMap<String, String>();
							newParams.put("adjustId", adjustId);
							customActionCallback.onAction("onGetAdjustId", newParams);
							LogUtil.e(TAG, "customAction onGetAdjustId callback!");
						}
						HashMap<String, String> logParams = new HashMap<String, String>();
						logParams.put("time", "0");
						logParams.put("adjustid", adjustId);
						sendDaizongLog("reSetAdjustId", logParams);
					}
					LogUtil.e(TAG, "customAction getAdjustId end!");
					return res;
				} else if (action.equals("getGoogleAdId")) {
					// The Google advertising id arrives asynchronously; the action returns ""
					// first.
					AdjustManager.getInstance(getActivity().getApplication()).getGoogleAdId(getActivity(), new AdjustListener() {
						@Override
						public void onListener(HashMap<String, String> result) {
							if (customActionCallback != null) {
								customActionCallback.onAction("onGetGoogleAdId", result);
							}
						}
					});
					return res;
				}
			}
			//执行 Adjust 自定义接口 end

			//执行 AppsFlyer 自定义接口 start
			if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")) {
				if (action.equals("setAppsFlyerUserId")) {
					LogUtil.d(TAG, "setAppsFlyerUserId is called");
					if (params != null) {
						String appsFlyerUserId = params.get("appsFlyerUserId");
						if (!TextUtils.isEmpty(appsFlyerUserId)) {
							AppsFlyerManager.getInstance(getActivity().getApplication()).setAppsFlyerUserId(appsFlyerUserId);
						} else {
							LogUtil.d(TAG, "setAppsFlyerUserId params error!");
						}
					}
					return res;
				} else if (action.equals("getAppsFlyerId")) {
					LogUtil.d(TAG, "getAppsFlyerId is called");
					String afid = AppsFlyerManager.getInstance(getActivity().getApplication()).getAppsFlyerId(getActivity());
					if (customActionCallback != null) {
						HashMap<String, String> newParams = new HashMap<String, String>();
						newParams.put("appsFlyerId", afid);
						customActionCallback.onAction("onGetAppsFlyerId", newParams);
					}
					return afid;
				} else if (action.equals("setAppsFlyerBetweenSession")) {
					LogUtil.d(TAG, "setAppsFlyerBetweenSession is called");
					if (params != null) {
						String seconds = params.get("seconds");
						// strToInt falls back to 5 when "seconds" is missing or not numeric: "30"
						// gives 30, while "abc" or null gives 5.
						AppsFlyerManager.getInstance(getActivity().getApplication()).setAppsFlyerBetweenSession(strToInt(seconds, 5));
					}
					return res;
				} else if (action.equals("setAppsCurrencyCode")) {
					LogUtil.d(TAG, "setAppsCurrencyCode is called");
					if (params != null) {
						String currency = params.get("currency");
						// An empty or missing currency sets "USD"; a null params map changes
						// nothing.
						if (!TextUtils.isEmpty(currency)) {
							AppsFlyerManager.getInstance(getActivity().getApplication()).setAppsCurrencyCode(currency);
						} else {
							AppsFlyerManager.getInstance(getActivity().getApplication()).setAppsCurrencyCode("USD");
							LogUtil.d(TAG, "setAppsCurrencyCode params error!");
						}
					}
					return res;
				} else if (action.equals("sendAppsFlyerEvent")) {
					LogUtil.d(TAG, "sendAppsFlyerEvent is called start");

					// The action map is captured as is. Reads happen later on the UI thread, so
					// the caller should not reuse the map.
					// Both the event send and its callback run on the UI thread. The return value
					// "" arrives before any result.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (params == null) {
								return;
							}
							String eventName = params.get("eventName");
							String eventValue = params.get("eventValue");

							AppsFlyerManager.getInstance(getActivity().getApplication()).sendAppsFlyerEvent(getActivity(), eventName, eventValue, new AppsFlyerListener() {
								@Override
								public void onListener(HashMap<String, String> hashMap) {
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (customActionCallback != null) {
												customActionCallback.onAction("onSendAppsFlyerEvent", hashMap);
											}
										}
									});
								}
							});
						}
					});
					LogUtil.e(TAG, "sendAppsFlyerEvent is called end");
					return res;

				} else if (action.equals("setAppsFlyerOutOfStore")) {
					if (params != null) {
						String storeName = params.get("storeName");
						// An empty or missing store name is replaced by a fixed default name.
						if (TextUtils.isEmpty(storeName)) {
							storeName = "Zalmemex";
						}
						AppsFlyerManager.getInstance(getActivity().getApplication()).setAppsFlyerOutOfStore(storeName);
					}
					return res;
				} else if (action.equals("generateAppsFlyerInviteLink")) {
					// The invite link result is moved to the UI thread before it reaches the
					// callback.
					AppsFlyerManager.getInstance(getActivity().getApplication()).generateAppsFlyerInviteLink(getActivity(), params, new AppsFlyerListener() {
						@Override
						public void onListener(HashMap<String, String> hashMap) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (customActionCallback != null) {
										customActionCallback.onAction("onGenerateAppsFlyerInviteLink", hashMap);
									}
								}
							});
						}
					});
					return res;
				}
			}
			//执行 AppsFlyer 自定义接口 end

			if(action.equals("guestQuickLogin")){
				// Returns "success" as soon as the request is made; the login outcome comes later
				// through the init listener.
				FennoLorSDK.guestQuickLogin(getActivity());
				return "success";
			}else if(action.equals("autoLogin")){

				// GOOGLE_GAME is used when the GoogleGame platform is enabled, otherwise GUEST.
				LoginType loginType = LoginType.GUEST;

				if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("GoogleGame")) {
					loginType = LoginType.GOOGLE_GAME;
				}

				FennoLorSDK.autoLogin(loginType);
				return "success";

			}else if(action.equals("getProductPrice")) {
				
				// Only the keys of params are used as product ids; their values are ignored. The
				// price map arrives later as "onGetProductPrice" and this action returns "".
				List<String> productIds = new ArrayList<String>(params.keySet());

				FennoLorSDK.getProductPrice(getActivity(), productIds, new ZLPayGetPriceCallbackListener() {
					
					@Override
					public void onGetPriceCallBack(Map<String, String> priceMap) {
						HashMap<String,String> newParams = new HashMap<String,String>(priceMap);
						customActionCallback.onAction("onGetProductPrice",newParams);
						
					}
				});
			}else if(action.equals("getSUBSProductPrice")){
				// Same as the product price query but for subscription products, reported as
				// "onGetSUBSProductPrice".
				List<String> productIds = new ArrayList<String>(params.keySet());

				FennoLorSDK.getSUBSProductPrice(getActivity(), productIds, new ZLPayGetPriceCallbackListener() {
					
					@Override
					public void onGetPriceCallBack(Map<String, String> priceMap) {
						HashMap<String,String> newParams = new HashMap<String,String>(priceMap);
						customActionCallback.onAction("onGetSUBSProductPrice",newParams);
						
					}
				});
			}
			else
			{

				//执行 Firebase 自定义接口 start
				if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")) {
					if(action.equals("sendFirebaseEvent")) {
						FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).logEventToFirebase(params);
						return res;
					} else if (action.equals("firebaseSetUserProperty")) {
						FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).setUserPropertyToFirebase(params);
						return res;
					} else if (action.equals("firebaseSetUserId")) {
						FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).setUserIDToFirebase(params);
						return res;
					} else if (action.equals("firebaseSubscribeToTopic")) {
						FirebaseMessageManager.getInstance().subscribeToTopic(params, new FirebaseMessageListener() {
							@Override
							public void onListener(int functionCode, String result) {
								// Only functionCode 1 is forwarded for a subscribe; other codes
								// are dropped.
								if (customActionCallback != null && functionCode == 1) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("result", result);
									customActionCallback.onAction("onFirebaseSubscribeToTopic", map);
								}
							}
						});
						return res;
					} else if (action.equals("firebaseUnsubscribeFromTopic")) {
						FirebaseMessageManager.getInstance().unsubscribeFromTopic(params);
						return res;
					} else if (action.equals("refreshFirebaseToken")) {
						FirebaseMessageManager.getInstance().getFirebaseMessageToken(new FirebaseMessageListener() {
							@Override
							public void onListener(int functionCode, String result) {
								LogUtil.e(TAG, "onRefreshFirebaseToken functionCode:"+functionCode+" result: " + result);
								// Only functionCode 0 is forwarded. The token is parsed out of the
								// result JSON; a non-JSON result leaves it as "", and the raw
								// result is sent alongside it.
								if (customActionCallback != null && functionCode == 0) {
									HashMap<String, String> map = new HashMap<String, String>();
									String token = "";
									try {
										JSONObject jsonObject = new JSONObject(result);
										token = jsonObject.optString("token", "");
									} catch (JSONException e) {
										Log.e(TAG, result, e);
									}
									map.put("token", token);
									map.put("result", result);
									customActionCallback.onAction("onRefreshFirebaseToken", map);//实现onRefreshFirebaseToken函数时，result里有token字段
								}
							}
						});
						return res;
					} else if (action.equals("setUserIdentifier")) {
						// These three crash-reporting actions return the manager's result
						// converted with String.valueOf.
						return String.valueOf(FirebaseCrashManager.getInstance().setUserId(params));
					} else if (action.equals("setCrashObjectValue")) {
						return String.valueOf(FirebaseCrashManager.getInstance().setCustomCrashKey(params));
					} else if (action.equals("setCustomCrashLog")) {
						return String.valueOf(FirebaseCrashManager.getInstance().setCustomCrashLog(params));
					} else if (action.equals("checkPrediction")) {
						try {
							final String checkPredictionName = params.get("checkPredictionName");
							final String sendEventName = params.get("sendEventName");
							// Both names must be non-empty or the action returns "1"; otherwise it
							// returns "0" at once, even when an exception is caught, and the real
							// work happens in the fetch callback.
							if (checkPredictionName != null && !checkPredictionName.equals("")
									&& sendEventName != null && !sendEventName.equals("")) {
								// getIdentifier returns 0 when the app has no
								// res/xml/remote_config_defaults resource; that 0 is passed on to
								// setDefaultsAsync unchanged.
								int remote_config_defaults_id = getActivity().getResources().getIdentifier("remote_config_defaults", "xml", getActivity().getPackageName());
								FirebaseRemoteManager.getInstance().setDefaultsAsync(remote_config_defaults_id);
								FirebaseRemoteManager.getInstance().fetchAndActive(getActivity(), new FirebaseRemoteListener() {
									@Override
									public void onListener(int functionCode, String result) {
										// A failed fetch is only logged; the parameter is still
										// read below, from whatever values the remote manager
										// already holds.
										if(functionCode == 0) {
											try {
												JSONObject json = new JSONObject(result);
												boolean isSuccess = json.getBoolean("isSuccess");
												if (isSuccess) {
													LogUtil.e(TAG, "checkPrediction get remote config fetch succeeded!");
												} else {
													LogUtil.e(TAG, "checkPrediction get remote config fetch failed!");
												}
											} catch (JSONException e) {
												Log.e(TAG, "", e);
												LogUtil.e(TAG, "checkPrediction get remote config fetch exists json exception!");
											}
											Map<String, String> maps = new HashMap<>();
											maps.put("paramType", "0");
											maps.put("paramKey", checkPredictionName);
											String checkPredictionParam = FirebaseRemoteManager.getInstance().getParam(maps);
											// Any value other than exactly "false" counts as true,
											// including null and "FALSE": a remote value of
											// "FALSE" fails equals("false"), becomes "true", and
											// the event named by sendEventName is logged.
											if(checkPredictionParam == null || !checkPredictionParam.equals("false")) {
												checkPredictionParam = "true";
											}
											if (Boolean.parseBoolean(checkPredictionParam)) {
												LogUtil.e(TAG, "checkPrediction checkPredictionName succeeded!");
												Map<String, String> map = new HashMap<>();
												map.put("eventName", sendEventName);
												FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).logEventToFirebase(map);
											} else {
												LogUtil.e(TAG, "checkPrediction checkPredictionName failed!");
											}
										}
									}
								});
							} else {
								LogUtil.e(TAG, "checkPrediction params error!");
								return "1";
							}
						} catch (Exception e) {
							LogUtil.e(TAG, "checkPrediction error!");
							Log.e(TAG, "", e);
						}
						return "0";
					}
				}
				//执行 Firebase 自定义接口 end

				//执行 CrashSight 自定义接口 start
				if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")) {
					if (action.equals("setCrashSightUserId")) {
						String userId = params.get("userId");
						CrashSightManager.getInstance(getActivity(), true).setUserId(userId);
						return res;
					} else if (action.equals("crashSightSetAppVersion")) {
						String appVersion = params.get("appVersion");
						CrashSightManager.getInstance(getActivity(), true).setAppVersion(appVersion);
						return res;
					} else if (action.equals("crashSightTestCrash")) {
						String crashType = params.get("crashType");
						// A missing crashType means "java", and an unknown value behaves the same
						// way: a new thread throws a RuntimeException that nothing catches.
						if (crashType == null) {
							crashType = "java";
						}
						switch (crashType) {
							case "java":
								new Thread() {
									@Override
									public void run() {
										super.run();
										throw new RuntimeException("This is a Test Exception");
									}
								}.start();
								break;
							case "native":
								CrashSightManager.getInstance(getActivity(), true).testNativeCrash();
								break;
							case "anr":
								CrashSightManager.getInstance(getActivity(), true).testANRCrash();
								break;
							default:
								new Thread() {
									@Override
									public void run() {
										super.run();
										throw new RuntimeException("This is a Test Exception");
									}
								}.start();
								break;
						}
						return res;
					} else if (action.equals("crashSightException")) {
						// remove() takes the four named keys out of the caller's map, so only the
						// remaining entries go on as extra data and the caller's map is changed.
						// Category falls back to 4 when missing or not numeric.
						String category = params.remove("category");
						String type = params.remove("type");
						String msg = params.remove("message");
						String stack = params.remove("stack");
						CrashSightManager.getInstance(getActivity(), true).postException(strToInt(category, 4),
								type, msg, stack, params);
						return res;
					} else if (action.equals("crashSightLog")) {
						String level = params.get("level");
						String tag = params.get("tag");
						String message = params.get("message");
						// Levels "4", "3", "2" and "1" map to debug, info, warn and error; a
						// missing level becomes "5", which like any unknown value logs at verbose.
						if (level == null) {
							level = "5";
						}
						switch (level) {
							case "4":
								CrashSightManager.CRASHSIGHTLogUpload.d(tag, message);
								break;
							case "3":
								CrashSightManager.CRASHSIGHTLogUpload.i(tag, message);
								break;
							case "2":
								CrashSightManager.CRASHSIGHTLogUpload.w(tag, message);
								break;
							case "1":
								CrashSightManager.CRASHSIGHTLogUpload.e(tag, message);
								break;
							default:
								CrashSightManager.CRASHSIGHTLogUpload.v(tag, message);
								break;
						}
						return "";
					}
				}
				//执行 CrashSight 自定义接口 end

				if (action.equals("isInit")) {
					// "0" means initialised and "-1" not; the same value is returned and sent as
					// "onIsInit".
					if (isInit()) {
						res = "0";
					} else {
						res = "-1";
					}
					if (customActionCallback != null) {
						HashMap<String, String> newParams = new HashMap<String, String>();
						newParams.put("isInit", res);
						customActionCallback.onAction("onIsInit", newParams);
					}
				} else if (action.equals("setUserAuanyExtInfo")) {
					FennoLorSDK.setUserAuanyExtInfo(params.get("extinfo"));
				} else if (action.equals("testCrashlytics")) {//测试
					// Unlike crashSightTestCrash, this test crash is not gated by any platform
					// config.
					new Thread() {
						@Override
						public void run() {
							super.run();
							throw new RuntimeException("This is a Test Exception");
						}
					}.start();
				} else {

					//ironSource 接口 start
					if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")) {
						if (action.equals("ironSourceAdvancedSettings")) {
							// "methodName" is removed from the map before the rest is passed on.
							// Only functionCode 1001 is reported back, tagged with methodBackName
							// "onSetSegment".
							String methodName = params.remove("methodName");
							ZLIronSourceAdsManager.getInstance(getActivity()).advancedSettings(methodName, params, new ZLIronSourceAdvanceSettingsListener() {

										@Override
										public void onAdvanceSettingsListener(int functionCode, Map<String, String> params) {
											if (functionCode == 1001) {
												if (customActionCallback != null) {
													HashMap<String, String> newParams = new HashMap<String, String>(params);
													newParams.put("methodBackName", "onSetSegment");
													customActionCallback.onAction("onIronSourceAdvancedSettings", newParams);
												}
											} else {
												LogUtil.i(TAG, "其它接口没有回调逻辑");
											}
										}

									}
							);
							return res;
						} else if (action.equals("ironSourceAddImpressionDataListener")) {
							// Without a callback nothing is registered and null is returned.
							if (customActionCallback == null) {
								LogUtil.e(TAG, "IronSource SDK 没有设置广告类型监听回调接口");
								return null;
							} else {
								ZLIronSourceAdsManager.getInstance(getActivity()).addImpressionDataListener(new ZLIronSourceImpressionDataListener() {
									@Override
									public void onImpressionDataListener(Map<String, String> map) {
										Log.e(TAG, "onImpressionDataListener: " + map.toString());
										customActionCallback.onAction("onIronSourceAddImpressionDataListener", new HashMap<String, String>(map));
									}
								});
								return res;
							}
						} else if (action.equals("ironSourceInit")) {
							if(customActionCallback == null) {
								LogUtil.e(TAG, "IronSource SDK 初始化没有设置广告回调接口");
								return null;
							}else {
								// The ad listener is set before init. Each event's functionCode
								// picks the callback name; any code other than RewardedVideo,
								// Interstitial or OfferWall is reported as "onIronSourceBanner".
								ZLIronSourceAdsManager.getInstance(getActivity()).setAdsListener(getActivity(), new ZLIronSourceAdsListener() {
									@Override
									public void onAdsListener(String functionCode, Map<String, String> params) {
										String functionCallBackName;
										HashMap<String, String> newParams = new HashMap<String, String>(params);
										switch (functionCode) {
											case "RewardedVideo":
												functionCallBackName = "onIronSourceRewardedVideo";
												break;
											case "Interstitial":
												functionCallBackName = "onIronSourceInterstitial";
												break;
											case "OfferWall":
												functionCallBackName = "onIronSourceOfferWall";
												break;
											default:
												functionCallBackName = "onIronSourceBanner";
												break;
										}
										customActionCallback.onAction(functionCallBackName, newParams);
									}
								});
								ZLIronSourceAdsManager.getInstance(getActivity()).init(getActivity());
								// The flag is set once init returns, whatever the ad network later
								// reports.
								isIronSourceInit = true;
								return res;
							}
						} else if(action.equals("ironSourceAdsShow")) {
							if (!isIronSourceInit) {
								LogUtil.e(TAG, "IronSource 平台的广告 SDK 还未初始化");
								return null;
							}
							String adsType = params.get("adsType");
							String adsId = params.get("adsId");
							// Maps the game's names to the manager's: "ironSourceInterstitial"
							// becomes "Interstitial"; any other unlisted non-null name becomes
							// "Banner", and a missing adsType defaults to "RewardedVideo".
							if(adsType != null) {
								switch (adsType) {
									case "ironSourceRewardedVideo":

										adsType = "RewardedVideo";
										break;
									case "ironSourceInterstitial":

										adsType = "Interstitial";
										break;
									case "ironSourceOfferWall":

										adsType = "OfferWall";
										break;
									default:

										adsType = "Banner";
										break;
								}
							}else {

								adsType = "RewardedVideo";
							}
							ZLIronSourceAdsManager.getInstance(getActivity()).showAds(adsType, adsId);
							return res;

						} else if (action.equals("ironSourceCustomAction")) {
							if (!isIronSourceInit) {
								LogUtil.e(TAG, "IronSource 平台的广告 SDK 还未初始化");
								return null;
							}
							String methodName = params.remove("methodName");
							// Returns the manager's result directly; null is returned instead when
							// IronSource has not been initialised.
							return ZLIronSourceAdsManager.getInstance(getActivity()).customAction(methodName, params);
						}
					}
					//ironSource 接口 end

					if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("GoogleReview")
							&& action.equals("googleReviewInApp")) {
						// Requests review info, then launches the flow with it; both outcomes are
						// only logged, and the action returns "" before either completes. With
						// GoogleReview disabled, "googleReviewInApp" skips this branch and reaches
						// the plugin.
						ReviewManager manager = ReviewManagerFactory.create(getActivity());
						Task<ReviewInfo> request = manager.requestReviewFlow();
						request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
							@Override
							public void onComplete(Task<ReviewInfo> task) {

								if (task.isSuccessful()) {
									ReviewInfo reviewInfo = task.getResult();
									Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
									flow.addOnCompleteListener(new OnCompleteListener<Void>() {
										@Override
										public void onComplete(Task<Void> task) {
											if (task.isSuccessful()) {
												ZLLog.getInstance().d("google review success");
											} else {
												ZLLog.getInstance().d("google review not success");
											}
										}
									});
								} else {
									ZLLog.getInstance().d("google review error : " + task.getException().getMessage());
								}
							}
						});
					} else if (action.equals("openGooglePlayStore")) {
						String appPackageName = params.get("packageName");
						// A missing or empty packageName opens the store page for this app's own
						// package; the action returns "0" in both cases.
						if (appPackageName == null || appPackageName.equals("")) {
							appPackageName = getActivity().getApplication().getPackageName();
							LogUtil.e(TAG, "openGooglePlayStore appPackageName param is null! new appPackageName = " + appPackageName);
						}
						FennoLorSDK.openGooglePlayStore(appPackageName);
						return "0";
					} else if (action.equals("checkAndShowNotification")) {
						// "notificationType" is removed before the rest is passed on.
						// "addNotification" selects type 1000 and anything else, including null,
						// type 1002; these are the same numbers the notification listener reports
						// as addNotification and updateNotification.
						String notificationType = params.remove("notificationType");
						if (notificationType != null && notificationType.equals("addNotification")) {
							ZLNotificationCheckManager.getInstance(getActivity()).checkAndShowNotification(1000, params);
						} else {
							ZLNotificationCheckManager.getInstance(getActivity()).checkAndShowNotification(1002, params);
						}
					} else if (action.equals("deleteAllNotificationOrAlarm")) {
						ZLNotificationCheckManager.getInstance(getActivity()).deleteAllNotificationOrAlarm();
					} else if (action.equals("deleteNotificationOrAlarmByNotificationId")) {
						String notificationId = params.get("notificationId");
						if (notificationId != null && !notificationId.equals("")) {
							int notificationID;
							try {
								// The id must parse as an int; an empty or non-numeric id returns
								// null without deleting anything.
								notificationID = Integer.parseInt(notificationId);
							} catch (NumberFormatException e) {
								Log.e(TAG, "", e);
								LogUtil.e(TAG, "删除通知或者定时闹钟的通知 ID 不为整型数据");
								return null;
							}
							ZLNotificationCheckManager.getInstance(getActivity()).deleteNotificationOrAlarmByNotificationId(notificationID);
						} else {
							LogUtil.e(TAG, "删除通知或者定时闹钟的通知 ID 为空");
							return null;
						}

					} else if (action.equals("getDeviceId")) {
						FennoLorSDK.getDeviceId(getActivity(), new ZLGetDeviceIdCallBack() {
							@Override
							public void onGetDeviceIdCallBack(HashMap<String, String> params) {
								LogUtil.e(TAG, "onGetDeviceIdCallBack get deviceId back!");
								// The device id map is passed to the callback exactly as it
								// arrives.
								customActionCallback.onAction("onGetDeviceId", params);
							}
						});
					} else if (action.equals("consumePurchase")) {
						String purchaseOrderId = params.get("purchaseOrderId");
						// An empty or missing purchaseOrderId is only logged; no callback reports
						// the error.
						if (purchaseOrderId != null && !TextUtils.isEmpty(purchaseOrderId)) {
							FennoLorSDK.consumePurchaseStandAlone(getActivity(), purchaseOrderId);
						} else {
							//返回错误，参数错误
							LogUtil.e(TAG, "consumePurchase purchaseOrderId error!");
						}
					} else if (action.equals("checkOwnPurchases")) {
						FennoLorSDK.queryGooglePayPurchases(getActivity());
					} else if (action.equals("openNotificationsPermission")) {
						ZLNotificationCheckManager.getInstance(getActivity()).openNotificationsPermission(getActivity());
					} else if (action.equals("areNotificationsEnabled")) {
						ZLNotificationCheckManager.getInstance(getActivity()).areNotificationsEnabled();
					} else if (action.equals("getGuestUseridBacakgroundFromSDKServer")) {

						// Both outcomes use the callback name
						// "onGetGuestUseridBacakgroundFromSDKServer"; an empty or null map gets
						// state "-1" with an error message instead of a server call.
						if (params != null && params.size() > 0) {

							LogUtil.i(TAG, "getGuestUseridBacakgroundFromSDKServer start!");

							HashMap<String, String> getGuestUserIdParams = new HashMap<String, String>(params);

							FennoLorSDK.getGuestUseridBacakgroundFromSDKServer(getGuestUserIdParams, new ZLGetGuestUserIdCallBack() {
								@Override
								public void onGetUserIdCallBack(HashMap<String, String> params) {

									LogUtil.i(TAG, "getGuestUseridBacakgroundFromSDKServer back!");

									HashMap<String, String> callbackParams = new HashMap<String, String>(params);

									if(customActionCallback != null) {
										customActionCallback.onAction("onGetGuestUseridBacakgroundFromSDKServer", callbackParams);
									}
								}
							});

						} else {

							LogUtil.e(TAG, "getGuestUseridBacakgroundFromSDKServer params error!");

							if(customActionCallback != null) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("state", "-1");
								map.put("msg", "getGuestUseridBacakgroundFromSDKServer params error!");
								customActionCallback.onAction("onGetGuestUseridBacakgroundFromSDKServer", map);
							}else {
								LogUtil.e(TAG, "getGuestUseridBacakgroundFromSDKServer customActionCallback onfail!");
							}
						}

					} else if (action.equals("loginWithFacebook")) {

						LogUtil.d(TAG, "loginThirdPlatform facebook start!");

						// The game hears back only after two calls: the Facebook login, then the
						// user info request, whose fields are merged into the login result map
						// before "onLoginWithFacebook" is sent. A login failure sends just the
						// message.
						FennoLorSDK.loginThirdPlatform("facebook", new ZLThirdLoginCallBack() {
							@Override
							public void onFail(String result, String msg) {
								LogUtil.d(TAG, "loginThirdPlatform facebook onfail!");
								HashMap<String,String> map = new HashMap<String,String>();
								map.put("msg", msg);
								customActionCallback.onAction("onLoginWithFacebook", map);
							}
							@Override
							public void onSuccess(HashMap<String, String> hashMap) {
								LogUtil.d(TAG, "loginThirdPlatform facebook onSuccess and requestUserInfo!");

								ZLThirdParty.getInstance().customAction(getActivity(), AccountType.FACEBOOK, "requestFacebookUserInfo", new HashMap<String, String>(), new ZLThirdSDKCustomActionCallback() {
									@Override
									public void onCustomActionCallback(HashMap<String, String> callbackInfo) {

										ZLThirdLogUtil.logI(" platformname=Facebook  customAction fun = requestFacebookUserInfo callbackinfo = " + callbackInfo.toString());

										hashMap.putAll(callbackInfo);
										customActionCallback.onAction("onLoginWithFacebook", hashMap);
										LogUtil.d(TAG, "loginThirdPlatform facebook onSuccess!");
									}
								});

							}
						});

					} else if (action.equals("getUserIdWithFacebookInfo")) {

						LogUtil.d(TAG, "getUserIdWithFacebookInfo start!");

						if (params != null && params.size() > 0) {

							//第三方注册时获取的 userId 和 token
							String thirdUserId = params.get("thirdUserId");
							String thirdToken = params.get("thirdToken");

							// thirdUserId only has to be non-null, while thirdToken must be
							// non-empty. With both, the action returns "" and reports later;
							// otherwise it falls through to the error callback below.
							if (thirdUserId != null && thirdToken != null && !TextUtils.isEmpty(thirdToken)) {
								FennoLorSDK.thirdLoginWithTokenExt("facebook", thirdUserId, thirdToken, new ZLThirdLoginWithTokenExtCallBack() {
									@Override
									public void onFail(HashMap<String, String> map) {
										LogUtil.d(TAG, "onGetUserIdWithFacebookInfo fail!");
										customActionCallback.onAction("onGetUserIdWithFacebookInfo", map);
									}

									@Override
									public void onSuccess(HashMap<String, String> map) {
										LogUtil.d(TAG, "getUserIdWithFacebookInfo Success!");

										customActionCallback.onAction("onGetUserIdWithFacebookInfo", map);
									}
								});

								return "";
							}

						}
						LogUtil.d(TAG, "onGetUserIdWithFacebookInfo fail!");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("msg", "onGetUserIdWithFacebookInfo fail params error!");
						customActionCallback.onAction("onGetUserIdWithFacebookInfo", map);

					} else if (action.equals("bindWithFacebookInfo")) {

						LogUtil.d(TAG, "bindWithFacebookInfo start!");

						if (params != null && params.size() > 0) {

							//第三方注册时获取的 userId 和 token
							String thirdUserId = params.get("thirdUserId");
							String thirdToken = params.get("thirdToken");

							//平台注册时的 userId 和 token
							String userId = params.get("userId");
							String token = params.get("token");

							// All four values must be present; userId, token and thirdToken must
							// also be non-empty, while thirdUserId may be an empty string.
							if (userId != null && token != null && !TextUtils.isEmpty(userId)
									&& !TextUtils.isEmpty(token)
									&& thirdUserId != null && thirdToken != null && !TextUtils.isEmpty(thirdToken)) {

								FennoLorSDK.bindThirdPlatformWithTokenExt(userId, token, "facebook", thirdUserId, thirdToken, new ZLBindThirdPlatformWithTokenExtCallBack() {
									@Override
									public void onFail(HashMap<String, String> map) {
										LogUtil.d(TAG, "bindWithFacebookInfo fail!");
										customActionCallback.onAction("onBindWithFacebookInfo", map);
									}

									@Override
									public void onSuccess(HashMap<String, String> map) {
										LogUtil.d(TAG, "bindWithFacebookInfo Success!");
										customActionCallback.onAction("onBindWithFacebookInfo", map);

									}
								});

								return "";
							}
						}
						LogUtil.d(TAG, "bindWithFacebookInfo fail!");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("msg", "bindWithFacebookInfo fail params error!");
						customActionCallback.onAction("onBindWithFacebookInfo", map);
					} else if (action.equals("loginWithSDKToken")) {

						LogUtil.d(TAG, "loginWithSDKToken start!");

						if (params != null && params.size() > 0) {

							//SDK的 userId 和 token
							String userId = params.get("userId");
							String token = params.get("token");

							// Both userId and token must be non-empty; otherwise the error map
							// holding only "msg" is sent.
							if (userId != null && token != null && !TextUtils.isEmpty(userId)
									&& !TextUtils.isEmpty(token)) {

								FennoLorSDK.loginWithTokenExt(userId, token, new ZLLoginWithTokenExtCallBack() {
									@Override
									public void onFail(HashMap<String, String> map) {
										LogUtil.d(TAG, "loginWithSDKToken fail!");
										customActionCallback.onAction("onLoginWithSDKToken", map);
									}

									@Override
									public void onSuccess(HashMap<String, String> map) {
										LogUtil.d(TAG, "loginWithSDKToken Success!");
										customActionCallback.onAction("onLoginWithSDKToken", map);

									}
								});

								return "";
							}
						}
						LogUtil.d(TAG, "loginWithSDKToken fail!");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("msg", "loginWithSDKToken fail params error!");
						customActionCallback.onAction("onLoginWithSDKToken", map);
					} else if (action.equals("openUrl")) {
						// The browser is opened on the UI thread; its result flag is added as a
						// string to whatever map it returns and sent as "onOpenUrl".
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ZLLog.getInstance().i(LogStep.STEPCODE_OPEN_URL,params.toString());
								ZLBrowser zlBrowser = ZLBrowser.getInstance(getActivity());
								zlBrowser.pushBuiltInBrowserWebview(params, new ZLBrowser.ZLBrowserCallback() {
									@Override
									public void onListener(int flag, Map<String, String> map) {
										HashMap<String, String> param = new HashMap<>();
										if (map != null) {
											param.putAll(map);
										}
										param.put("flag", "" + flag);
										customActionCallback.onAction("onOpenUrl", param);
									}
								});
							}
						});
					} else if ("setSDKClientLogSetting".equals(action)) {
						// A null map changes nothing and the action returns "".
						if (params == null) {
							//params error
						} else {
							String logPrint = params.get("logPrint");
							String logUpload = params.get("logUpload");
							String logSave = params.get("logSave");
							String logLevel = params.get("logLevel");
							// Each value must be the string "1" to switch its flag on; a null
							// logLevel leaves the level as it was.
							logSetting(logPrint,logUpload,logSave,logLevel);
							return res;
						}
					}  else if ("getZLConfiguration".equals(action)) {
						// The config is read on a new background thread, and the callback then
						// runs on the UI thread with the JSON as a string.
						new Thread(){
							@Override
							public void run() {
								final JSONObject configData = ZLAbroadUtils.getConfigData(getActivity());
								LogUtil.d(TAG, "onGetZLConfiguration "+ configData);
								if(customActionCallback != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											HashMap<String, String> result = new HashMap<>();
											result.put("configData", configData.toString());
											customActionCallback.onAction("onGetZLConfiguration", result);
										}
									});
								}
							}
						}.start();
					} else {
						// A null result means the plugin did not handle the action, so the base
						// class gets it.
						String handleRes = UnisdkInterfacePlugin.onCustomAction(this,getInitConfig(),getLoginConfig(),getPayConfig(),action,params,customActionCallback);
						if(handleRes == null){
							res = super.customAction(action, params, customActionCallback);
						}else{
							res = handleRes;
						}
					}
				}
			}
		}
		
		return res;
	}

	private void logSetting(String logPrint,String logUpload,String logSave,String logLevelStr) {
		// Log files go to the app's external "log" directory. Each flag is on only for the exact
		// string "1". A null level string leaves the current level; "warn" gives WARN, while an
		// unrecognised value such as "verbose" gives DEBUG.
		ZLLog.getInstance().setPath(getActivity().getExternalFilesDir("log").getAbsolutePath());
		ZLLog.getInstance().setPrintEnabled("1".equals(logPrint));
		ZLLog.getInstance().setUploadEnabled("1".equals(logUpload));
		ZLLog.getInstance().setSaveEnabled("1".equals(logSave));
		if(!(logLevelStr == null)) {
			LogLevel logLevel = LogLevel.DEBUG;
			switch(logLevelStr){
				case "debug":
					logLevel = LogLevel.DEBUG;
					break;
				case "info":
					logLevel = LogLevel.INFO;
					break;
				case "warn":
					logLevel = LogLevel.WARN;
					break;
				case "error":
					logLevel = LogLevel.ERROR;
					break;
				default:
					logLevel = LogLevel.DEBUG;
					break;
			}
			ZLLog.getInstance().setLogLevel(logLevel);
		}
	}


	/**
	 * Parses str, returning defaultValue when it is null or not a whole number; for example ("12",
	 * 5) gives 12 and ("1.5", 5) gives 5.
	 */
	private int strToInt(String str, int defaultValue) {
		int res = defaultValue;
		try {
			res = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			Log.e(TAG, "", e);
		}
		return res;
	}
	
	/**
	 * Checks the fields needed by the chosen shareType: an empty type or "0" needs description,
	 * "1" needs imagePath, "2" needs videoPath, and any other value is an image-text share needing
	 * both. A failed check sends stateCode "-1" to "onShare2VK"; a passed one hands the full
	 * incoming params map to shareGameAppWithType with the matching share constant.
	 */
	private void shareVK(Map<String, String> params, SDKInterface.CustomActionCallBack customActionCallBack) {
		ZLLog.getInstance().d(TAG + " shareVK params " + params.toString());
		String shareType = params.get("shareType");//内容类型 0 文字 1 图片 2 视频 3 图文
		String description = params.get("description");
		String imagePath = params.get("imagePath");
		String videoPath = params.get("videoPath");
		HashMap<String,String> resultMap = new HashMap<String, String>();
		if (TextUtils.isEmpty(shareType) || shareType.equals("0")) {
			if (TextUtils.isEmpty(description)) {
				ZLLog.getInstance().d(TAG + " shareVK text share params is wrong");
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "vk");
					resultMap.put("message", "vk text share params error");
					customActionCallBack.onAction("onShare2VK", resultMap);
				}
			} else {
				ZLLog.getInstance().d(TAG + " shareVK text share params start");
				HashMap<String,String> shareParams = new HashMap<String, String>();
				shareParams.put("description", description);

				// The caller's own params map is what gets shared; the SDK's stateCode and message
				// are copied into resultMap with platform fixed to "vk".
				FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_VK, ZLThirdSDKBase.SHARE_TEXT, new ZLShareCallbackListener() {
					@Override
					public void onResponse(int stateCode, String platform, String message) {

						ZLLog.getInstance().d(TAG + " vk text share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
						if (customActionCallBack != null) {
							resultMap.put("stateCode", String.valueOf(stateCode));
							resultMap.put("platform", "vk");
							resultMap.put("message", message);
							customActionCallBack.onAction("onShare2VK", resultMap);
						}
					}
				});

			}
		} else if (shareType.equals("1")) {
			if (TextUtils.isEmpty(imagePath)) {
				ZLLog.getInstance().d(TAG + " shareVK image share params is wrong");
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "vk");
					resultMap.put("message", "vk image share params error");
					customActionCallBack.onAction("onShare2VK", resultMap);
				}
			} else {
				ZLLog.getInstance().d(TAG + " shareVK image share params start");
				HashMap<String,String> shareParams = new HashMap<String, String>();
				shareParams.put("imagePath", imagePath);

				FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_VK, ZLThirdSDKBase.SHARE_IMAGE, new ZLShareCallbackListener() {
					@Override
					public void onResponse(int stateCode, String platform, String message) {

						ZLLog.getInstance().d(TAG + " vk image share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
						if (customActionCallBack != null) {
							resultMap.put("stateCode", String.valueOf(stateCode));
							resultMap.put("platform", "vk");
							resultMap.put("message", message);
							customActionCallBack.onAction("onShare2VK", resultMap);
						}
					}
				});
			}
		} else if (shareType.equals("2")) {
			if (TextUtils.isEmpty(videoPath)) {
				ZLLog.getInstance().d(TAG + " shareVK video share params is wrong");
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "vk");
					resultMap.put("message", "vk video share params error");
					customActionCallBack.onAction("onShare2VK", resultMap);
				}
			} else {
				ZLLog.getInstance().d(TAG + " shareVK video share params start");
				HashMap<String,String> shareParams = new HashMap<String, String>();
				shareParams.put("videoPath", videoPath);

				FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_VK, ZLThirdSDKBase.SHARE_VIDEO, new ZLShareCallbackListener() {
					@Override
					public void onResponse(int stateCode, String platform, String message) {

						ZLLog.getInstance().d(TAG + " vk video share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
						if (customActionCallBack != null) {
							resultMap.put("stateCode", String.valueOf(stateCode));
							resultMap.put("platform", "vk");
							resultMap.put("message", message);
							customActionCallBack.onAction("onShare2VK", resultMap);
						}
					}
				});
			}
		} else {
			if (TextUtils.isEmpty(description) || TextUtils.isEmpty(imagePath)) {
				ZLLog.getInstance().d(TAG + " shareVK image-text share params is wrong");
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "vk");
					resultMap.put("message", "vk image-text share params error");
					customActionCallBack.onAction("onShare2VK", resultMap);
				}
			} else {
				ZLLog.getInstance().d(TAG + " shareVK image-text share params start");
				HashMap<String,String> shareParams = new HashMap<String, String>();
				shareParams.put("description", description);
				shareParams.put("imagePath", description);

				FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_VK, ZLThirdSDKBase.SHARE_IMAGE_TEXT, new ZLShareCallbackListener() {
					@Override
					public void onResponse(int stateCode, String platform, String message) {

						ZLLog.getInstance().d(TAG + " vk image-text share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
						if (customActionCallBack != null) {
							resultMap.put("stateCode", String.valueOf(stateCode));
							resultMap.put("platform", "vk");
							resultMap.put("message", message);
							customActionCallBack.onAction("onShare2VK", resultMap);
						}
					}
				});
			}
		}
	}

	/**
	 * Unlike VK and Twitter there is no image-text case: a shareType other than "1" or "2",
	 * including empty, "0" or "3", is treated as a text share and needs description. Errors and
	 * results go to "onShare2Line".
	 */
	private void shareLine(Map<String, String> params, SDKInterface.CustomActionCallBack customActionCallBack) {
		ZLLog.getInstance().d(TAG + " shareLine params " + params.toString());
		String shareType = params.get("shareType");//内容类型 1 图片 2 视频
		String description = params.get("description");
		String imagePath = params.get("imagePath");
		String videoPath = params.get("videoPath");
		HashMap<String,String> resultMap = new HashMap<String, String>();
		if (TextUtils.isEmpty(shareType) || (!shareType.equals("1") && !shareType.equals("2"))) {
			if (TextUtils.isEmpty(description)) {
				ZLLog.getInstance().d(TAG + " shareLine text share params is wrong");
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "line");
					resultMap.put("message", "line text share params error");
					customActionCallBack.onAction("onShare2Line", resultMap);
				}
			} else {
				ZLLog.getInstance().d(TAG + " shareLine text share params start");
				HashMap<String,String> shareParams = new HashMap<String, String>();
				shareParams.put("description", description);

				FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_LINE, ZLThirdSDKBase.SHARE_TEXT, new ZLShareCallbackListener() {
					@Override
					public void onResponse(int stateCode, String platform, String message) {

						ZLLog.getInstance().d(TAG + " line text share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
						if (customActionCallBack != null) {
							resultMap.put("stateCode", String.valueOf(stateCode));
							resultMap.put("platform", "line");
							resultMap.put("message", message);
							customActionCallBack.onAction("onShare2Line", resultMap);
						}
					}
				});

			}
		} else if (shareType.equals("1")) {
			if (TextUtils.isEmpty(imagePath)) {
				ZLLog.getInstance().d(TAG + " shareLine image share params is wrong");
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "line");
					resultMap.put("message", "line image share params error");
					customActionCallBack.onAction("onShare2Line", resultMap);
				}
			} else {
				ZLLog.getInstance().d(TAG + " shareLine image share params start");
				HashMap<String,String> shareParams = new HashMap<String, String>();
				shareParams.put("imagePath", imagePath);

				FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_LINE, ZLThirdSDKBase.SHARE_IMAGE, new ZLShareCallbackListener() {
					@Override
					public void onResponse(int stateCode, String platform, String message) {

						ZLLog.getInstance().d(TAG + " line image share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
						if (customActionCallBack != null) {
							resultMap.put("stateCode", String.valueOf(stateCode));
							resultMap.put("platform", "line");
							resultMap.put("message", message);
							customActionCallBack.onAction("onShare2Line", resultMap);
						}
					}
				});
			}
		} else if (shareType.equals("2")) {
			if (TextUtils.isEmpty(videoPath)) {
				ZLLog.getInstance().d(TAG + " shareLine video share params is wrong");
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "line");
					resultMap.put("message", "line video share params error");
					customActionCallBack.onAction("onShare2Line", resultMap);
				}
			} else {
				ZLLog.getInstance().d(TAG + " shareLine video share params start");
				HashMap<String,String> shareParams = new HashMap<String, String>();
				shareParams.put("videoPath", videoPath);

				FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_LINE, ZLThirdSDKBase.SHARE_VIDEO, new ZLShareCallbackListener() {
					@Override
					public void onResponse(int stateCode, String platform, String message) {

						ZLLog.getInstance().d(TAG + " line video share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
						if (customActionCallBack != null) {
							resultMap.put("stateCode", String.valueOf(stateCode));
							resultMap.put("platform", "line");
							resultMap.put("message", message);
							customActionCallBack.onAction("onShare2Line", resultMap);
						}
					}
				});
			}
		}
	}

	/**
	 * Same rules as shareVK, reported under "onShare2Twitter" with platform "twitter".
	 */
	private void shareTW(Map<String, String> params, SDKInterface.CustomActionCallBack customActionCallBack) {
		ZLLog.getInstance().d(TAG + " shareTW params " + params.toString());
		String shareType = params.get("shareType");//内容类型 0 文字 1 图片 2 视频 3 图文
		String description = params.get("description");
		String imagePath = params.get("imagePath");
		String videoPath = params.get("videoPath");
		HashMap<String,String> resultMap = new HashMap<String, String>();
		if (TextUtils.isEmpty(shareType) || shareType.equals("0")) {
			if (TextUtils.isEmpty(description)) {
				ZLLog.getInstance().d(TAG + " shareTW text share params is wrong");
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "twitter");
					resultMap.put("message", "twitter text share params error");
					customActionCallBack.onAction("onShare2Twitter", resultMap);
				}
			} else {
				ZLLog.getInstance().d(TAG + " shareTW text share params start");
				HashMap<String,String> shareParams = new HashMap<String, String>();
				shareParams.put("description", description);

				FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_TWITTER, ZLThirdSDKBase.SHARE_TEXT, new ZLShareCallbackListener() {
					@Override
					public void onResponse(int stateCode, String platform, String message) {

						ZLLog.getInstance().d(TAG + " twitter text share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
						if (customActionCallBack != null) {
							resultMap.put("stateCode", String.valueOf(stateCode));
							resultMap.put("platform", "twitter");
							resultMap.put("message", message);
							customActionCallBack.onAction("onShare2Twitter", resultMap);
						}
					}
				});

			}
		} else if (shareType.equals("1")) {
			if (TextUtils.isEmpty(imagePath)) {
				ZLLog.getInstance().d(TAG + " shareTW image share params is wrong");
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "twitter");
					resultMap.put("message", "twitter image share params error");
					customActionCallBack.onAction("onShare2Twitter", resultMap);
				}
			} else {
				ZLLog.getInstance().d(TAG + " shareTW image share params start");
				HashMap<String,String> shareParams = new HashMap<String, String>();
				shareParams.put("imagePath", imagePath);

				FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_TWITTER, ZLThirdSDKBase.SHARE_IMAGE, new ZLShareCallbackListener() {
					@Override
					public void onResponse(int stateCode, String platform, String message) {

						ZLLog.getInstance().d(TAG + " twitter image share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
						if (customActionCallBack != null) {
							resultMap.put("stateCode", String.valueOf(stateCode));
							resultMap.put("platform", "twitter");
							resultMap.put("message", message);
							customActionCallBack.onAction("onShare2Twitter", resultMap);
						}
					}
				});
			}
		} else if (shareType.equals("2")) {
			if (TextUtils.isEmpty(videoPath)) {
				ZLLog.getInstance().d(TAG + " shareTW video share params is wrong");
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "twitter");
					resultMap.put("message", "twitter video share params error");
					customActionCallBack.onAction("onShare2Twitter", resultMap);
				}
			} else {
				ZLLog.getInstance().d(TAG + " shareTW video share params start");
				HashMap<String,String> shareParams = new HashMap<String, String>();
				shareParams.put("videoPath", videoPath);

				FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_TWITTER, ZLThirdSDKBase.SHARE_VIDEO, new ZLShareCallbackListener() {
					@Override
					public void onResponse(int stateCode, String platform, String message) {

						ZLLog.getInstance().d(TAG + " twitter video share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
						if (customActionCallBack != null) {
							resultMap.put("stateCode", String.valueOf(stateCode));
							resultMap.put("platform", "twitter");
							resultMap.put("message", message);
							customActionCallBack.onAction("onShare2Twitter", resultMap);
						}
					}
				});
			}
		} else {
			if (TextUtils.isEmpty(description) || TextUtils.isEmpty(imagePath)) {
				ZLLog.getInstance().d(TAG + " shareTW image-text share params is wrong");
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "twitter");
					resultMap.put("message", "twitter image-text share params error");
					customActionCallBack.onAction("onShare2Twitter", resultMap);
				}
			} else {
				ZLLog.getInstance().d(TAG + " shareTW image-text share params start");
				HashMap<String,String> shareParams = new HashMap<String, String>();
				shareParams.put("description", description);
				shareParams.put("imagePath", description);

				FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_TWITTER, ZLThirdSDKBase.SHARE_IMAGE_TEXT, new ZLShareCallbackListener() {
					@Override
					public void onResponse(int stateCode, String platform, String message) {

						ZLLog.getInstance().d(TAG + " twitter image-text share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
						if (customActionCallBack != null) {
							resultMap.put("stateCode", String.valueOf(stateCode));
							resultMap.put("platform", "twitter");
							resultMap.put("message", message);
							customActionCallBack.onAction("onShare2Twitter", resultMap);
						}
					}
				});
			}
		}
	}

	/**
	 * Missing keys default to "" and shareType to "0". Type "0" is a link share needing targetUrl,
	 * "1" an image needing imageUrl, "2" a video needing videoPath; any other type is an error.
	 * Unlike the other share helpers, it passes a new map built from the five keys rather than the
	 * caller's map.
	 */
	private void shareFB(Map<String, String> params, SDKInterface.CustomActionCallBack customActionCallBack) {
		ZLLog.getInstance().d(TAG + " shareFB params " + params.toString());
		String imageUrl = params.getOrDefault("imageUrl", "");
		String videoPath = params.getOrDefault("videoPath", "");
		String title = params.getOrDefault("title", "");
		String description = params.getOrDefault("description", "");
		String targetUrl = params.getOrDefault("targetUrl", "");
		String shareType = params.getOrDefault("shareType", "0");
		ZLLog.getInstance().d(TAG + " share FB");
		HashMap<String,String> shareParams = new HashMap<String, String>();
		shareParams.put("imageUrl", imageUrl);
		shareParams.put("videoPath", videoPath);
		shareParams.put("title", title);
		shareParams.put("description", description);
		shareParams.put("targetUrl", targetUrl);
		HashMap<String,String> resultMap = new HashMap<String, String>();
		switch (shareType) {
			case "0":
				// The null check still matters: getOrDefault returns the default only for an
				// absent key, so a key present with a null value yields null.
				if (targetUrl == null || targetUrl.equals("")) {
					ZLLog.getInstance().d(TAG + " share FB params error");
					if (customActionCallBack != null) {
						resultMap.put("stateCode", "-1");
						resultMap.put("platform", "facebook");
						resultMap.put("message", "facebook link share params error");
						customActionCallBack.onAction("onShare2Facebook", resultMap);
					}
				} else {
					FennoLorSDK.shareGameAppWithType(shareParams, ThirdSDKUtils.PLATFORM_FB, ZLThirdSDKBase.SHARE_LINK, new ZLShareCallbackListener() {
						@Override
						public void onResponse(int stateCode, String platform, String message) {
							ZLLog.getInstance().d(TAG + " facebook link share stateCode: " + stateCode+ " platform: "+platform + " message: "+ message);
							if (customActionCallBack != null) {
								resultMap.put("stateCode", String.valueOf(stateCode));
								resultMap.put("platform", "facebook");
								resultMap.put("message", message);
								customActionCallBack.onAction("onShare2Facebook", resultMap);
							}
						}
					});
				}
				break;
			case "1":
				if (imageUrl == null || imageUrl.equals("")) {
					ZLLog.getInstance().d(TAG + " share FB params error");
					if (customActionCallBack != null) {
						resultMap.put("stateCode", "-1");
						resultMap.put("platform", "facebook");
						resultMap.put("message", "facebook image share params error");
						customActionCallBack.onAction("onShare2Facebook", resultMap);
					}
				} else {
					FennoLorSDK.shareGameAppWithType(shareParams, ThirdSDKUtils.PLATFORM_FB, ZLThirdSDKBase.SHARE_IMAGE, new ZLShareCallbackListener() {
						@Override
						public void onResponse(int stateCode, String platform, String message) {

							ZLLog.getInstance().d(TAG + " facebook image share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
							if (customActionCallBack != null) {
								resultMap.put("stateCode", String.valueOf(stateCode));
								resultMap.put("platform", "facebook");
								resultMap.put("message", message);
								customActionCallBack.onAction("onShare2Facebook", resultMap);
							}
						}
					});
				}
				break;
			case "2":
				if (videoPath == null || videoPath.equals("")) {
					ZLLog.getInstance().d(TAG + " share FB params error");
					if (customActionCallBack != null) {
						resultMap.put("stateCode", "-1");
						resultMap.put("platform", "facebook");
						resultMap.put("message", "facebook video share params error");
						customActionCallBack.onAction("onShare2Facebook", resultMap);
					}
				} else {
					FennoLorSDK.shareGameAppWithType(shareParams, ThirdSDKUtils.PLATFORM_FB, ZLThirdSDKBase.SHARE_VIDEO, new ZLShareCallbackListener() {
						@Override
						public void onResponse(int stateCode, String platform, String message) {

							ZLLog.getInstance().d(TAG + " facebook video share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
							if (customActionCallBack != null) {
								resultMap.put("stateCode", String.valueOf(stateCode));
								resultMap.put("platform", "facebook");
								resultMap.put("message", message);
								customActionCallBack.onAction("onShare2Facebook", resultMap);
							}
						}
					});
				}
				break;
			default:
				ZLLog.getInstance().d(TAG + " share facebook type error, type:" + shareType);
				if (customActionCallBack != null) {
					resultMap.put("stateCode", "-1");
					resultMap.put("platform", "facebook");
					resultMap.put("message", "facebook share type is error");
					customActionCallBack.onAction("onShare2Facebook", resultMap);
				}
				break;
		}
	}

	/**
	 * The caller's keys differ from the forwarded ones: picture_path becomes imageUrl, describe
	 * becomes description and linkUrl becomes targetUrl. A missing title falls back to the app
	 * label. Any of the five being empty sends stateCode "-1" with platform "none"; otherwise the
	 * map's platform string picks the share target, and the platform echoed by the SDK goes back
	 * in the result.
	 */
	private void sharePicture(Map<String, String> params, SDKInterface.CustomActionCallBack customActionCallBack) {
		ZLLog.getInstance().d(TAG + " sharePicture params " + params.toString());
		String platform = params.get("platform");
		String imageUrl = params.get("picture_path");
		String title = params.get("title");
		if(title == null){
			title = getApplicationName();
		}
		String description = params.get("describe");
		String targetUrl = params.get("linkUrl");
		ZLLog.getInstance().d(TAG + " share app");
		HashMap<String,String> resultMap = new HashMap<String, String>();
		if (platform == null || platform.equals("")
				|| imageUrl == null || imageUrl.equals("")
				|| title == null || title.equals("")
				|| description == null || description.equals("")
				|| targetUrl == null || targetUrl.equals("")
				) {
			ZLLog.getInstance().d(TAG + " share params error");
			if (customActionCallBack != null) {
				resultMap.put("stateCode", "-1");
				resultMap.put("platform", "none");
				resultMap.put("message", "share params is error");
				customActionCallBack.onAction("onSharePicture", resultMap);
			}
		} else {
			HashMap<String,String> shareParams = new HashMap<String, String>();
			shareParams.put("imageUrl", imageUrl);
			shareParams.put("title", title);
			shareParams.put("description", description);
			shareParams.put("targetUrl", targetUrl);
			FennoLorSDK.shareGameAppWithType(shareParams, platform, ZLThirdSDKBase.SHARE_IMAGE, new ZLShareCallbackListener() {
				@Override
				public void onResponse(int stateCode, String platform, String message) {

					ZLLog.getInstance().d(TAG + " share picture share stateCode: " + stateCode + " platform: "+platform + " message: "+ message);
					if (customActionCallBack != null) {
						resultMap.put("stateCode", String.valueOf(stateCode));
						resultMap.put("platform", platform);
						resultMap.put("message", message);
						customActionCallBack.onAction("onSharePicture", resultMap);
					}
				}
			});

		}
	}

	// 获取应用程序名称
	private String getApplicationName(){
		// Returns the label the package manager gives for this app's own package, or null if the
		// package lookup fails.
		LogUtil.i(TAG, "getApplicationName ");
		try {
			PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo( getActivity().getPackageName(),
					0 );
			if ( applicationInfo != null ){
				return (String)packageManager.getApplicationLabel( applicationInfo );
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"",e);
		}
		return null;
	}

	/**
	 * Nothing is logged when type is missing or empty; price is optional, and without it null is
	 * passed instead of a parameter map.
	 */
	private void submitAdsInfo(Map<String, String> params) {
		LogUtil.i(TAG, "submitAdsInfo params "+ params.toString());
		String type = params.get("type");
		String price = params.get("price");
		
		if (type != null && !type.equals("")) {
			if (price != null && !price.equals("")) {
				Map<String,String> logparam = new HashMap<String,String>();
				logparam.put("price", price);
				FennoLorSDK.addLoggerWihtFaceBook(type, logparam);
			} else {
				FennoLorSDK.addLoggerWihtFaceBook(type, null);
			}
		}
		
	}

	//设备id更换通知
	private void changeDeviceIdNotice(String deviceIdInfo) {
		LogUtil.i(TAG,"changeDeviceIdNotice ");
		// Expects JSON with curDeviceId and cacheDeviceId; an empty curDeviceId is only logged and
		// the rest still runs. The reflective call invokes every declared DaiZong method whose
		// signature text contains "reSetDeviceId", passing the class object as receiver, and two
		// direct DaiZong reports follow.
		if (null != deviceIdInfo && !TextUtils.isEmpty(deviceIdInfo)) {

			try {
				JSONObject jsonObject = new JSONObject(deviceIdInfo);

				String curDeviceId = jsonObject.getString("curDeviceId");
				String cacheDeviceId = jsonObject.getString("cacheDeviceId");

				if(TextUtils.isEmpty(curDeviceId)) {
					LogUtil.e(TAG,"changeDeviceIdNotice curDeviceId error!");
				}

				String classDaizong = "com.fennolor.daizong.DaiZong";
				String funcNameSet = "reSetDeviceId";

				Class<?> daizong = Class.forName(classDaizong);
				if (daizong != null) {
					Method[] methods = daizong.getDeclaredMethods();
					for (Method method : methods) {
						String methodName = method.toString();
						if (methodName.contains(funcNameSet)) {
							method.invoke(daizong, curDeviceId, cacheDeviceId);
							LogUtil.i(TAG,"changeDeviceIdNotice invoke methodName = "+methodName);
						}
					}
				} else {
					LogUtil.e(TAG, "changeDeviceIdNotice daizong class not find");
				}

				DaiZong.dzLogDeviceActive("2", "", "");

				DaiZong.dzLogStepLogReport("1002", "", "");

			} catch (NoSuchMethodError | NoClassDefFoundError | Exception | UnsatisfiedLinkError e) {
				// The catch also covers linkage errors, so a missing DaiZong class or native
				// library is only logged.
				Log.w(TAG,"",e);
				LogUtil.w(TAG,"changeDeviceIdNotice call daizong error!");
			}

		} else {
			LogUtil.e(TAG,"changeDeviceIdNotice deviceIdInfo error!");
		}
	}

	/**
	 * paramStr must be JSON whose "accountinfo" value is itself a JSON string. The account token
	 * gets the "$sdk$1.0$" plus appId suffix, and the userId is "uni_userid" when present, else
	 * "userid", plus "$" and the channel name: "u9" with channel "x" gives "u9$x". loginSucceed
	 * receives the raw "userid". A parse error before that call reports loginFailed instead.
	 */
	private void onLoginSuccess(int code,String paramStr){

		LogUtil.i(TAG, "onLoginSuccess code " + code);

		try {
			JSONObject jo = new JSONObject(paramStr);
			JSONObject accountInfo = new JSONObject(jo.getString("accountinfo"));

			String token = accountInfo.getString("token");
			String userId;
			if (accountInfo.has("uni_userid")) {
				userId = accountInfo.getString("uni_userid");
			} else {
				userId = accountInfo.getString("userid");
			}
			getAccount().setToken(token + "$sdk$1.0$" + initParams.get("appId").getStringValue());
			getAccount().setUserId(userId+"$"+FennolorConfigReader.CHANNEL_NAME);

			save_curUserId = getAccount().getUserId();
			save_curToken = getAccount().getToken();
			save_curOpenId = accountInfo.getString("userid");

			loginSucceed(save_curOpenId);

			String username = "";

			if (accountInfo.has("showname")) {
				username = accountInfo.getString("showname");
			} else if (accountInfo.has("username")) {
				username = accountInfo.getString("username");
			}

			if(null != username && !TextUtils.isEmpty(username)) {
				// A display name starting with "guest" also sends "onGuestLogin" with the suffixed
				// token and the raw openId.
				if (username.startsWith("guest")) {
					HashMap<String, String> callBackParams = new HashMap<String, String>();
					callBackParams.put("guestToken", save_curToken != null ? save_curToken : "");
					callBackParams.put("guestOpenId", save_curOpenId != null ? save_curOpenId : "");
					LogUtil.e(TAG, "extCallBackAction onGuestLogin!");
					extCallBackAction("onGuestLogin", callBackParams);
				}
			}

		}catch (Exception e){
			loginFailed("Login failed!");
			Log.e(TAG,"",e);
		}
	}

	@Override
	public void onPause(SDKInterface.CompleteCallBack _callBack) {
		super.onPause(_callBack);
		LogUtil.i(TAG, " onPause ");

		//adjust start
		if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Adjust")) {
			// Adjust's pause and resume are forwarded only below API level 14
			// (ICE_CREAM_SANDWICH); on later versions these calls are skipped.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				AdjustManager.getInstance(getActivity().getApplication()).onPause();
			}
		}
		//adjust end

		if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")) {
			// IronSource pause is forwarded whenever the platform is enabled, even if
			// ironSourceInit was never called.
			ZLIronSourceAdsManager.getInstance(getActivity()).onPause(getActivity());
		}
	}

	@Override
	public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack _callBack) {
		super.onNewIntent(intent, _callBack);
		LogUtil.i(TAG, " onNewIntent ");

		//本地通知设置 start
		ZLNotificationCheckManager.getInstance(getActivity()).onNewIntent(intent);
	}

	@Override
	public void onResume(SDKInterface.CompleteCallBack _callBack) {
		super.onResume(_callBack);
		LogUtil.i(TAG, " onResume ");

		//adjust start
		if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Adjust")) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				AdjustManager.getInstance(getActivity().getApplication()).onResume();
			}
		}
		//adjust end

		if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")) {
			ZLIronSourceAdsManager.getInstance(getActivity()).onResume(getActivity());
		}

		//本地通知启动状态处理
		ZLNotificationCheckManager.getInstance(getActivity()).onResume(getActivity().getIntent());
	}

	@Override
	public void onDestroy(SDKInterface.CompleteCallBack _completeCallBack) {
		super.onDestroy(_completeCallBack);
		LogUtil.i(TAG, " onDestroy ");

		if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")) {
			// The banner is torn down only after the "ironSourceInit" action has run; notification
			// resources are released in every case.
			if (isIronSourceInit) {
				ZLIronSourceAdsManager.getInstance(getActivity()).destroyAndDetachBanner();
			}
		}

		//本地通知设置 start
		ZLNotificationCheckManager.getInstance(getActivity()).shutdownResource();
	}

	/**
	 * Polls Adjust with a growing gap: curTime is the query number and perTime counts ticks since
	 * the last query, and a query happens only when they are equal. From perTime 0 and curTime 1
	 * the queries fall at 5, 20 and 40 seconds, each gap one tick longer than the last. A
	 * non-empty id goes to "onGetAdjustId" from the timer thread and to the daizong log with its
	 * query number; after the tenth failed query "time" is logged as "11" and the timer stops.
	 */
	private void getAdjustIdRepeat(SDKInterface.CustomActionCallBack customActionCallback) {
	    try {
            Log.e(TAG,"getAdjustIdRepeat start !");
			perTime = 0;
			curTime = 1;
			timer = new Timer();
			// Captured so the timer task reports to the same caller that asked for the id.
			final SDKInterface.CustomActionCallBack saveCustomActionCallback = customActionCallback;//记录旧值
			timerTask = new TimerTask() {
				@Override
				public void run() {
					if (perTime == curTime) {
						String adid = AdjustManager.getInstance(getActivity().getApplication()).getAdjustId();
						if (adid == null || TextUtils.isEmpty(adid)) {
							if (curTime >= GET_ADJUSTID_TIME_MAX) {
								HashMap<String, String> params = new HashMap<String, String>();
								// "11" marks giving up; a successful poll logs its query number, 1
								// to 10, instead.
								params.put("time", "11");
								params.put("adjustid", "");
								sendDaizongLog("reSetAdjustId", params);
								curTime = 0;
								perTime = 0;
								timer.cancel();
								Log.e(TAG,"getAdjustIdRepeat sendDaizongLog time "+GET_ADJUSTID_TIME_MAX+" !");
								return;
							}
							curTime++;
							perTime = 0;
						} else {
							if (saveCustomActionCallback != null) {
								HashMap<String,String> newParams = new HashMap<String,String>();
								newParams.put("adjustId", adid);
								saveCustomActionCallback.onAction("onGetAdjustId",newParams);
								LogUtil.e(TAG, "customAction onGetAdjustId callback!");
							}
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("time", String.valueOf(curTime));
							params.put("adjustid", adid != null ? adid : "");
							sendDaizongLog("reSetAdjustId", params);
							Log.e(TAG,"getAdjustIdRepeat sendDaizongLog time "+curTime);
							curTime = 0;
							perTime = 0;
							timer.cancel();
						}
					} else {
						perTime++;
					}
				}
			};
			// Zero initial delay, then every GET_ADJUSTID_TIME * 1000 = 5000 ms; the first run
			// only advances perTime, so the first query happens at 5 s.
			timer.schedule(timerTask, 0, GET_ADJUSTID_TIME * 1000);
        } catch (Exception e) {
	        Log.e(TAG,"",e);
            Log.e(TAG,"getAdjustIdRepeat error !");
        }
	}
	/**
	 * Shared with the timer task; both are reset to 0 whenever polling ends.
	 */
	private int curTime = 0;//当前查询次数
	private int perTime = 0;//上一次查询次数

	/**
	 * Reflectively invokes every declared DaiZong method whose signature text contains
	 * funcNameSet, with the class object as receiver, which suits static methods, and the "time"
	 * and "adjustid" values as two strings; a missing value becomes "". hashParams must be
	 * non-null because it is logged first. Any failure, including a missing class, is caught and
	 * logged.
	 */
	private void sendDaizongLog(String funcNameSet, HashMap<String, String> hashParams) {
		try {
			String classDaizong = "com.fennolor.daizong.DaiZong";
			Log.e(TAG, "sendDaizongLog start logName = " + funcNameSet + " logData = " + hashParams.toString());
			String time = hashParams.get("time");
			String adjustid = hashParams.get("adjustid");
			time = time == null ? "" : time;
			adjustid = adjustid == null ? "" : adjustid;
			Class<?> daizong = Class.forName(classDaizong);
			if (daizong != null) {
				Method[] methods = daizong.getDeclaredMethods();
				for (Method method : methods) {
					String methodName = method.toString();
					if (methodName.contains(funcNameSet)) {
						method.invoke(daizong, time, adjustid);
						Log.e(TAG,"sendDaizongLog methodName = "+methodName);
					}
				}
			} else {
				Log.e(TAG,"sendDaizongLog com.fennolor.daizong.DaiZong is null!");
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			Log.e(TAG, "sendDaizongLog call daizong error!");
		}
	}
}
