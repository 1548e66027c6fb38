/*
 * Keeps the SDK's shared static state: the current Activity, the game's init listener, the account
 * store, the pay listener, one shared dialog slot and a stack of SDK activities. init checks its
 * arguments, fills HttpConstant, creates the main-thread Handler and the account store, and picks
 * and initialises the pay channel. It then fetches a server signature, after a storage permission
 * on Android, and the signature callback either fetches the platform-visibility config or reports
 * INIT_SUCCESS. Most later entry points (autoLogin, pay, token logins, bill cancel) wait for a
 * signature through checkSignature and then post an async HTTP call whose response class reports
 * back. Server error codes go through the checkErrorType overloads, which can remove the saved
 * account, close SDK screens and reopen the account switch screen.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.callback.ZLGetGuestUserIdCallBack;
import com.fennolor.sdk.callback.ZLLoginWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.constant.LoginType;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.TencenHttpDnsMgr;
import com.fennolor.sdk.http.ZLAlertCallbackListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLShareCallbackListener;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.pay.PayType;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.plugin.floatView.ZLSDKDialog;
import com.fennolor.sdk.plugin.floatView.ZLTipNoTitleDialog;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.TimerUtil;
import com.fennolor.sdk.util.ZLConfigUtil;
import com.fennolor.sdk.util.ZLOperateImageUtils;
import com.fennolor.sdk.util.ZLPermissionUtils;
import com.fennolor.sharesdk.ZLThirdLogUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class FennoLorSDK {
	public static final String TAG = "FennoLorSDK";
	// ------系统环境------
	// 当前Context
	protected static Activity mContext;
	// 当前支付数据参数
	protected static Hashtable<String, String> _curPayInfo;
	// 初始化成功回调对象
	protected static ZLCallbackListener mListener;
	// 支付结果回调对象
	public static ZLPayCallbackListener mPayListener;
	/**
	 * The game's chosen login for a player with no saved account. autoLogin(LoginType) sets it and
	 * autoLogin() reads it. It stays null until that overload runs, and null leads to the
	 * PLATFORM_GPG attempt unless that platform is hidden.
	 */
	private static LoginType autoLoginType;
	// 分享回调对象
	protected static ZLShareCallbackListener mShareListener;
	// 当前扩展数据
	protected static Map<String, String> _curExtendInfo;
	// 当前屏幕方向
	protected static int ScreenOrientation;
	// 系统toast对象
	private static Toast zlsdk_toast;
	// 系统对话框对象
	private static Dialog dialog;
	// 当前登录对话框
	private static Dialog loginDialog;
	// 调试模式
	private static boolean bDebug;
	// 自定义标志
	protected static boolean sznFlag;
	// 界面线程Handler
	protected static Handler sMainThreadHandler;
	// 当前绑定注册完成标志
	protected static boolean is_bind_account_flag;
	// 当前是否拉取显隐状态
	protected static boolean is_get_show_plat;
	// 当前账号管理类
	protected static AccountSaveInfo _mAccountInfo;
	// 屏幕方向设置(landscape/portrait)
	protected static String mScreenOrientation = "landscape";
	protected static String saveBindAccountOpenid = "";
	protected static String saveBindAccountToken = "";
	protected static String saveBindGuestOpenid = "";
	protected static String saveBindGuestToken = "";
	/**
	 * Guards init against running twice. INITED and INITING make init answer at once without
	 * redoing any work. init sets INITING, and the signature callback sets INITED once the
	 * visibility config was already fetched. Context, network or permission failures put it back
	 * to UNINITED so init can be called again.
	 */
	protected static InitStatus mInitStatus = InitStatus.UNINITED;
	// 访客登录绑定完成标志
	protected static boolean is_guest_login_bind;
	// 是否第一次进行访客登录
	protected static boolean is_first_guest_login = true;

	/**
	 * SDK activities in the order they were added. getActivity peeks the newest one. The finish
	 * helpers loop over a copy because finishActivity(Activity) removes entries from this stack.
	 */
	private static Stack<Activity> activityStack = new Stack<>();
	// ------SdkSvn信息文件名------
	private static final String SDK_SVN_VERSION_FILE_NAME = "channelSvnVersion.json";
	// ------SdkSvn信息文件名------

	public static boolean isSznFlag() {
		return sznFlag;
	}

	/**
	 * 根据资源配置判断是否为特定版本，用于执行该版本的特殊逻辑
	 * @return
	 */
	public static boolean isFocent() {
		boolean flag = false;
		// A missing resource gives id 0, and getString(0) throws; the catch below then leaves the
		// result false. Only the exact text "true" turns the flag on, so "True" or " true" give
		// false.
		try {
			int stringId = getCurContext().getResources().getIdentifier("Syrazo_isFocent", "string", getCurContext().getPackageName());
			String content = getCurContext().getResources().getString(stringId);
			ZLLog.getInstance().d(TAG, "Syrazo_isFocent = " + content);
			flag = "true".equals(content);
		} catch (Exception e) {
			ZLLog.getInstance().d("Syrazo_isFocent, " + Log.getStackTraceString(e));
		}
		return flag;
	}
	public static void setSznFlag(boolean sznFlag) {
		FennoLorSDK.sznFlag = sznFlag;
	}

	public static boolean isDebug() {
		return bDebug;
	}

	public static void setDebug(boolean bDebug) {
		FennoLorSDK.bDebug = bDebug;
		// The same flag goes to ZLThirdLogUtil, so both debug switches stay in step from this one
		// call.
		ZLThirdLogUtil.setIsDebug(bDebug);
	}

	public static Hashtable<String, String> get_curPayInfo() {
		return _curPayInfo;
	}

	public static void set_curPayInfo(Hashtable<String, String> _curPayInfo) {
		FennoLorSDK._curPayInfo = _curPayInfo;
	}
	/**
	 * Created lazily from the current context's "FennoLorSDK" preferences. Returns null while no
	 * valid context is set, and the failed check also fires CONTEXT_ERROR.
	 */
	public static AccountSaveInfo getAccountInfo() {
		if (_mAccountInfo == null) {
			if (checkCurContext()) {
				_mAccountInfo = new AccountSaveInfo(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
			} else {
				return _mAccountInfo;
			}
		}
		return _mAccountInfo;
	}

	public static void submitExtendInfo(Map<String, String> extendInfo) {
		_curExtendInfo = extendInfo;
	}

	/**
	 * The listener is stored in mShareListener before the share starts, so a later share call
	 * replaces it. shareParams must not be null, because its toString is built into the log line
	 * first.
	 */
	public static void shareGameAppWithType(Map<String, String> shareParams,String platformType, int shareType,ZLShareCallbackListener shareListener) {
		String params = "{platform=" + platformType+ ",sharetype=" + shareType+ ",params="+shareParams.toString()+"}";
		ZLLog.getInstance().i(LogStep.STEPCODE_SHARE, params);
		mShareListener = shareListener;
		ZLLog.getInstance().d(TAG + " shareGameAppWithType"
				+ " shareParams " + shareParams.toString()
				+ " platformType " + platformType
				+ " platformType " + shareType);
		ThirdSDKUtils.shareGameWithType(FennoLorSDK.mContext,shareParams, platformType,shareType);
	}

	/**
	 * Reads the "userid" field of the current account's saved map through StringUtil.formatString.
	 * Returns "" when no account is current.
	 */
	public static String getUserId() {
		ZLLog.getInstance().d(TAG + " getUserId " + " ");
		String userid = "";
		AccountKey accountKey = getAccountInfo().getCurAccount();
		if (accountKey != null) {
			Map<String, String> accountMap = getAccountInfo().getAccountMap(accountKey);
			userid = StringUtil.formatString(accountMap.get("userid"));
		}
		return userid;
	}

	/**
	 * Reads the asset channelSvnVersion.json line by line, dropping line breaks, and returns its
	 * integer "svn_version". For example {"svn_version": 1234} gives 1234. A missing file, text
	 * that is not JSON, or a missing key gives 0. The signature requests send this value as
	 * "version".
	 */
	public static int getSdkSvnVersion(Context context) {
		int svnVersion = 0;
		InputStream in;
		InputStreamReader reader;
		BufferedReader buffReader;
		String line;
		StringBuilder svnJson = new StringBuilder();
		try {
			AssetManager asset = context.getAssets();
			in = asset.open(SDK_SVN_VERSION_FILE_NAME);
			reader = new InputStreamReader(in);
			buffReader = new BufferedReader(reader);
			while ((line = buffReader.readLine()) != null) {
				svnJson.append(line);
			}
			buffReader.close();
			JSONObject json = new JSONObject(svnJson.toString());
			svnVersion = json.optInt("svn_version", 0);
		} catch (IOException e) {
			Log.e(TAG, SDK_SVN_VERSION_FILE_NAME + " file is not exist");
			Log.e("", "", e);
		} catch (JSONException e) {
			Log.e(TAG, SDK_SVN_VERSION_FILE_NAME + " file is not json data");
			Log.e("", "", e);
		}
		return svnVersion;
	}

	// ------平台静态工具类------
	
	/**
	 * 判断当前登录状态 true 已登录 false 未登录
	 * 
	 * @return
	 */
	protected static boolean isLogined() {
		ZLLog.getInstance().d(TAG + " isLogined" + " ");
		// Short-circuits, so a null account store counts as logged out instead of throwing.
		return getAccountInfo() != null && getAccountInfo().isLogined();
	}

	/**
	 * 功能:获取当前用户的Token
	 * 
	 * @return 返回Token值
	 */
	public static String getAccessToken() {
		ZLLog.getInstance().d(TAG + " getAccessToken" + " ");
		String token = "";
		// Same lookup as getUserId, but for the "token" field. It also checks for a null account
		// map, so it returns "" there as well.
		AccountKey accountKey = getAccountInfo().getCurAccount();
		if (accountKey != null) {
			Map<String, String> accountMap = getAccountInfo().getAccountMap(accountKey);
			if (accountMap != null) {
				token = StringUtil.formatString(accountMap.get("token"));
			}
		}
		return token;
	}

	/**
	 * 把一个Activity放入栈里面
	 * 
	 * @param activity
	 */
	protected static void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<>();
		}
		activityStack.add(activity);
	}

	/**
	 * 关闭某个Activity并从栈内删除
	 * 
	 * @param activity
	 */
	protected static void finishActivity(Activity activity) {
		// The activity is removed from the stack before finish(), so getActivity no longer returns
		// it even while it is still closing.
		if (activity != null && activityStack != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 清除所有的Activity
	 * 
	 */
	@SuppressWarnings("unchecked")
	protected static void clearActivitys() {
		if (activityStack != null && !activityStack.equals("")) {
			// Loops over a snapshot because finishActivity removes each entry from activityStack.
			// Changing the live stack inside a for-each loop over it throws
			// ConcurrentModificationException.
			Stack<Activity> cpyStack = new Stack<>();
			cpyStack.addAll(activityStack);
			for (Activity act : cpyStack) {
				if (act != null) {
					finishActivity(act);
				}
			}
		}
		// The shared dialog is also closed, so clearing the SDK screens leaves no loading or tip
		// dialog behind.
		dismiss();
	}

	/**
	 * 清除某个类的Activity
	 * 
	 * @param cls
	 */
	@SuppressWarnings("unchecked")
	protected static void finishActivity(Class<?> cls) {
		// Matches the exact runtime class with equals, so instances of subclasses of cls stay
		// open.
		if (cls == null)
			return;
		Stack<Activity> cpyStack = new Stack<>();
		cpyStack.addAll(activityStack);
		for (Activity act : cpyStack) {
			if (act.getClass().equals(cls)) {
				finishActivity(act);
			}
		}
	}

	/**
	 * 当前最顶的Activity
	 * 
	 * @return
	 */
	public static Activity getActivity() {
		// With no Activity added, or all finished, there is none: peek() on an empty Stack throws.
		if (activityStack == null || activityStack.isEmpty()) {
			return null;
		}
		return activityStack.peek();
	}


	/**
	 * show short Toast
	 *
	 * @param toastStr
	 */
	public static void showShortToast(final String toastStr) {
		// checkCurContext is not a plain test: when it fails it also sends CONTEXT_ERROR and
		// clears the SDK screens. A null text just returns. The toast is built on the main thread
		// and replaces the static zlsdk_toast reference.
		if (!checkCurContext())
			return;
		if (toastStr == null) {
			return;
		}
		FennoLorSDK.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// The empty text is only a placeholder; setView swaps in the styled TextView from
				// getToastView.
				zlsdk_toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
				zlsdk_toast.setDuration(Toast.LENGTH_SHORT);
				zlsdk_toast.setView(getToastView(toastStr));
				zlsdk_toast.show();
			}
		});
	}

	/**
	 * show long Toast
	 *
	 * @param toastStr
	 */
	public static void showLongToast(final String toastStr) {
		if (!checkCurContext())
			return;
		if (toastStr == null) {
			return;
		}
		FennoLorSDK.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				zlsdk_toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
				zlsdk_toast.setDuration(Toast.LENGTH_LONG);
				zlsdk_toast.setView(getToastView(toastStr));
				zlsdk_toast.show();
			}
		});
	}

	/**
	 * Padding is in raw pixels (50 left and right, 30 top and bottom), while the text size is 15
	 * dp. The background drawable zl_sdk_toast_background_shape is looked up by name, so it must
	 * exist in the host package.
	 */
	private static View getToastView(String toastStr) {
		TextView textV = new TextView(mContext);
		textV.setGravity(Gravity.START);
		textV.setPadding(50, 30, 50, 30);
		textV.setTextColor(Color.WHITE);
		textV.setText(toastStr);
		textV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textV.setBackground(mContext.getDrawable(getResourceId("zl_sdk_toast_background_shape", "drawable")));
		return textV;
	}

	/**
	 * Public alias for the protected showDailogError, with the same arguments.
	 */
	public static void showDialogError(Activity curActivity, String tip, String title, ZLCallbackListener mListener) {
		showDailogError(curActivity, tip, title, mListener);
	}

	public static void showDialogLoading(Activity curActivity, int tipResId) {
		showDailogLoading(curActivity, tipResId);
	}

	public static void closeDialog() {
		closeDailog();
	}

	/**
	 * 功能:显示提示信息
	 * 
	 * @param curActivity
	 * @param tip
	 * @param mListener
	 */
	protected static void showDailogError(final Activity curActivity, final String tip, final String title, final ZLCallbackListener mListener) {
		// Shows a ZLTipNoTitleDialog with the tip on the main thread. It is skipped when the
		// activity is null or its window is not on screen. Confirming sends
		// SDK_SELF_USE_DIALOG_CONFIRM to the given listener. This dialog is a local object, not
		// the static shared slot, so dismiss() and closeDailog() do not close it.
		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (curActivity == null) {
						ZLLog.getInstance().d("showDailogError curActivity is null!");
						return;
					}
					// A dialog needs a live activity window, so when the root view is not shown
					// the request is dropped rather than queued.
					if (!curActivity.getWindow().getDecorView().getRootView().isShown()) {
						ZLLog.getInstance().d("showDailogError curActivity is not show!");
						return;
					}
					ZLTipNoTitleDialog dialog = new ZLTipNoTitleDialog(curActivity);
					dialog.setContent(tip);
					dialog.setOnYesClickListener(new ZLTipNoTitleDialog.OnYesClickListener() {
						@Override
						public void onYesClick() {
							if (mListener != null) {
								mListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM, "");
							}
						}
					});
					dialog.show();
				} catch (Exception e) {
					Log.e("", "", e);
					ZLLog.getInstance().d(TAG + "showDailogWithType error!");
				}
			}
		});
	}

	/**
	 * 功能:显示提示信息
	 * 
	 * @param curActivity
	 * @param tip
	 * @param mListener
	 */
	public static void showDailogWithType(final Activity curActivity, final String tip, final ZLCallbackListener mListener) {
		// Two-button tip dialog built from layout sdk_tip with style dialog_style. The layout must
		// have the ids txt_tip, button_sure and button_cancel. If one is missing, the null view
		// throws, and the exception is caught and logged. Sure sends SDK_SELF_USE_DIALOG_CONFIRM
		// and cancel sends SDK_SELF_USE_DIALOG_CANCEL, each after dismissing.
		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (curActivity == null) {
						ZLLog.getInstance().d("showDailogWithType curActivity is null!");
						return;
					}
					if (!curActivity.getWindow().getDecorView().getRootView().isShown()) {
						ZLLog.getInstance().d("showDailogWithType curActivity is not show!");
						return;
					}
					// There is one shared dialog slot. A dialog still held there is closed first,
					// so it is not lost on screen when the slot is overwritten.
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}

					// 1:设置自定义的dialog样式;
					int dialogId = FennoLorSDK.getResourceId("dialog_style", "style");
					dialog = new Dialog(curActivity, dialogId);
					// 2:导入View
					int layout = FennoLorSDK.getResourceId("sdk_tip", "layout");
					View view = LayoutInflater.from(curActivity).inflate(layout, null);
					dialog.setContentView(view);
					// 3:View找控件设置和点击事件,c(获取按钮然后增加点击事件直接使用即可);
					TextView tip_txt = view.findViewById(getResourceId("txt_tip"));
					tip_txt.setText(tip);

					Button button_sure = view.findViewById(getResourceId("button_sure"));
					button_sure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							if (mListener != null) {
								mListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM, "");
							}
						}
					});

					Button button_cancel = view.findViewById(getResourceId("button_cancel"));
					button_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							if (mListener != null) {
								mListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CANCEL, "");
							}
						}
					});

					// 4:设置一些属性;
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					Log.e("", "", e);
					ZLLog.getInstance().d(TAG + "showDailogWithType error!");
				}
			}
		});
	}
	
	/**
	 * Variant with a caller-chosen layout and button labels that reports to a
	 * ZLAlertCallbackListener through onSure and onCancel. The layout id is resolved before
	 * posting. An empty name, or a layout that doesn't exist (id 0), returns without showing
	 * anything. The layout still needs the ids txt_tip, button_sure and button_cancel.
	 */
	protected static void showDailogWithType(final Activity curActivity, final String layoutName, final String tip, final ZLAlertCallbackListener mListener, final String btn_sure_str, final String btn_cancel_str) {
		if (layoutName == null || "".equals(layoutName)) {
			return;
		}
		final int layoutid = FennoLorSDK.getResourceId(layoutName, "layout");
		if (layoutid <= 0) {
			return;
		}
		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (curActivity == null) {
						ZLLog.getInstance().d("showDailogWithType curActivity is null!");
						return;
					}
					if (!curActivity.getWindow().getDecorView().getRootView().isShown()) {
						ZLLog.getInstance().d("showDailogWithType curActivity is not show!");
						return;
					}
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}

					// 1:设置自定义的dialog样式;
					int dialogId = FennoLorSDK.getResourceId("dialog_style", "style");
					dialog = new Dialog(curActivity, dialogId);
					// 2:导入View
					View view = LayoutInflater.from(curActivity).inflate(layoutid, null);
					dialog.setContentView(view);
					// 3:View找控件设置和点击事件,c(获取按钮然后增加点击事件直接使用即可);
					TextView tip_txt = view.findViewById(getResourceId("txt_tip"));
					tip_txt.setText(tip);

					Button button_sure = view.findViewById(getResourceId("button_sure"));
					button_sure.setText(btn_sure_str);
					button_sure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							if (mListener != null) {
								mListener.onSure();
							}
						}
					});

					Button button_cancel = view.findViewById(getResourceId("button_cancel"));
					button_cancel.setText(btn_cancel_str);
					button_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							if (mListener != null) {
								mListener.onCancel();
							}
						}
					});

					// 4:设置一些属性;
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					Log.e("", "", e);
					ZLLog.getInstance().d(TAG + "showDailogWithType error!");
				}
			}
		});
		
	}


	/**
	 * 显示等待加入
	 * 
	 * @param curActivity
	 */
	protected static void showDailogLoading(final Activity curActivity, final int tipResId) {
		// Loading dialog from layout sdk_loading that shows the string tipResId in txt_loading. It
		// cannot be cancelled, so it closes only through dismiss(), closeDailog(),
		// clearActivitys() or the next show call that reuses the slot.
		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (curActivity == null) {
						ZLLog.getInstance().d("showDailogWithType curActivity is null!");
						return;
					}
					if (!curActivity.getWindow().getDecorView().getRootView().isShown()) {
						ZLLog.getInstance().d("showDailogWithType curActivity is not show!");
						return;
					}
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					// 1:设置自定义的dialog样式
					int dialogId = FennoLorSDK.getResourceId("dialog_style", "style");
					dialog = new Dialog(curActivity, dialogId);
					// 2:导入View
					int layout = FennoLorSDK.getResourceId("sdk_loading", "layout");
					View view = LayoutInflater.from(curActivity).inflate(layout, null);
					TextView txt_loadtip = view.findViewById(getResourceId("txt_loading"));
					// setText with id 0, for example from a missing string name, throws. The catch
					// then leaves the new dialog in the slot without showing it.
					txt_loadtip.setText(tipResId);
					dialog.setContentView(view);
					// 4:设置一些属性;
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					ZLLog.getInstance().d("dialog show exception " + e.getMessage());
					ZLLog.getInstance().d(TAG + "showDailogLoading error!");
				}
			}
		});
	}

	/**
	 * 取消等待框
	 */
	protected static void dismiss() {
		// Sent through runOnMainThread, the same path the show methods use. A dismiss requested
		// after a show from the same thread therefore runs after that show. A dialog held in the
		// slot but not showing stays there until the next show call replaces it.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				} catch (Exception e) {
					ZLLog.getInstance().d("FennoLorSDK dismiss Exception " + e.getMessage());
					ZLLog.getInstance().d(TAG + "dismiss error!");
				}
			}
		});
	}

	/**
	 * Prefers the main-looper Handler that init or initSDKsa creates. That Handler posts to the
	 * back of the queue even when called from the main thread. Before it exists,
	 * Activity.runOnUiThread is used, which runs the runnable at once when already on the UI
	 * thread. With neither a Handler nor a context, the runnable is dropped.
	 */
	public static void runOnMainThread(Runnable runnable) {
		if (sMainThreadHandler != null) {
			sMainThreadHandler.post(runnable);
		} else if (mContext != null && mContext instanceof Activity) {
			mContext.runOnUiThread(runnable);
		}
	}

	/**
	 * 功能:获取AssetId资源值
	 * 
	 * @param name
	 * @return
	 */
	public static int getResourceId(String name, String type) {
		// Resolves a resource by name in the host app's package. Callers pass types such as
		// layout, style, drawable, string or id. It returns 0 when the context is invalid, the
		// name is unknown, or the lookup throws; Android itself also uses 0 for an unknown name.
		if (!checkCurContext()) {
			return 0;
		}
		try {
			DeviceUtil.getCurLanguage();
			String packge_name = mContext.getPackageName();
			return mContext.getResources().getIdentifier(name, type, packge_name);

		} catch (Exception e) {
			ZLLog.getInstance().d(TAG + " " + e.getMessage() + "");
			return 0;
		}
	}

	/**
	 * Never throws to the caller. A missing name resolves to id 0, getString(0) throws, and the
	 * catch returns "".
	 */
	public static String getResourceString(String name) {
		if (!checkCurContext()) {
			return "";
		}
		try {
			int strResId = getResourceMsg(name);
			return mContext.getResources().getString(strResId);
		} catch (Exception e) {
			ZLLog.getInstance().d(TAG + " " + e.getMessage() + "");
			return "";
		}
	}

	/**
	 * 获得字符串资源ID
	 * 
	 * @param name
	 * @return
	 */
	protected static int getResourceMsg(String name) {
		return getResourceId(name, "string");
	}

	/**
	 * 获得 style资源Id
	 * 
	 * @param name
	 * @return
	 */
	protected static int getResStyleId(String name) {
		return getResourceId(name, "style");
	}

	/**
	 * 获得 id资源ID
	 * 
	 * @param name
	 * @return
	 */
	protected static int getResourceId(String name) {
		return getResourceId(name, "id");
	}

	/**
	 * 注销账号
	 */
	public static void logout() {
		// Only the logged-in flag changes here. No server call is made and no account is removed
		// in this method.
		ZLLog.getInstance().i(LogStep.STEPCODE_LOGOUT, "{platform=fennolor}");
		getAccountInfo().setIsLogined(false);
	}

	/**
	 * 账号切换页面
	 */
	protected static void accountSwitch() {
		// Opens ZLSDKSwitchAccountActivity from mContext on the main thread. It is the fallback
		// screen when a token is missing, when guest login is not possible, and after token
		// errors.
		if (!checkCurContext()) {
			return;
		}
		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(mContext, ZLSDKSwitchAccountActivity.class);
				mContext.startActivity(intent);
				ZLLog.getInstance().d("sdk 启动成功!");
			}
		});
	}
	
	/**
	 * 获取当前SDK设备号
	 * 
	 * @return SDK设备号
	 */
	public static String getDeviceId() {
		// Uses DeviceUtil's current id first and falls back to the cached id when that is empty.
		// Returns "" rather than null when both are missing or the context is invalid.
		ZLLog.getInstance().d(TAG + " getDeviceId()" + " ");
		if (!checkCurContext()) {
			return "";
		}
		String deviceId = DeviceUtil.getInstance().getDeviceId();
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getCacheDeviceId();
			if (deviceId == null) {
				return "";
			}
		}
		return deviceId;
	}


	/**
	 * 功能:获取设备品牌
	 * 
	 * @return 返回设备品牌
	 */
	protected static String getDeviceSys() {
		ZLLog.getInstance().d(TAG + " getDeviceSys" + "");
		if (!checkCurContext()) {
			return "";
		}
		String sys = "";
		try {
			sys = Build.BRAND;
		} catch (Exception e) {
			ZLLog.getInstance().d(TAG + " getDeviceSys error!");
		}
		return sys;
	}

	/**
	 * 功能:签名信息验证
	 * 
	 * @return
	 */
	protected static Boolean checkSignature(ZLGetHttpInfoCallbackListener mCallBack) {
		// Gate used before most server calls. When a signature and its lifetime are saved, the
		// callback runs at once and true is returned. Otherwise getSignaInfo fetches a signature,
		// the callback is handed to GetSignResponse, and false is returned. Callers therefore put
		// follow-up work in the callback instead of using the return value. With no network, the
		// callback is never invoked.
		if (!checkCurContext()) {
			return false;
		}
		String signInfo = getLocalSignature();
		if (signInfo != null && !signInfo.equals("")) {
			if (mCallBack != null) {
				mCallBack.onResponse();
			}
			return true;
		} else {
			getSignaInfo(mCallBack);
			return false;
		}
	}

	/**
	 * 功能:获取签名信息
	 */
	protected static void getSignaInfo(ZLGetHttpInfoCallbackListener mCallBack) {
		// Sends appid, appkey, device uuid and the svn version as a GET to /api/sig, and
		// GetSignResponse receives the reply along with mCallBack. With no network it only shows a
		// toast, and the caller's callback is never invoked.
		ZLLog.getInstance().d(TAG + " getSignaInfo callback");
		if (!checkCurContext()) {
			return;
		}
		if (!DeviceUtil.isNetworkAvailable(mContext)) {
			ZLLog.getInstance().d("has no network!");
			showShortToast(getResourceString("info_msg_has_no_network"));
			return;
		}
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "appkey", HttpConstant.getAppKey(), "device_uuid", getDeviceId(), "version", String.valueOf(getSdkSvnVersion(mContext)));
		final GetSignResponse httpResponse = new GetSignResponse(mContext, mCallBack);
		// Started through mContext.runOnUiThread, so mContext must already hold a live Activity.
		// Every earlier step in this method assumes that too.
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/sig", paramTable, httpResponse);
			}
		});
	}
	
	
	/**
	 * Signature fetch used during init and again after error 10038. A bad context or no network
	 * resets mInitStatus to UNINITED and reports INIT_PARAMETER_ERROR or INIT_NO_NETWORK with the
	 * server index, so init can be retried. On success the callback either fetches the visibility
	 * config and logs DNS timing (when is_get_show_plat is false), or sets INITED and reports
	 * INIT_SUCCESS.
	 */
	public static void getSignInfo() {
		ZLLog.getInstance().i(LogStep.STEPCODE_INIT_GET_SIG, "");
		ZLLog.getInstance().d(TAG + " getSignInfo");
		if (!checkCurContext()) {
			ZLLog.getInstance().e(LogStep.STEPCODE_INIT_CONTEXT_NULL, "");
			mInitStatus=InitStatus.UNINITED;
			if(mListener!=null){
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMETER_ERROR, "context null! init error!");
			}
			return;
		}
		if (!DeviceUtil.isNetworkAvailable(mContext)) {
			ZLLog.getInstance().d("has no network!");
			showShortToast(getResourceString("info_msg_has_no_network"));
			mInitStatus=InitStatus.UNINITED;
			if(mListener!=null){
				mListener.onResponse(ZLSDKStatusCode.INIT_NO_NETWORK, String.valueOf(HttpConstant.getZlSvrIndex()));
			}
			return;
		}
		// The loading dialog appears only when the server index is 0; other indices fetch without
		// it.
		if(HttpConstant.getZlSvrIndex()==0){
			showDailogLoading(mContext,getResourceMsg("info_msg_loading"));
		}
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "appkey", HttpConstant.getAppKey(), "device_uuid", getDeviceId(), "version", String.valueOf(getSdkSvnVersion(mContext)));
		final GetSignResponseNewThread httpResponse = new GetSignResponseNewThread(mContext, new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				if (!is_get_show_plat) {
					getShowPlatform();
					logDns();
				}else{
					mInitStatus = InitStatus.INITED;
					if (mListener != null) {
						// In stand-alone mode init has already sent INIT_SUCCESS with the device
						// id, so it is not sent a second time here.
						if(!isSdkStandAlone()){
							mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, String.valueOf(HttpConstant.getZlSvrIndex()));
						}
					}
				}
			}
		});
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/sig", paramTable, httpResponse);
			}
		});
	}
	

	/**
	 * Measures on a separate thread because getdnstime blocks until the child process finishes.
	 */
	private static void logDns() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				double dnstime = getdnstime();
				ZLLog.getInstance().important(LogStep.STEPCODE_INIT_DNS,"{dns=" + dnstime + "}");
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Runs curl in a child process, printing only the name-lookup time in seconds for the server
	 * URL, and reads all of its output. If curl cannot be started, exec throws IOException and the
	 * result is 0.
	 */
	private static double getdnstime() {
		Runtime runtime = Runtime.getRuntime();
		try {
			Process process = runtime.exec("curl -o /dev/null -s -w %{time_namelookup} " + HttpConstant.getZlSvrUrl());
			 
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			StringBuffer output = new StringBuffer();
			char[] buffer = new char[1024];
			int len=0;
			while( (len=reader.read(buffer))!= -1 ){
				output.append(buffer,0,len);
			}
			reader.close();
			double time = 0;
			try{
				// Converts seconds to milliseconds rounded to two decimals. Output 0.012345 gives
				// 12.345 ms, then Math.round(1234.5) is 1235, so the result is 12.35. Text that
				// cannot be parsed leaves 0.
				time  = Math.round((Double.parseDouble(output.toString()) * 1000)*100) / 100.0;
			}catch (Exception e){
				Log.e("", "", e);
			}
			return time;
		} catch (OutOfMemoryError e) {
			Log.e("", "", e);
			return 0;
		} catch (IOException e) {
			Log.e("", "", e);
			return 0;
		}
	}

	/**
	 * 关闭登录框
	 */
	protected static void closeDailog() {
		// Same as dismiss(): it closes whatever the shared dialog slot holds, not a separate login
		// dialog.
		dismiss();
	};

	/**
	 * 获得保存的签名信息
	 * 
	 * @return
	 */
	public static String getLocalSignature() {
		// Returns the saved signature only when both the signature and its saved lifetime are
		// non-empty, otherwise "". checkSignature treats "" as missing. The lifetime value is not
		// compared with any clock here.
		String localSign = "";
		if (getAccountInfo() != null) {
			localSign = getAccountInfo().getSaveSignature();
			String localSignLife = getAccountInfo().getSaveSignLife();
			if (localSign == null || localSignLife == null || localSign.equals("") || localSignLife.equals("")) {
				ZLLog.getInstance().d(TAG + " getLocalSignature error!");
				localSign = "";
			}
		} else {
			localSign = "";
			ZLLog.getInstance().d(TAG + " getLocalSignature error!");
		}
		return localSign;
	}

	/**
	 * 设置屏幕方向
	 * 
	 * @param orientation
	 */
	protected static void setScreenOrientation(int orientation) {
		// Takes Activity orientation constants, where -1 means unspecified. Values below -1 are
		// rejected, and nothing is stored while mContext is null.
		ZLLog.getInstance().d(TAG + " setScreenOrientation");
		if (null == mContext || orientation < -1) {
			return;
		}
		ScreenOrientation = orientation;
	}

	
	
	/**
	 * 设置当前视图横屏显示
	 * 
	 * @param curActivity
	 */
	protected static void setActivityScreenOrientation(Activity curActivity) {
		ZLLog.getInstance().d(TAG + " setActivityScreenOrientation");
		// From Android N (API 24) on this does nothing. Before that, an orientation never set is
		// still 0, SCREEN_ORIENTATION_LANDSCAPE, so older devices get landscape by default.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return;
		}
		if (null == curActivity || ScreenOrientation < -1) {
			return;
		}
		if (curActivity.getRequestedOrientation() != ScreenOrientation) {
			curActivity.setRequestedOrientation(ScreenOrientation);
		}
	}

	/**
	 * 容错值检测
	 * 
	 * @param context
	 * @param event
	 * @return
	 */
	protected static boolean isOutOfBounds(Activity context, MotionEvent event) {
		// True when the touch lies more than the window touch slop outside the decor view. With
		// slop 16 and width 1080, x=1100 is outside (1100 > 1096) and x=1090 is inside. getX and
		// getY are relative to the view that received the event.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	/**
	 * 获取资源的后缀, 用于区别不同横竖屏加载的资源后缀
	 * 
	 * @return _portrait(竖屏) _landscape(横屏)
	 */
	protected static String getLayoutPostfix() {
		// Picks the layout suffix from the current orientation. It is "_landscape" for an invalid
		// context, on Android N and above, and when the orientation is neither landscape nor
		// portrait.
		if (!checkCurContext()) {
			return "_landscape";
		}
		String posfix = "_landscape";
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return posfix;
		}
		int ori = mContext.getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE)
			posfix = "_landscape";
		else if (ori == Configuration.ORIENTATION_PORTRAIT)
			posfix = "_portrait";
		return posfix;
	}

	/**
	 * Handles account-state errors from login replies and returns true when it showed UI for the
	 * code. For 10212 it removes the account and shows an error dialog. For 10211 it asks whether
	 * to cancel a pending account deletion. Any other code returns false for the caller to handle.
	 */
	protected static boolean checkErrorType(final Activity mActivity,String errorCode, final Map<String, String> retMap, AccountKey curAccountKey, final ZLCallbackListener loginFailListener) {
		ZLLog.getInstance().d(TAG + " checkErrorType " + errorCode);
		if (errorCode == null || "".equals(errorCode)) {
			return false;
		} else if ("10212".equals(errorCode)) {
			// With no account key nothing is removed. On the switch-account screen, removal goes
			// through that activity so its own list can update.
			if (curAccountKey != null) {
				if (mActivity instanceof ZLSDKSwitchAccountActivity) {
					((ZLSDKSwitchAccountActivity) mActivity).removeAccount(curAccountKey);
				} else {
					getAccountInfo().removeAccountType(curAccountKey);
				}
			}
			showDailogError(mActivity, ErrorConstant.GetErrorDesc("10212", ""), "",loginFailListener);
			return true;
		} else if ("10211".equals(errorCode)) {
			final ZLSDKDialog dialog = new ZLSDKDialog(mActivity);
			// account_cancel_delete_tip must exist in the host package; otherwise getString
			// receives id 0 and throws.
			int id = mActivity.getResources().getIdentifier("account_cancel_delete_tip", "string", mActivity.getPackageName());
			dialog.setContent(mActivity.getString(id));
			dialog.setOnYesClickListener(new ZLSDKDialog.OnYesClickListener() {

				@Override
				public void onYesClick() {
					dialog.dismiss();
					// The failed reply's openid is sent as userid together with its token, plus
					// the extra user info string. AccountCancelDeleteResponse gets the reply and
					// the same fail listener.
					final String token = StringUtil.formatString(retMap.get("token"));
					final String openid = StringUtil.formatString(retMap.get("openid"));
					final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "userid", openid, "device_uuid", FennoLorSDK.getDeviceId(), "token", token, "sig", FennoLorSDK.getLocalSignature(), "messige", UserExtInfoConstant.getUserAuanyExtInfoStr());
					final AccountCancelDeleteResponse httpCallBackListener = new AccountCancelDeleteResponse(mActivity,loginFailListener);
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/accountdelete/cancelDeleteApply", paramTable, httpCallBackListener);
						}
					});
				}
			});
			dialog.setOnNoClickListener(new ZLSDKDialog.OnNoClickListener() {

				@Override
				public void onNoClick() {
					dialog.dismiss();
					// Choosing no reports SDK_SELF_USE_DIALOG_CANCEL to the login fail listener,
					// so the caller's flow can continue.
					if(loginFailListener!=null){
						loginFailListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CANCEL, "");
					}
				}
			});
			dialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Context-free variant. Codes 10071, 10101 and 10004 remove the account, close the SDK
	 * screens, toast the description and reopen the switch screen. 10038 toasts and fetches the
	 * signature again, and 10146 shows an error dialog on mContext. Other codes, or a missing
	 * account store, return false.
	 */
	public static boolean checkErrorType(String errorCode, AccountKey curAccountKey) {
		ZLLog.getInstance().d(TAG + " checkErrorType " + errorCode);
		if (errorCode == null || "".equals(errorCode)) {
			return false;
		} else if ("10071".equals(errorCode) || "10101".equals(errorCode) || "10004".equals(errorCode)) {
			ZLLog.getInstance().d("token error restart sdk!");
			if (getAccountInfo() == null) {
				ZLLog.getInstance().d("checkErrorType:" + errorCode + " account info is null");
				return false;
			}
			// A null key means the current account, so the account that just failed is the one
			// removed.
			if (curAccountKey == null) {
				curAccountKey = getAccountInfo().getCurAccount();
			}
			getAccountInfo().removeAccountType(curAccountKey);
			// Both ZLSDKActivity.finishAll and clearActivitys run, closing the activities
			// ZLSDKActivity finishes and those on this class's stack before the switch screen
			// opens.
			ZLSDKActivity.finishAll();
			clearActivitys();
			showShortToast(ErrorConstant.GetErrorDesc(errorCode, ""));
			accountSwitch();
			return true;
		} else if ("10038".equals(errorCode)) {
			ZLLog.getInstance().d("sign error reget sign!");
			showShortToast(ErrorConstant.GetErrorDesc("10038", ""));
			if (checkCurContext()) {
				// getSignInfo reuses the init flow. When is_get_show_plat is already true, its
				// callback sets INITED and can send INIT_SUCCESS to mListener again.
				getSignInfo();
			}
			return true;
		} else if ("10146".equals(errorCode)) {
			showDailogError(mContext, ErrorConstant.GetErrorDesc("10146", ""), "", null);
			return true;
		}
		return false;
	}
	
	/**
	 * Activity-bound variant of the same table with one more case: 10170 shows
	 * bind_account_already_existed, but only when showType is non-empty. A null activity or an
	 * empty code returns false without handling anything.
	 */
	protected static boolean checkErrorType(final Activity mActivity ,String errorCode,String showType, AccountKey curAccountKey) {
		ZLLog.getInstance().d(TAG + " checkErrorType " + errorCode+" showtype "+showType);
		if (mActivity!=null&&errorCode != null && !"".equals(errorCode)) {
			
			if ("10071".equals(errorCode) || "10101".equals(errorCode) || "10004".equals(errorCode)) {
				ZLLog.getInstance().d("token error restart sdk!");
				if(getAccountInfo() == null) {
					ZLLog.getInstance().d("checkErrorType:" + errorCode + " account info is null");
					return false;
				}
				if (curAccountKey == null) {
					curAccountKey = getAccountInfo().getCurAccount();
				}
				getAccountInfo().removeAccountType(curAccountKey);
				ZLSDKActivity.finishAll();
				clearActivitys();
				showShortToast(ErrorConstant.GetErrorDesc(errorCode, ""));
				accountSwitch();
				return true;
			} else if ("10038".equals(errorCode)) {
				ZLLog.getInstance().d("sign error reget sign!");
				showShortToast(ErrorConstant.GetErrorDesc("10038", ""));
				if (checkCurContext()) {
					getSignInfo();
				}
				return true;
			}else if ("10170".equals(errorCode)) {
				// With an empty showType, 10170 is not handled and the method returns false.
				if (showType != null && !TextUtils.isEmpty(showType)) {
					showDailogError(mActivity,"" + getResourceString("bind_account_already_existed"),"",null);
					return true;
				}
			}
			else if ("10146".equals(errorCode)) {
				showDailogError(mActivity, ErrorConstant.GetErrorDesc("10146", ""), "", null);
				return true;
			}
		}
		return false;
	}
	

	/**
	 * 获取显示状态回包处理类
	 */
	private static void getShowPlatform() {
		// Private and called only from the init signature callback, so a signature has just been
		// saved when getLocalSignature is read here. GetUIConfigResponse handles the reply from
		// /api/get_thirdplat_hide.
		ZLLog.getInstance().i(LogStep.STEPCODE_INIT_GET_SHOW_PLATFORM, "");
		ZLLog.getInstance().d(TAG + " getShowPlatform called");
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "sig", getLocalSignature(), "device_uuid", getDeviceId());
		final GetUIConfigResponse httpResponse = new GetUIConfigResponse(mContext);
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_thirdplat_hide", paramTable, httpResponse);
			}
		});
	}

	/**
	 * The game calls this first. A repeat call answers INIT_SUCCESS ("inited") or INIT_INITING and
	 * does no more work, though the listener and mContext are still replaced. Every argument must
	 * be non-null, and both keys and both platform lists non-empty. Otherwise INIT_PARAMETER_ERROR
	 * is reported and the status stays as it was.
	 */
	public static void init(final Context context, final ZLCallbackListener mListener, String zl_appid, String app_key, ArrayList<String> support_platformList, ArrayList<String> other_platformList, boolean isAndroid) {
		ZLLog.getInstance().d(TAG + " init start!");
		FennoLorSDK.mListener = mListener;
		// The cast comes before the argument check. A non-Activity context throws
		// ClassCastException here, while null is stored and then caught by the check below.
		mContext = (Activity) context;
		if (InitStatus.INITED.equals(mInitStatus)) {
			if (mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, "inited");
			}
			return;
		}
		if (InitStatus.INITING.equals(mInitStatus)) {
			if (mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_INITING, "initing");
			}
			return;
		}
		if (context == null || mListener == null || app_key == null || zl_appid == null || support_platformList == null || app_key.equals("") || zl_appid.equals("") || support_platformList.isEmpty() || other_platformList == null || other_platformList.isEmpty()) {
			if (context != null) {
				Toast.makeText(context, getResourceString("init_sdk_error"), Toast.LENGTH_SHORT).show();
			}
			if (mListener != null) { // 回调错误
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMETER_ERROR, "init sdk params error!");
			}
			return;
		}
		// Set before the steps below, so a second init while they run answers INIT_INITING.
		mInitStatus = InitStatus.INITING;
		
		
		// 填充HttpConstant信息
		Hashtable<String, String> appInfo = new Hashtable<String, String>();
		appInfo.put("zl_appId", zl_appid);
		appInfo.put("app_key", app_key);
		HttpConstant.init(appInfo, support_platformList, other_platformList);
		HttpConstant.setIsAndroid(isAndroid);
		SDKBase.getGpuTypeAsync(mContext);
		ZLLog.getInstance().setDaizongParameter(HttpConstant.getZlAppId(), mContext.getPackageName(), DeviceUtil.getApplicationVersion(mContext), String.valueOf(getSdkSvnVersion(mContext)));
		ZLLog.getInstance().i(LogStep.STEPCODE_INIT, "{appid=" + zl_appid + "}");
		ZLLog.getInstance().d("FennoLorSDK isAndroid is " + isAndroid);
		// Created once and kept for the process; runOnMainThread uses it from here on.
		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
		// The HTTP DNS manager is set up only when HttpConstant.useDns is true.
		if(HttpConstant.useDns){
			TencenHttpDnsMgr.initTencenHttpDns(context);
		}
		// This replaces any lazily created account store with one reading the "FennoLorSDK"
		// preferences of the current context.
		_mAccountInfo = new AccountSaveInfo(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		// 线程支持初始化
		try {
			// Only makes the JVM load the AsyncTask class here; if the class is missing, that is
			// just logged.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			Log.e("", "", e);
		}
		ThirdSDKUtils.initThirdSDK(mContext, ThirdSDKUtils.PLATFORM_FB);
		// 根据配置选择支付渠道
		try {
			// Reads assets fennolor/third_platform_support.json and checks four boolean keys in a
			// fixed order; the first one that is true sets the pay type. If the first and third
			// keys are both true, the first one's type wins. With none true, a missing file or
			// text that is not JSON, setPayType is not called and ZLPayFactory keeps its current
			// type.
			StringBuilder supportJson = new StringBuilder();
			AssetManager asset = mContext.getAssets();
			final InputStream in = asset.open("fennolor/third_platform_support.json");
			final InputStreamReader reader = new InputStreamReader(in);
			final BufferedReader buffReader = new BufferedReader(reader);

			String line;
			while ((line = buffReader.readLine()) != null) {
				supportJson.append(line);
			}
			buffReader.close();
			JSONObject json = new JSONObject(supportJson.toString());
			boolean isHuaWeiPlatform = json.optBoolean("HuaweiPay", false);
			boolean isXsollaPlatform = json.optBoolean("XsollaPay", false);
			boolean isXiaomiPlatform = json.optBoolean("MiPay", false);
			boolean isFlexionPlatform = json.optBoolean("FlexionPay", false);
			if (isHuaWeiPlatform) {
				ZLPayFactory.setPayType(PayType.HUAWEI);
			} else if (isXsollaPlatform) {
				ZLPayFactory.setPayType(PayType.XSOLLA);
			} else if (isXiaomiPlatform) {
				ZLPayFactory.setPayType(PayType.XIAOMI);
			} else if(isFlexionPlatform){
				ZLPayFactory.setPayType(PayType.FLEXION);
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		// Runs after the type is chosen, so initPay starts the selected channel.
		ZLPayFactory.getPay().initPay(getCurContext());
		// 权限检查
		if(isSdkStandAlone()){
			String deviceId = getCacheDeviceId();
			if (deviceId == null || TextUtils.isEmpty(deviceId)) {
				deviceId = "";
			}
			if (mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, deviceId);
			}
			getSignInfo();
		}else{
			if (HttpConstant.getIsAndroid()) {
				ZLLog.getInstance().i(LogStep.STEPCODE_INIT_REQUEST_PERMISSION, "");
				List<String> permissionList = new ArrayList<>();
				// Permission list by OS and target SDK. API 34 and up on both asks for
				// READ_MEDIA_IMAGES and READ_MEDIA_VISUAL_USER_SELECTED. API 33 and up asks for
				// READ_MEDIA_IMAGES only. Anything older asks for WRITE_EXTERNAL_STORAGE.
				// requestLeastOnePermissions needs only one of them granted.
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && context.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
					permissionList.add("android.permission.READ_MEDIA_IMAGES");
					permissionList.add("android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
				} else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU){
					permissionList.add("android.permission.READ_MEDIA_IMAGES");
				} else{
					permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
				}
				ZLPermissionUtils.getInstance().requestLeastOnePermissions(mContext, permissionList, new ZLPermissionUtils.ZLGetPermissionCallBack() {
					@Override
					public void onSuccess() {
						ZLLog.getInstance().i(LogStep.STEPCODE_INIT_REQUEST_PERMISSION_SUCCESS, "");
						ZLLog.getInstance().d(TAG + " requestPermissions onSuccess!");
						getSignInfo();
					}
					@Override
					public void onFail(String listDenyPermission) {
						ZLLog.getInstance().w(LogStep.STEPCODE_INIT_REQUEST_PERMISSION_FAIL, "");
						ZLLog.getInstance().d(TAG + "requestPermissions onFail! permission = " + listDenyPermission);
						mInitStatus = InitStatus.UNINITED;
						if(FennoLorSDK.mListener!=null){
							FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_PERMISSION_ERROR, "requestPermissions error! init error!");
						}
						// After INIT_PERMISSION_ERROR is sent, the process ends with
						// System.exit(0), so the game cannot carry on without the permission.
						System.exit(0);
					}
				});
			} else {
				getSignInfo();
			}
		}
	}


	/**
	 * Returns "" instead of DeviceUtil's cache when the context check fails.
	 */
	protected static String getCacheDeviceId() {
		if (!checkCurContext()) {
			return "";
		}
		return DeviceUtil.getInstance().getCacheDeviceId();
	}


	/**
	 * Uses the same OS-dependent list as init, but requires every permission in it, where init
	 * accepts any one. Guest login calls this to choose between server guest login and the account
	 * switch screen.
	 */
	public static boolean isAgreeAllStoragePermissions() {
		List<String> permissionList = new ArrayList<>();
		boolean isAgreeAllStoragePermissions = true;
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && mContext.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
			permissionList.add("android.permission.READ_MEDIA_IMAGES");
			permissionList.add("android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
		} else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU){
			permissionList.add("android.permission.READ_MEDIA_IMAGES");
		} else{
			permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
		}
		isAgreeAllStoragePermissions = ZLPermissionUtils.getInstance().checkAllPermissions(mContext, permissionList);
		ZLLog.getInstance().i(LogStep.STEPCODE_INIT_GET_ALL_PERMISSION, "{\"isAgreeAllStoragePermissions\":"+isAgreeAllStoragePermissions+"}");
		// On API 34 and up, with both OS and target at that level, granted permissions are not
		// enough: the device-id file must also be accessible, and that result replaces the answer.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && mContext.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
			if(isAgreeAllStoragePermissions){
				boolean isDeviceIdFileAccessible = ZLOperateImageUtils.getInstance().isDeviceIdFileAccessible(mContext);
				isAgreeAllStoragePermissions = isDeviceIdFileAccessible;
				ZLLog.getInstance().i(LogStep.STEPCODE_INIT_DEVICE_FILE_ACCESSIBLE, "{\"isDeviceIdFileAccessible\":"+isDeviceIdFileAccessible+"}");
			}
		}
		return isAgreeAllStoragePermissions;
	}

	/**
	 * Stores only the exact strings "landscape" and "portrait". Any other value, including other
	 * casing, keeps the previous value, which starts as "landscape".
	 */
	public static void setScreenOrientation(String screenOrientation) {
		ZLLog.getInstance().d(TAG + " setScreenOrientation");
		if (screenOrientation == null) {
			return;
		}
		if ("landscape".equals(screenOrientation)) {
			mScreenOrientation = screenOrientation;
		} else if ("portrait".equals(screenOrientation)) {
			mScreenOrientation = screenOrientation;
		}
	}

	public static boolean isScreenLandscape() {
		return "landscape".equals(mScreenOrientation);
	}

	public static void setShowLogLevel(int level) {
		ZLConfigUtil.setShowLog(level);
	}

	/**
	 * Opens the account switch screen for manual login. A null context reports CONTEXT_ERROR and
	 * clears the SDK screens. Otherwise the account store is re-pointed at this activity's
	 * preferences, and mZLThirdLoginCallBack is cleared before the screen opens.
	 */
	public static void start(Context context) {
		ZLLog.getInstance().i(LogStep.STEPCODE_LOGIN_PAGE, "");
		ZLLog.getInstance().d(TAG + " zulongsdk start!");
		if (context == null) {
			ZLLog.getInstance().d(TAG + "start context is null!");
			if(mListener!=null){
				mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
			}
			clearActivitys();
			return;
		}
		mContext = (Activity) context;
		// Done before accountSwitch, so the screen reads the "FennoLorSDK" preferences of the
		// activity just passed in.
		getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		mZLThirdLoginCallBack = null;
		accountSwitch();
	}

	/**
	 * Opens ZLSDKBindAccountActivity only for a logged-in user and reports NOT_LOGIN_ERROR
	 * otherwise. Unlike start, mContext and the preferences are replaced only on the logged-in
	 * path.
	 */
	public static void bind(Context context) {
		ZLLog.getInstance().d(TAG + " zulongsdk bind!");
		if (context == null) {
			ZLLog.getInstance().d(TAG + "bind context is null!");
			if(mListener!=null){
				mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
			}
			clearActivitys();
			return;
		}
		if(getAccountInfo()!=null&&getAccountInfo().isLogined()){
			mContext = (Activity) context;
			getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
			mZLThirdLoginCallBack = null;
			runOnMainThread(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(mContext, ZLSDKBindAccountActivity.class);
					mContext.startActivity(intent);
				}
			});
			return;
		}else{
			if(mListener!=null){
				mListener.onResponse(ZLSDKStatusCode.NOT_LOGIN_ERROR, "");
			}
		}
	}

	/**
	 * Auto login with the game's choice for a player without a saved account: GUEST signs in as a
	 * guest; GOOGLE_GAME through Google Play Games, unless the server hides it.
	 */
	public static void autoLogin(LoginType loginType) {
		autoLoginType = loginType;
		autoLogin();
	}

	/**
	 * With a saved account it logs in with the stored token. With none, it goes straight to guest
	 * login when the game asked for GUEST or the PLATFORM_GPG platform is hidden. Otherwise it tries that platform's login and
	 * falls back to guest login on failure. Every branch first waits for a signature.
	 */
	public static void autoLogin() {
		ZLLog.getInstance().d(TAG + " zulongsdk autoLogin!");
		if (!checkCurContext()){
			return;
		}
		// With no network the game gets LOGIN_FAIL, with the server index as the message.
		if (!DeviceUtil.isNetworkAvailable(mContext)) {
			ZLLog.getInstance().d("has no network!");
			showShortToast(getResourceString("info_msg_has_no_network"));
			if (mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL, String.valueOf(HttpConstant.getZlSvrIndex()));
			}
			return;
		}
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZLLog.getInstance().i(LogStep.STEPCODE_AUTO_LOGIN, "");
				ZLLog.getInstance().d(TAG + "autoLogin is strart!");
				// A saved current account takes priority over autoLoginType: its stored token is
				// tried before any guest or platform login.
				final AccountKey curAccount = getAccountInfo().getCurAccount();
				if (curAccount != null) {
					// 2.1:签名验证
					checkSignature(new ZLGetHttpInfoCallbackListener() {

						@Override
						public void onResponse() {
							loginWithSaveAccount(curAccount);
						}
					});
				} else {
					if (LoginType.GUEST.equals(autoLoginType) || ZLUIConfig.getInstance().isHidePlatform(mContext, ThirdSDKUtils.PLATFORM_GPG)) {
						// Both fresh-login paths first clear the bind-completed flag.
						is_bind_account_flag = false;
						checkSignature(new ZLGetHttpInfoCallbackListener() {

							@Override
							public void onResponse() {
								guestQuickLoginNew();
							}
						});
					} else {
						is_bind_account_flag = false;
						checkSignature(new ZLGetHttpInfoCallbackListener() {

							@Override
							public void onResponse() {
								// The pending callback is installed before thirdLogin starts.
								// Success reports LOGIN_SUCCESS with the account map turned into
								// text by getAccountInfoStr. Any failure, whatever its retcode,
								// falls back to guest login.
								mZLThirdLoginCallBack = new ZLThirdLoginCallBack() {
									@Override
									public void onSuccess(HashMap<String, String> accountInfo) {
										if (mListener != null) {
											mListener.onResponse(ZLSDKStatusCode.LOGIN_SUCCESS, getAccountInfo().getAccountInfoStr(accountInfo));
										}
									}
									@Override
									public void onFail(String retcode, String message) {
										guestQuickLoginNew();
									}
								};
								ThirdSDKUtils.thirdLogin(mContext, ThirdSDKUtils.PLATFORM_GPG);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Logs in with the stored token of the given account while a signing-in dialog shows. The
	 * request sends device details and an info JSON of memory, network access and an idfa that is
	 * always "". LoginWithTokenResponse receives the reply together with the account key.
	 */
	protected static void loginWithSaveAccount(final AccountKey curAccount) {
		ZLLog.getInstance().d(TAG + " loginWithSaveAccount!");
		final String token = getAccountInfo().getToken(curAccount);
		// Without a usable token no request is made; the account switch screen opens so the user
		// can choose another login.
		if (token == null || token.isEmpty()) {
			accountSwitch();
			return;
		}
		String memory = DeviceUtil.getSystemMemory(mContext);
		String network_access = DeviceUtil.getNetworkAccess(mContext);
		String idfa = "";
		String infoJson = JSONUtil.toJsonString(StringUtil.ofTable("memory", memory, "network_access", network_access, "idfa", idfa));
		// A null JSON string goes to the server as an empty info field.
		if (infoJson == null)
			infoJson = "";
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "sig", getLocalSignature(), "openid", curAccount.getUserId(), "token", token,
				"dev_id", getDeviceId(), "dev_type", DeviceUtil.getDeviceType(mContext), "dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(),
				"dev_carrier", DeviceUtil.getDeviceCarrier(mContext), "info", infoJson);
		final LoginWithTokenResponse httpResponse = new LoginWithTokenResponse(mContext, curAccount);
		showDailogLoading(mContext, getResourceMsg("info_msg_signing_in"));
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_token", paramTable, httpResponse);
			}
		});
	}

	/**
	 * 功能:获取商品信息
	 *
	 * @param productId
	 *            商品ID
	 */
	public static void getProductPrice(Activity mContext, List<String> productId, ZLPayGetPriceCallbackListener mListener) {
		// productId must not be null, because it is joined for the log line before any check.
		// Without a listener, a parameter_error dialog is shown instead of asking the pay channel.
		ZLLog.getInstance().d(TAG + " getProductPrice start!");
		ZLLog.getInstance().i(LogStep.STEPCODE_GET_PRODUCT_PRICE, "{productid="+TextUtils.join(",", productId)+"}");
		if(mListener==null){
			ZLLog.getInstance().d(TAG + " getProductPrice ZLPayGetPriceCallbackListener is null!");
			showDailogError(mContext,getResourceString("parameter_error"),"",null);
			return;
		}
		ZLPayFactory.getPay().getProductPrice(mContext,productId, mListener);
	}

	/**
	 * Same checks as getProductPrice, but it calls the pay channel's subscription price query.
	 */
	public static void getSUBSProductPrice(Activity mContext, List<String> productId, ZLPayGetPriceCallbackListener mListener) {
		ZLLog.getInstance().d(TAG + " getProductPrice start!");
		ZLLog.getInstance().i(LogStep.STEPCODE_GET_SUBS_PRODUCT_PRICE, "{productid="+TextUtils.join(",", productId)+"}");
		if(mListener==null){
			ZLLog.getInstance().d(TAG + " getProductPrice ZLPayGetPriceCallbackListener is null!");
			showDailogError(mContext,getResourceString("parameter_error"),"",null);
			return;
		}
		ZLPayFactory.getPay().getSUBSProductPrice(mContext,productId, mListener);
	}

	/**
	 * 功能:查询购买记录
	 */
	public static void queryGooglePayPurchases(Activity curActivity) {
		// Goes to whichever pay channel ZLPayFactory currently holds; only a null activity is
		// rejected.
		if(curActivity==null) {
			ZLLog.getInstance().d(TAG + "queryGooglePayPurchases params is null!");
			return;
		}
		ZLLog.getInstance().i(LogStep.STEPCODE_QUERY_PURCHASES, "");
		ZLPayFactory.getPay().queryPayPurchases(curActivity);
	}



	/**
	 * 功能:支付
	 *
	 * @param productId
	 *            商品ID
	 * @param billId
	 *            计费点ID
	 * @param orderId
	 *            订单ID
	 * @param price
	 *            价格
	 * @param currency
	 *            货币类型
	 * @param productName
	 *            商品名称
	 * @param mPayListener
	 *            ZLPayCallbackListener
	 */
	public static void pay(Context context, String productId, String billId, String orderId, String price, String currency, String productName, String attachId, String ext, String battleId, ZLPayCallbackListener mPayListener) {
		// Order flow. It re-points the account store at this activity and requires a logged-in
		// user and a listener, showing an error dialog otherwise. It then builds ZLPayInfo with
		// the current userid and validates it, and waits for a signature before showing the paying
		// dialog and ordering.
		ZLLog.getInstance().d(TAG + " pay start!");
		if (context == null) {
			ZLLog.getInstance().d(TAG + "start context is null!");
			if(mListener!=null){
				mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
			}
			clearActivitys();
			return;
		}
		mContext = (Activity) context;
		getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		if(getAccountInfo()==null||(!getAccountInfo().isLogined())){
			showDailogError(mContext,getResourceString("error_pay_nouser"),"",null);
			return;
		}
		if (mPayListener == null) {
			showDailogError(mContext, getResourceString("parameter_error"), "", null);
			return;
		}
		// Static, so this replaces the listener passed by any earlier pay or paysa call.
		FennoLorSDK.mPayListener = mPayListener;
		String userId = getUserId();
		final ZLPayInfo mPayInfo = new ZLPayInfo(productId, billId, orderId, price, currency, productName, userId, attachId, ext, battleId);
		ZLLog.getInstance().i(LogStep.STEPCODE_PAY, mPayInfo.toString());
		// Fields are validated only after the listener is stored, so a failed check still leaves
		// this listener in mPayListener.
		if (!mPayInfo.checkPayInfo()) {
			ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL, "");
			showDailogError(mContext, getResourceString("parameter_error"), "", null);
			return;
		}
		// The order is placed inside the signature callback. The log line below runs immediately,
		// which can be before the order.
		checkSignature(new ZLGetHttpInfoCallbackListener() {

			@Override
			public void onResponse() {
				showDailogLoading(mContext, getResourceMsg("info_msg_paying"));
				ZLPayFactory.getPay().order(mPayInfo);
			}
		});
		ZLLog.getInstance().d("启动支付!");
	}

	/**
	 * 功能:onRequestPermissionsResult处理
	 * 
	 */
	public static void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passes the host's permission results to ZLPermissionUtils, which made the requests in
		// init and getDeviceId.
		ZLLog.getInstance().d(TAG+" handleRequestPermissionsResult requestCode "+requestCode+" permissions "+Arrays.toString(permissions)+" grantResults "+Arrays.toString(grantResults));
		ZLPermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 功能:onActivityResult处理
	 * 
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every result, in this order, to the permission, third-party, image and pay
		// handlers, whatever the request code. It always returns true.
		ZLLog.getInstance().d(TAG+" handleActivityResult requestCode "+requestCode+" resultCode "+resultCode+" data "+(data==null?"":data.toString()));
		ZLPermissionUtils.getInstance().onActivityResult(requestCode, resultCode, data);
		ZLThirdParty.getInstance().onActivityResult(getCurContext(),requestCode, resultCode, data);
		ZLOperateImageUtils.getInstance().onActivityResult(requestCode, resultCode, data);
		ZLPayFactory.getPay().onActivityResult(requestCode,resultCode,data);
		return true;
	}

	/**
	 * 获取当前用户信息
	 * 
	 * @return 返回nickname
	 */
	public static String getCurUserName() {
		ZLLog.getInstance().d(TAG + " getCurUserName " + "");
		String nickname = "";
		if (getAccountInfo() == null) {
			ZLLog.getInstance().d("getCurUserName error getAccountInfo() is null!");
			return nickname;
		}
		nickname = getAccountInfo().getNickname(getAccountInfo().getCurAccount());
		return nickname;
	}

	/**
	 * A failure here has side effects: it sends CONTEXT_ERROR to mListener and closes all SDK
	 * activities and the shared dialog. Callers that only want to test the context pay that cost
	 * too.
	 */
	public static boolean checkCurContext() {
		if (mContext == null || mContext.getResources() == null || mContext.getPackageName() == null) {
			if(mListener!=null){
				mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
			}
			clearActivitys();
			ZLLog.getInstance().d("context error restart sdk!");
			return false;

		}
		return true;
	}

	/**
	 * 设置当前Conext
	 * 
	 * @param mActivity
	 * @return
	 */
	public static boolean setCurContext(Activity mActivity) {
		// Changes the static context without checkCurContext's side effects. It returns false and
		// keeps the old context when the activity is null or has no resources or package name.
		if(mActivity == null) {
			ZLLog.getInstance().d("setCurContext mActivity error!");
			return false;
		}
		if (mActivity != null && mActivity.getResources() != null && mActivity.getPackageName() != null) {
			mContext = mActivity;
			ZLLog.getInstance().d("setCurContext success!");
			return true;
		}
		return false;
	}


	/**
	 * 功能:用户中心
	 * 
	 */
	public static void startUserCenter() {
		// Opens ZLUserCenterWebActivity with the current account's "token" and "userid" extras. It
		// requires a valid context, a logged-in user and a current account; otherwise it toasts or
		// logs and returns.
		ZLLog.getInstance().d(TAG + " startUserCenter " + "");
		if (!checkCurContext()) {
			return;
		}

		if (!isLogined()) {
			showShortToast(getResourceString("error_need_login_first"));
			return;
		}
		if (getAccountInfo() == null) {
			ZLLog.getInstance().w(LogStep.STEPCODE_USERCENTER_ACCOUNT_INFO_NULL, "");
			ZLLog.getInstance().d("Account Info is null");
			return;
		}
		AccountKey curAccountKey = getAccountInfo().getCurAccount();
		if (curAccountKey == null) {
			ZLLog.getInstance().w(LogStep.STEPCODE_USERCENTER_CURRENT_ACCOUNT_NULL, "");
			ZLLog.getInstance().d("current account key is null");
			return;
		}
		final String token = getAccountInfo().getToken(curAccountKey);
		final String userid = curAccountKey.getUserId();

		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(mContext, ZLUserCenterWebActivity.class);
				intent.putExtra("token", token);
				intent.putExtra("userid", userid);
				mContext.startActivity(intent);
			}
		});

	}

	public static void startUserCenterWithAPI(final String urlFunAddStr){
		ZLLog.getInstance().d(TAG + " startUserCenterWithAPI "+urlFunAddStr);
		// Checked before checkCurContext, so an empty value returns without that method's side
		// effects. After that it works like startUserCenter, with an extra "urlfunadd" value.
		if(urlFunAddStr==null||urlFunAddStr.isEmpty()){
			ZLLog.getInstance().d("start usercenter urlFunAdd is error!");
			return;
		}
		if (!checkCurContext()) {
			return;
		}

		if (!isLogined()) {
			showShortToast(getResourceString("error_need_login_first"));
			return;
		}
		if (getAccountInfo() == null) {
			ZLLog.getInstance().d("Account Info is null");
			return;
		}
		AccountKey curAccountKey = getAccountInfo().getCurAccount();
		if (curAccountKey == null) {
			ZLLog.getInstance().d("current account key is null");
			return;
		}
		final String token = getAccountInfo().getToken(curAccountKey);
		final String userid = curAccountKey.getUserId();
		
		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(mContext, ZLUserCenterWebActivity.class);
				intent.putExtra("token", token);
				intent.putExtra("userid", userid);
				intent.putExtra("urlfunadd", urlFunAddStr);
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * 功能: 第三方支付出错或取消时，撤销当前支付方式下未完成的订单
	 */
	public static void thirdPayErrorOrCancel(final String pay_type, final String cancel_type) {
		// Cancels the bill stored in _curPayInfo, but only when its pay_type equals the one given
		// and a bill_id is present. A stored type A with B passed in makes no request. pay_type
		// itself must not be null, since equals is called on it.
		ZLLog.getInstance().d(TAG + " thirdPayErrorOrCancel " + "");
		if (get_curPayInfo() == null) {
			return;
		}
		if (get_curPayInfo().get("pay_type") == null || "".equals(get_curPayInfo().get("pay_type")) || (!pay_type.equals(get_curPayInfo().get("pay_type")))) {
			return;
		}
		if (get_curPayInfo().get("bill_id") == null || "".equals(get_curPayInfo().get("bill_id"))) {
			return;
		}
		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				// _curPayInfo is read again inside the signature callback, so a table replaced in
				// the meantime is the one sent.
				final Hashtable<String, String> paramTable = StringUtil.ofTable(
						"appid", HttpConstant.getZlAppId(),
						"username", get_curPayInfo().get("username"),
						"sig", getLocalSignature(),
						"token", getAccessToken(),
						"product_id", get_curPayInfo().get("product_id"),
						"amount", get_curPayInfo().get("amount"),
						"currency", get_curPayInfo().get("currency"),
						"pay_type", pay_type,
						"bill_id", get_curPayInfo().get("bill_id"),
						"device_uuid", getDeviceId(),
						"device_type", DeviceUtil.getDeviceType(mContext),
						"device_os", DeviceUtil.getAndroidSysVersion(),
						"ext_info", get_curPayInfo().get("ext_info"),
						"cancel_type", cancel_type);
				final CancelBillResponse httpResponse = new CancelBillResponse(mContext);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/cancel_billid_with_openid", paramTable, httpResponse);
					}
				});
			}
		});
	}


	/**
	 * Created once, from the context current at the first logging call, and reused afterwards even
	 * when mContext changes.
	 */
	private static AppEventsLogger faceBookLogger=null;

	/**
	 * 打点
	 *
	 *
	 * logName 日志类型
	 * map 参数 可空
	 */
	public static void addLoggerWihtFaceBook(String LogType,Map<String,String> map){
		// Logs nothing when the context is invalid, the Facebook SDK is not initialized, or the
		// event name is empty.
		ZLLog.getInstance().d(TAG + " addLoggerWihtFaceBook "+ "");
		if(!checkCurContext()){
			ZLLog.getInstance().d("addLoggerWihtFaceBook:curcontext not exist");
			return;
		}
		if(!FacebookSdk.isInitialized()){
			ZLLog.getInstance().d("addLoggerWihtFaceBook:facebook did not init");
			return;
		}
		if (LogType == null || LogType.isEmpty()) {
			ZLLog.getInstance().d("addLoggerWihtFaceBook:LogType is empty");
			return;
		}
		if (faceBookLogger == null) {
			faceBookLogger = AppEventsLogger.newLogger(mContext);
		}
		// Every map entry becomes a string parameter; a null or empty map logs the bare event.
		Bundle bundle = null;
		if (map!=null&&!map.isEmpty()) {
			bundle = new Bundle();
			for (String key : map.keySet()) {
				bundle.putString(key,map.get(key));
			}
		}
		if (bundle != null) {
			faceBookLogger.logEvent(LogType,bundle);
		} else {
			faceBookLogger.logEvent(LogType);
		}
	}

	/**
	 * 打点
	 * MoneyBalance, 钱额
	 * currency 货币类型
	 * map 其他参数 可空
	 */
	public static void addLoggerWihtFaceBookPurchese(float MoneyBalance,String currency, Map<String,String> map){
		ZLLog.getInstance().d(TAG + " addLoggerWihtFaceBookPurchese " + "");
		if(!checkCurContext()){
			ZLLog.getInstance().d("addLoggerWihtFaceBookPurchese:curcontext not exist");
			return;
		}
		if(!FacebookSdk.isInitialized()){
			ZLLog.getInstance().d("addLoggerWihtFaceBookPurchese:facebook did not init");
			return;
		}
		// Rejects negative amounts and a missing currency code. A code that is not ISO 4217 makes
		// Currency.getInstance throw IllegalArgumentException to the caller.
		if(MoneyBalance<0||currency==null||currency.isEmpty()){
			ZLLog.getInstance().d("addLoggerWihtFaceBookPurchese:params is empty");
			return;
		}
		if(faceBookLogger==null) {
			faceBookLogger = AppEventsLogger.newLogger(mContext);
		}
		Bundle bundle = null;
		if(map!=null&&!map.isEmpty()){
			bundle = new Bundle();
			for(String key:map.keySet()){
				bundle.putString(key,map.get(key));
			}
		}
		if (bundle != null) {
			// new BigDecimal receives the float widened to double, so 9.99f is logged as about
			// 9.9899997711.
			faceBookLogger.logPurchase(new BigDecimal(MoneyBalance),Currency.getInstance(currency), bundle);
		} else {
			faceBookLogger.logPurchase(new BigDecimal(MoneyBalance),Currency.getInstance(currency));
		}
	}

	/**
	 * 打点
	 *
	 * @param logName     日志类型
	 * @param map         参数 可空
	 * @param valueToSum
	 */
	public static void addLoggerWihtFaceBookToalNum(String logName, Map<String,String> map,double valueToSum){
		// Same guards and parameter mapping as addLoggerWihtFaceBook, with valueToSum logged as
		// the event's value.
		ZLLog.getInstance().d(TAG + " addLoggerWihtFaceBookToalNum " + "");
		if(!checkCurContext()){
			ZLLog.getInstance().d("addLoggerWihtFaceBook:curcontext not exist");
			return;
		}
		if(!FacebookSdk.isInitialized()){
			ZLLog.getInstance().d("addLoggerWihtFaceBook:facebook did not init");
			return;
		}
		if (logName == null || logName.isEmpty()) {
			ZLLog.getInstance().d("addLoggerWihtFaceBook:LogType is empty");
			return;
		}
		if (faceBookLogger == null) {
			faceBookLogger = AppEventsLogger.newLogger(mContext);
		}
		Bundle bundle = null;
		if(map!=null&&!map.isEmpty()){
			bundle = new Bundle();
			for(String key:map.keySet()){
				bundle.putString(key,map.get(key));
			}
		}
		if (bundle != null) {
			faceBookLogger.logEvent(logName, valueToSum, bundle);
		} else {
			faceBookLogger.logEvent(logName, valueToSum);
		}
	}

	/**
	 * 功能:显示登录成功弹出框
	 * 
	 * @param username
	 * @param loginSuccessAccount
	 */
	protected static void showLoginDailog(final int showType, final String username, final AccountKey loginSuccessAccount) {
		// Shows a banner at the top with the username and the login-type icon. When the timer from
		// startTimer(0.5f, 0.5f) stops, it closes the banner, clears the SDK screens and sends
		// LOGIN_SUCCESS. On this path LOGIN_SUCCESS comes only from onStopTimer, after the account
		// map is read again.
		ZLLog.getInstance().d(TAG + " showLoginDailog");
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!checkCurContext()) {
						return;
					}
					// A banner that is still showing is closed first, so only one is on screen.
					if (loginDialog != null && loginDialog.isShowing()) {
						loginDialog.dismiss();
						loginDialog = null;
					}
					loginDialog = new Dialog(mContext);
					int resid = getResourceId("sdk_activity_login_msg", "layout");
					View layout = LayoutInflater.from(mContext).inflate(resid, null);
					layout.setClickable(true);
					layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// With no account the tap does nothing. Otherwise it dismisses the
							// banner and calls TimerUtil.stopTimer.
							if (loginSuccessAccount == null) {
								return;
							}
							if (loginDialog != null && loginDialog.isShowing()) {
								loginDialog.dismiss();
							}
							TimerUtil.stopTimer();

						}
					});
					TextView txtNickname = layout.findViewById(getResourceId("text_username"));
					txtNickname.setText(username);
					ImageView im_loginway = layout.findViewById(getResourceId("img_icon"));
					im_loginway.setImageResource(getResourceId(AccountType.getShowTypeIcon(showType), "drawable"));
					TimerUtil.startTimer(0.5f, 0.5f, new ZLTimeCallbackListener() {

						@Override
						public void onStopTimer() {
							if (loginDialog != null && loginDialog.isShowing()) {
								loginDialog.dismiss();
							}
							clearActivitys();
							Map<String, String> accountMap = getAccountInfo().getAccountMap(loginSuccessAccount);
							if (mListener != null && accountMap != null) {
								//发送登录成功信息
								mListener.onResponse(ZLSDKStatusCode.LOGIN_SUCCESS, getAccountInfo().getAccountInfoStr(accountMap));
							}
						}

						@Override
						public void onPerTimeChange() {

						}

						@Override
						public void onStartTimer() {
						}
					});
					loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					loginDialog.setContentView(layout);
					loginDialog.getWindow().getAttributes().gravity = Gravity.TOP;
					// Vertical offset is the system status_bar_height plus 20 px, or 70 px plus 20
					// px when that resource is missing. A 63 px status bar puts the banner at
					// y=83.
					int statusBarHeight = 70;// 状态栏高度
					// 获取系统内部"status_bar_height"资源的ID
					int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
					if (resourceId > 0) {
						statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);// 根据资源ID获取响应的尺寸值
					}
					loginDialog.getWindow().getAttributes().y = statusBarHeight + 20;
					int resanimation = getResourceId("sdk_dialog_anim", "style");
					loginDialog.getWindow().setWindowAnimations(resanimation);
					loginDialog.getWindow().getDecorView().setPadding(0, 50, 0, 0);
					WindowManager.LayoutParams lp = loginDialog.getWindow().getAttributes();
					lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					loginDialog.getWindow().setAttributes(lp);
					loginDialog.show();
					loginDialog.setCanceledOnTouchOutside(true);
					loginDialog.setCancelable(true);
				} catch (Exception e) {
					Log.e("", "", e);
					ZLLog.getInstance().d(TAG + "login tip error = " + loginSuccessAccount.toString());
				}
			}
		});
	}

	public static void setAgreementUrl(String agreementUrl) {
		ZLLog.getInstance().d(TAG + " setAgreementUrl");
		HttpConstant.setAgreementUrl(agreementUrl);
	}

	public static Activity getCurContext() {
		return mContext;
	}

	/**
	 * Null or empty text returns false. Otherwise the text is stored in UserExtInfoConstant, which
	 * the cancel-deletion and bind requests read.
	 */
	public static boolean setUserAuanyExtInfo(String userAuanyExtInfoStr) {
		ZLLog.getInstance().d(TAG + " setUserAuanyExtInfo");
		if (userAuanyExtInfoStr == null || userAuanyExtInfoStr.isEmpty()) {
			ZLLog.getInstance().d("userAuanyExtInfoStr is error!");
			return false;
		}
		ZLLog.getInstance().i(LogStep.STEPCODE_SET_AUANY_INFO, "{extinfo="+userAuanyExtInfoStr+"}");
		UserExtInfoConstant.setUserAuanyExtInfoStr(userAuanyExtInfoStr);
		return true;
	}

	// -------游客登录接口------
	
	
	/**
	 * 游客快速登录
	 * @param contextObj
	 */
	public static void guestQuickLogin(Context contextObj) {
		// A null context reports INIT_PARAMETER_ERROR and clears the SDK screens. On Android a new
		// signature is always fetched through getSignaInfo, even when one is saved, before guest
		// login runs. Other builds only log.
		ZLLog.getInstance().d(TAG + " guestQuickLogin");
		if (contextObj == null) {
			ZLLog.getInstance().d(TAG + " guestQuickLogin context is null!");
			if( mListener != null){
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMETER_ERROR, "context error in guestQuickLogin sdk!");
			}
			clearActivitys();
			return ;
		}
		
		mContext = (Activity) contextObj;
		getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		if (HttpConstant.getIsAndroid()) {
			getSignaInfo(new ZLGetHttpInfoCallbackListener() {
				
				@Override
				public void onResponse() {
					guestQuickLoginNew();
				}
			});
		} else {
			ZLLog.getInstance().d("Google play for pc not support guestQuickLogin function");
		}
	}

	/**
	 * Server guest login needs Android and every storage permission from
	 * isAgreeAllStoragePermissions; otherwise the account switch screen opens. The request sends
	 * an empty token, device details and the signature, and GuestLoginResponse handles the reply.
	 */
	private static void guestQuickLoginNew() {
		ZLLog.getInstance().d(TAG + " guestQuickLoginNew !");
		if (HttpConstant.getIsAndroid() && isAgreeAllStoragePermissions()) {
			// Cleared before the request is sent, so it is false even if this guest login then
			// fails.
			is_first_guest_login = false;
			showDailogLoading(mContext,getResourceMsg("info_msg_signing_in"));
			String memory = DeviceUtil.getSystemMemory(mContext);
			String network_access = DeviceUtil.getNetworkAccess(mContext);
			String idfa = "";
			String infoJson = JSONUtil.toJsonString(StringUtil.ofTable("memory", memory, "network_access", network_access, "idfa", idfa));
			if (infoJson == null)
				infoJson = "";
			final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "token", "", "dev_id", getDeviceId(), "dev_type", DeviceUtil.getDeviceType(mContext),
					"dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(), "dev_carrier", DeviceUtil.getDeviceCarrier(mContext), "info", infoJson, "sig", getLocalSignature());
			final GuestLoginResponse httpResponse = new GuestLoginResponse(mContext);
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/guest_login", paramTable, httpResponse);
				}
			});
		} else {
			accountSwitch();
		}
	}
	
	 public static ZLCallbackListener getCommonLinstener(){
		 return mListener;
	 }

	/**
	 * Maps a few named game events onto Facebook App Events standard events, with defaults.
	 * ContentType defaults to "product", Currency to USD, and counts to 1. Events that need
	 * content drop out unless ContentId or Content is set. eventName must not be null, and fbMap
	 * must not be null for the named events, since both are read directly.
	 */
	public static void sendFacebookEvent(String eventName, Map<String, String> fbMap) {
		ZLLog.getInstance().d(TAG + " sendFacebookEvent !");

		// A new logger is built from the current context on every call; faceBookLogger is not used
		// here.
		AppEventsLogger logger = AppEventsLogger.newLogger(getCurContext());

		if (eventName.equals("Purchase")) {
			Bundle params = new Bundle();
			// NumItems: "3" gives 3, while empty or non-numeric text such as "three" gives 1.
			params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, convertInteger(fbMap.get("NumItems"))); // 物品数量

			String contentType = convertContentType(fbMap.get("ContentType"));
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType); // 内容类别

			String contentId = fbMap.get("ContentId");
			String content = fbMap.get("Content");
			// The Purchase event is dropped when both ContentId and Content are empty.
			if (!contentOrIdNotEmpty(contentId, content)) {
				ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - ContentId & Content is empty");
				return;
			}
			if (!TextUtils.isEmpty(contentId)) {
				params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId); // 物品Id
			}
			if (!TextUtils.isEmpty(content)) {
				params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content); // 物品Content
			}

			String currency = convertCurrency(fbMap.get("Currency"));
			params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency); // 币种

			double purchaseAmount = convertDouble(fbMap.get("PurchaseAmount"));
            // An amount that is empty, cannot be parsed or is "0" becomes 0.0, and the event is
            // not logged.
            if (purchaseAmount == 0) {
                ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - purchaseAmount is zero!");
                return;
            }
			logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount, params); // 购买总金额

		} else if (eventName.equals("Initiated Checkout")) {
			Bundle params = new Bundle();

			String contentType = convertContentType(fbMap.get("ContentType"));
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType); // 内容类别

			String contentId = fbMap.get("ContentId");
			String content = fbMap.get("Content");
			if (!contentOrIdNotEmpty(contentId, content)) {
				ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - ContentId & Content is empty");
				return;
			}
            if (!TextUtils.isEmpty(contentId)) {
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId); // 物品Id
            }
			if (!TextUtils.isEmpty(content)) {
				params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content); // 物品Content
			}
			params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, convertInteger(fbMap.get("NumItems"))); // 物品数量
			// PaymentInfoAvailable accepts only 0 or 1; anything else, for example 2, is sent as
			// 1.
			params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, convertPaymentInfoAvailable(fbMap.get("PaymentInfoAvailable"))); // 付款信息
			String currency = convertCurrency(fbMap.get("Currency"));
			params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency); // 币种
			double valueToSum = convertDouble(fbMap.get("ValueToSum"));
            if (valueToSum == 0) {
                ZLLog.getInstance().d(TAG + "sendFacebookEvent - Initiated Checkout - ValueToSum is zero!");
                return;
            }
			logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, valueToSum, params); // 总货币价值

		} else if (eventName.equals("Complete Tutorial")) {
			Bundle params = new Bundle();

			String contentId = fbMap.get("ContentId");
			String content = fbMap.get("Content");
			if (!contentOrIdNotEmpty(contentId, content)) {
				ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - ContentId & Content is empty");
				return;
			}
            if (!TextUtils.isEmpty(contentId)) {
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId); // 物品Id
            }
			if (!TextUtils.isEmpty(content)) {
				params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content); // 物品Content
			}
			// Success accepts 0 or 1; a missing or other value is sent as 0.
			params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, convertSuccess(fbMap.get("Success"))); // 是否成功
			logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);

		} else if (eventName.equals("Achieve Level")) {
			Bundle params = new Bundle();

			String level = fbMap.get("Level");
			if(TextUtils.isEmpty(level)) {
				// A missing level is sent as "0" rather than leaving the parameter out.
				level = "0";
			}
			params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level); // 级别

			logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);

		} else if (eventName.equals("Spent Credits")) {
			Bundle params = new Bundle();

			String contentType = convertContentType(fbMap.get("ContentType"));
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType); // 内容类别

			String contentId = fbMap.get("ContentId");
			String content = fbMap.get("Content");
			if (!contentOrIdNotEmpty(contentId, content)) {
				ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - ContentId & Content is empty");
				return;
			}
            if (!TextUtils.isEmpty(contentId)) {
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId); // 物品Id
            }
			if (!TextUtils.isEmpty(content)) {
				params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content); // 物品Content
			}

			double valueToSum = convertDouble(fbMap.get("ValueToSum"));
            if (valueToSum == 0) {
                ZLLog.getInstance().d(TAG + "sendFacebookEvent - Spent Credits - ValueToSum is zero!");
                return;
            }
			logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, valueToSum, params);

		} else if (eventName.equals("Complete Registration")) {
			Bundle params = new Bundle();

			String registrationMethod = fbMap.get("RegistrationMethod");
			// A missing method is sent as an empty string, so the parameter is always present.
			if (registrationMethod == null) {
				registrationMethod = "";
			}
			params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod); // 方式

			logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);

		} else if (eventName.equals("Rate")) {
			Bundle params = new Bundle();

			String contentType = convertContentType(fbMap.get("ContentType"));
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType); // 内容类别

			String contentId = fbMap.get("ContentId");
			String content = fbMap.get("Content");
			if (!contentOrIdNotEmpty(contentId, content)) {
				ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - ContentId & Content is empty");
				return;
			}
            if (!TextUtils.isEmpty(contentId)) {
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId); // 物品Id
            }
			if (!TextUtils.isEmpty(content)) {
				params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content); // 物品Content
			}

			params.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, convertInteger(fbMap.get("MaxRatingValue"))); // 最大评级值

			// Unlike the amount-based events, Rate is logged even when the value parses to 0.
			double valueToSum = convertDouble(fbMap.get("ValueToSum"));
			logger.logEvent(AppEventsConstants.EVENT_NAME_RATED, valueToSum, params); // 评级值

		} else {
			// Any other name is logged as a custom event, with every map entry as a string
			// parameter, or with none when the map is null.
			if (fbMap != null) {
				Bundle bundle = new Bundle();
				for (String key : fbMap.keySet()) {
					bundle.putString(key, fbMap.get(key));
				}
				logger.logEvent(eventName, bundle);
			} else {
				logger.logEvent(eventName);
			}
		}

	}

	/**
	 * Integer.valueOf parses only plain decimal integers, so "1.5" or " 2" fall back to 1.
	 */
	private static int convertInteger(String text) {
		if (TextUtils.isEmpty(text)) {
			return 1;
		}
		try {
			return Integer.valueOf(text);
		} catch (Exception e) {
			return 1;
		}
	}

	private static String convertContentType(String contentType) {
		if (TextUtils.isEmpty(contentType)) {
			return "product";
		}
		return contentType;
	}

	private static String convertCurrency(String currency) {
		if (TextUtils.isEmpty(currency)) {
			return "USD";
		}
		return currency;
	}

	/**
	 * Double.valueOf trims surrounding whitespace and accepts forms such as "1e2", which gives
	 * 100.0. Text it cannot parse gives 0.0, which the event code treats as no amount.
	 */
	private static double convertDouble(String text) {
		if (TextUtils.isEmpty(text)) {
			return 0.0;
		}
		try {
			return Double.valueOf(text);
		} catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * Empty, non-numeric or out-of-range values all become 1; only "0" gives 0.
	 */
	private static int convertPaymentInfoAvailable(String text) {
		if (TextUtils.isEmpty(text)) {
			return 1;
		}
		try {
			Integer value = Integer.valueOf(text);
			if (value != 1 && value != 0) {
				return 1;
			}
			return value;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * The reverse default of convertPaymentInfoAvailable: only "1" gives 1, and everything else
	 * gives 0.
	 */
	private static int convertSuccess(String text) {
		if (TextUtils.isEmpty(text)) {
			return 0;
		}
		try {
			Integer value = Integer.valueOf(text);
			if (value != 1 && value != 0) {
				return 0;
			}
			return value;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * True when at least one of id and content is non-empty.
	 */
	private static boolean contentOrIdNotEmpty(String id, String content) {
		if (TextUtils.isEmpty(id) && TextUtils.isEmpty(content)) {
			return false;
		}
		return true;
	}

	// isDebug
	public static void setFacebookLoggerDebug(boolean isDebug) {
		// The APP_EVENTS logging behaviour is added on every call, whatever isDebug is.
		FacebookSdk.setIsDebugEnabled(isDebug);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
	}

	// 自动事件打点
	public static void setFacebookAutoLogger(boolean isAuto) {
		FacebookSdk.setAutoLogAppEventsEnabled(isAuto);
	}

	public static void openGooglePlayStore(String appPackageName) {
		ZLLog.getInstance().d(TAG + " openGooglePlayStore !");
		if (!checkCurContext()) {
			return;
		}
		// An empty name falls back to the host app's own package, so the store opens the game's
		// own page.
		if (appPackageName == null || TextUtils.isEmpty(appPackageName)) {
			appPackageName = mContext.getPackageName();
			ZLLog.getInstance().d(TAG + "openGooglePlayStore appPackageName error use CurAppPackageName = " + appPackageName);
		}
		ZLLog.getInstance().i(LogStep.STEPCODE_OPEN_GOOGLE_PLAY, "{packagename={" + appPackageName+"}");
		final String usePackageName = appPackageName;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Tries the market: URI first and falls back to the web store URL when no app
					// resolves it. Checking resolveActivity before startActivity avoids
					// ActivityNotFoundException; when neither URI resolves, only a toast is shown.
					intent.setData(Uri.parse("market://details?id=" + usePackageName));
					if (intent.resolveActivity(mContext.getPackageManager()) != null) {
						mContext.startActivity(intent);
					} else {
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + usePackageName));
						if (intent.resolveActivity(mContext.getPackageManager()) != null) {
							mContext.startActivity(intent);
						} else {
							showShortToast("openGooglePlayStore Fail!");
							ZLLog.getInstance().d(TAG + "openGooglePlayStore open google play web error!");
						}
					}
				} catch (Exception e) {
					Log.e("", "", e);
					ZLLog.getInstance().d(TAG + "openGooglePlayStore catch excepion!");
				}
			}
		});
	}

	/**
	 * 检测到SD卡上的deviceId发生更改
	 *
	 * @param curDeviceId
	 * @param cacheDeviceId
	 */
	public static void changedSavedDeveiceId(String curDeviceId, String cacheDeviceId) {
		// Reports CHANGE_DEVICEID_NOTICE with a JSON message such as
		// {"curDeviceId":"A","cacheDeviceId":"B"}. Without a listener the notice is only logged.
		ZLLog.getInstance().d(TAG + " changedSavedDeveiceId !");
		if (mListener != null) {
			ZLLog.getInstance().d(TAG + "changedSdcardDeveiceId onResponse!");
			try {
				JSONObject responseParams = new JSONObject();
				// JSONObject.put with a null value removes the key, so a null id is left out of
				// the message.
				responseParams.put("curDeviceId", curDeviceId);
				responseParams.put("cacheDeviceId", cacheDeviceId);
				mListener.onResponse(ZLSDKStatusCode.CHANGE_DEVICEID_NOTICE, responseParams.toString());
			} catch (Exception e) {
				Log.e("", "", e);
				ZLLog.getInstance().d(TAG + "changedSdcardDeveiceId make params error!");
			}
		} else {
			ZLLog.getInstance().d(TAG + "changedSdcardDeveiceId FennoLorSDK.mListener error!");
		}
	}


	/**
	 * 账号信息列表更新
	 *
	 * @param accountInfo
	 */
	public static void refreshAccountInfoCallBcak(Map<String, String> accountInfo) {
		// Copies each entry into a JSON object and sends it as REFRESH_ACCOUNTINFO. A null or
		// empty map is only logged, and entries with null values are left out by JSONObject.put.
		ZLLog.getInstance().d(TAG + " refreshAccountInfoCallBcak !");
		if (accountInfo != null && accountInfo.size() > 0) {
			if (mListener != null) {
				try {
					JSONObject responseParams = new JSONObject();
					for (Map.Entry<String, String> entry : accountInfo.entrySet()) {
						responseParams.put(entry.getKey(), entry.getValue());
					}
					mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, responseParams.toString());
				} catch (Exception e) {
					Log.e("", "", e);
					ZLLog.getInstance().d(TAG + " refreshAccountInfoCallBcak error ! message = " + e.getMessage());
				}
			} else {
				ZLLog.getInstance().d(TAG + " refreshAccountInfoCallBcak mListener is null!");
			}
		} else {
			ZLLog.getInstance().d(TAG + " refreshAccountInfoCallBcak accountInfo data error!");
		}
	}

	/**
	 * 独立初始化接口
	 *
	 * @param context
	 * @param mListener
	 * @param mPayListener 独立版本SDK初始化：传入sdk启动的activity的实例，应用侧提供两个ZLCallbackListener mListener,
	 *                     ZLPayCallbackListener mPayListener
	 */
	public static void initSDKsa(final Context context, final ZLCallbackListener mListener, final ZLPayCallbackListener mPayListener) {
		// Stand-alone init makes no server call, asks for no permission and leaves mInitStatus
		// alone. A bad argument is reported to the listener from an earlier init, if any, not to
		// the one passed here. It replaces context, listeners and the account store, and sets up
		// the PLATFORM_FB module and the pay channel. It then reports INIT_SUCCESS with the cached
		// device id.
		if (context == null || mListener == null || mPayListener == null) {
			if (context != null) {
				Toast.makeText(context, getResourceString("init_sdk_error"), Toast.LENGTH_SHORT).show();
			}
			if (FennoLorSDK.mListener != null) { // 回调错误
				FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_PARAMETER_ERROR, "init sdk params error!");
			}
			return;
		}
		FennoLorSDK.mContext = (Activity) context;
		FennoLorSDK.mListener = mListener;
		FennoLorSDK.mPayListener = mPayListener;
		_mAccountInfo = new AccountSaveInfo(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
		// Takes the activity's current requested orientation, so setActivityScreenOrientation
		// applies it again on devices older than N.
		setScreenOrientation(mContext.getRequestedOrientation());
		// 线程支持初始化
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			Log.e("", "", e);
		}
		ThirdSDKUtils.initThirdSDK(mContext, ThirdSDKUtils.PLATFORM_FB);
		// The pay type is not read from assets here, so ZLPayFactory starts whatever type it
		// already holds.
		ZLPayFactory.getPay().initPay(getCurContext());

		String deviceId = getCacheDeviceId();// 独立版本采用初始化时候返回本地的deviceid
		if (deviceId == null || TextUtils.isEmpty(deviceId)) {
			deviceId = "";
		}
		if (mListener != null) {
			mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, deviceId);
		}
	}

	/**
	 * Looks up the device id asynchronously and reports results as a map with a "state" field. It
	 * is -1 for bad arguments, and 1 when the permission is refused or the request throws, in
	 * which case the cached id or "" is included. Otherwise DeviceUtil answers. A null callback
	 * gets no reply.
	 */
	public static void getDeviceId(final Activity mActivity, final ZLGetDeviceIdCallBack zlGetDeviceIdCallBack) {
		ZLLog.getInstance().d(TAG + " getDeviceId start!");
		HashMap<String, String> infoMap = new HashMap<String, String>();
		if (mActivity == null || zlGetDeviceIdCallBack == null) {
			ZLLog.getInstance().d(TAG + " getDeviceId params error!");
			if (zlGetDeviceIdCallBack != null) {
				infoMap.put("state", "-1");
				infoMap.put("msg", "getDeviceId params error!");
				zlGetDeviceIdCallBack.onGetDeviceIdCallBack(infoMap);
			}
			return;
		}
		mContext = mActivity;
		// API 33 and up targets ask for READ_MEDIA_IMAGES and older ones for
		// WRITE_EXTERNAL_STORAGE; API 34 and up targets add READ_MEDIA_VISUAL_USER_SELECTED. This
		// is the same list init builds.
		List<String> permissionList = new ArrayList<>();
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getCurContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU){
			permissionList.add("android.permission.READ_MEDIA_IMAGES");
		} else{
			permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
		}
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && getCurContext().getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
			permissionList.add("android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
		}
		// Holding any one permission from the list is enough to ask DeviceUtil directly, with no
		// request shown.
		boolean hasPer = ZLPermissionUtils.getInstance().checkLeastOnePermissions(getCurContext(),
				permissionList);
		if (hasPer) {
			ZLLog.getInstance().d(TAG + " getDeviceId has permission!");
			DeviceUtil.getInstance().getDeviceId(mActivity, zlGetDeviceIdCallBack);
		} else {
			ZLLog.getInstance().d(TAG + " getDeviceId need request permission!");
			try {
				ZLPermissionUtils.getInstance().requestLeastOnePermissions(mContext, permissionList, new ZLPermissionUtils.ZLGetPermissionCallBack() {

					@Override
					public void onSuccess() {
						ZLLog.getInstance().d(TAG + " getDeviceId request permission success!");
						DeviceUtil.getInstance().getDeviceId(mActivity, zlGetDeviceIdCallBack);
					}
					@Override
					public void onFail(String listDenyPermission) {
						ZLLog.getInstance().d(TAG + " requestPermissions onFail! permission = " + listDenyPermission);
						if (zlGetDeviceIdCallBack != null) {
							HashMap<String, String> infoMap = new HashMap<String, String>();
							infoMap.put("state", "1");
							infoMap.put("msg", "fail request sdcard permission!");
							String deviceId = getCacheDeviceId();
							if (deviceId == null) {
								deviceId = "";
							}
							infoMap.put("deviceId", deviceId);
							zlGetDeviceIdCallBack.onGetDeviceIdCallBack(infoMap);
						}
					}
				});
			} catch (Exception e) {
				Log.e("", "", e);
				ZLLog.getInstance().d(TAG + "getDeviceId requestPermissions error!");
				if (zlGetDeviceIdCallBack != null) {
					infoMap.put("state", "1");
					infoMap.put("msg", "getDeviceId requestPermissions exception!");
					String deviceId = getCacheDeviceId();
					if (deviceId == null) {
						deviceId = "";
					}
					infoMap.put("deviceId", deviceId);
					zlGetDeviceIdCallBack.onGetDeviceIdCallBack(infoMap);
				}
			}
		}
		ZLLog.getInstance().d(TAG + "getDeviceId end!");
	}

	/**
	 * The pending third-party login handler. loginThirdPlatform and autoLogin's platform path set
	 * it, and start and bind clear it. Only one can be pending, so a new login replaces the
	 * earlier handler.
	 */
	protected static ZLThirdLoginCallBack mZLThirdLoginCallBack = null;

	/**
	 * 第三方登录平台登录接口 独立接口，登录返回结果
	 *
	 * @param platformName
	 * @param zlThirdLoginCallBack
	 */
	public static void loginThirdPlatform(final String platformName, ZLThirdLoginCallBack zlThirdLoginCallBack) {
		// An invalid context or a null callback returns without invoking any callback. Every call
		// logs out of the platform first and then starts its login.
		ZLLog.getInstance().d(TAG + "loginThirdPlatform start platformName = " + platformName);
		if (!checkCurContext()) {
			ZLLog.getInstance().d(TAG + "cur Conent error! Please init First!");
			return;
		}
		if (zlThirdLoginCallBack == null) {
			ZLLog.getInstance().d(TAG + "zlThirdLoginCallBack error! Please try again!");
			return;
		}
		mZLThirdLoginCallBack = zlThirdLoginCallBack;
		ThirdSDKUtils.thirdLogOutWithPlatformName(getCurContext(), platformName);
		ThirdSDKUtils.thirdLogin(getCurContext(), platformName);
	}

	/**
	 * 独立接口，第三方平台登出
	 *
	 * @param platformName
	 */
	public static void logoutThirdPlatform(final String platformName) {
		// Only logs out of the named platform; the SDK's own account state is not touched in this
		// method.
		ZLLog.getInstance().d(TAG + "logoutThirdPlatform start platformName = " + platformName);
		if (!checkCurContext()) {
			ZLLog.getInstance().d(TAG + "cur Conent error! Please init First!");
			return;
		}
		ZLLog.getInstance().i(LogStep.STEPCODE_LOGOUT,
						"{platform=" + platformName + "}");
		ThirdSDKUtils.thirdLogOutWithPlatformName(getCurContext(), platformName);
	}

	/**
	 * 第三方渠道校验信息传递接口，用户返回TOKEN，后面用于校验
	 *
	 * @param platformName
	 * 第三方渠道名称
	 * @param code
	 * @param token
	 * @param channelCallBack
	 */
	public static void thirdLoginWithTokenExt(final String platformName, final String code, final String token, final ZLThirdLoginWithTokenExtCallBack channelCallBack) {
		// platformName and token must be non-empty and code non-null, though code may be empty.
		// Failures before the request call onFail with state -1. After the signature, the platform
		// name, code and token go with device details to /account2/media_user_login, and
		// ThirdLoginWithTokenExtResponse reports to channelCallBack.
		ZLLog.getInstance().d(TAG + "thirdLoginWithTokenExt start！");
		if (platformName == null || token == null || code == null || channelCallBack == null || TextUtils.isEmpty(platformName) || TextUtils.isEmpty(token)) {
			ZLLog.getInstance().d(TAG + " thirdLoginWithTokenExt params error!");
			if (channelCallBack != null) {
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("state", "-1");
				map.put("msg", "thirdLoginWithTokenExt params error!");
				channelCallBack.onFail(map);
			}
			return;
		}
		if (!checkCurContext()) {
			ZLLog.getInstance().d(TAG + " thirdLoginWithTokenExt cur Conent error! Please init First!");
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("state", "-1");
			map.put("msg", "cur Conent error! Please init First!");
			channelCallBack.onFail(map);
			return;
		}
		checkSignature(new ZLGetHttpInfoCallbackListener() {

			@Override
			public void onResponse() {
				String memory = DeviceUtil.getSystemMemory(mContext);
				String network_access = DeviceUtil.getNetworkAccess(mContext);
				String idfa = "";
				String infoJson = JSONUtil.toJsonString(StringUtil.ofTable("memory", memory, "network_access", network_access, "idfa", idfa));
				if (infoJson == null) {
					infoJson = "";
				}
				final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "media_plat",platformName, "media_code", code,"media_token", token, "dev_id", getDeviceId(), "dev_type", DeviceUtil.getDeviceType(mContext), "dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(), "dev_carrier", DeviceUtil.getDeviceCarrier(mContext), "info", infoJson, "sig", getLocalSignature());
				final ThirdLoginWithTokenExtResponse httpResponse = new ThirdLoginWithTokenExtResponse(mContext,channelCallBack);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/media_user_login", paramTable, httpResponse);
					}
				});
			}
		});
		ZLLog.getInstance().d(TAG + "thirdLoginWithTokenExt end！");
	}

	/**
	 * 使用已有账号token登录
	 *
	 * @param openId
	 * @param info
	 * @param channelCallBack
	 */
	public static void loginWithTokenExt(final String openId, final String info, final ZLLoginWithTokenExtCallBack channelCallBack) {
		// info is sent as the token field of login_with_token, the endpoint loginWithSaveAccount
		// uses. Here the reply goes to LoginWithTokenExtResponse and channelCallBack instead of
		// the saved-account flow. openId and info must be non-empty, or onFail gets state -1.
		ZLLog.getInstance().d(TAG + "loginWithTokenExt start！");
		if (info == null || openId == null || channelCallBack == null || TextUtils.isEmpty(info) || TextUtils.isEmpty(openId)) {
			ZLLog.getInstance().d(TAG + " loginWithTokenExt params error!");
			if (channelCallBack != null) {
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("state", "-1");
				map.put("msg", "loginWithTokenExt params error!");
				channelCallBack.onFail(map);
			}
			return;
		}
		if (!checkCurContext()) {
			ZLLog.getInstance().d(TAG + " loginWithTokenExt cur Conent error! Please init First!");
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("state", "-1");
			map.put("msg", "cur Conent error! Please init First!");
			channelCallBack.onFail(map);
			return;
		}
		checkSignature(new ZLGetHttpInfoCallbackListener() {

			@Override
			public void onResponse() {
				String memory = DeviceUtil.getSystemMemory(mContext);
				String network_access = DeviceUtil.getNetworkAccess(mContext);
				String idfa = "";
				String infoJson = JSONUtil.toJsonString(StringUtil.ofTable("memory", memory, "network_access", network_access, "idfa", idfa));
				if (infoJson == null) {
					infoJson = "";
				}
				final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "sig", getLocalSignature(), "openid", openId,"token", info, "dev_id", getDeviceId(), "dev_type", DeviceUtil.getDeviceType(mContext), "dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(), "dev_carrier", DeviceUtil.getDeviceCarrier(mContext), "info", infoJson);
				final LoginWithTokenExtResponse httpResponse = new LoginWithTokenExtResponse(mContext,channelCallBack);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_token", paramTable, httpResponse);
					}
				});
			}
		});
		ZLLog.getInstance().d(TAG + "loginWithTokenExt end！");
	}

	/**
	 * 独立接口，把其他第三方平台和渠道绑定
	 *
	 * @param openId
	 * @param info
	 * @param channelNmae
	 * @param channelCode
	 * @param channelToken
	 * @param channelCallBack
	 */
	public static void bindThirdPlatformWithTokenExt(final String openId, final String info, final String channelNmae, final String channelCode, final String channelToken, final ZLBindThirdPlatformWithTokenExtCallBack channelCallBack) {
		// Only openId, info and the callback are checked; the channel name, code and token are not
		// checked here. The request also carries the extra user info string set by
		// setUserAuanyExtInfo.
		ZLLog.getInstance().d(TAG + "bindThirdPlatformWithTokenExt start！");
		if (info == null || openId == null || channelCallBack == null || TextUtils.isEmpty(info) || TextUtils.isEmpty(openId)) {
			ZLLog.getInstance().d(TAG + " bindThirdPlatformWithTokenExt params error!");
			if (channelCallBack != null) {
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("state", "-1");
				map.put("msg", "bindThirdPlatformWithTokenExt params error!");
				channelCallBack.onFail(map);
			}
			return;
		}
		if (!checkCurContext()) {
			ZLLog.getInstance().d(TAG + " bindThirdPlatformWithTokenExt cur Conent error! Please init First!");
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("state", "-1");
			map.put("msg", "cur Conent error! Please init First!");
			channelCallBack.onFail(map);
			return;
		}
		checkSignature(new ZLGetHttpInfoCallbackListener() {

			@Override
			public void onResponse() {
				final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "openid", openId, "token", info, "media_plat", channelNmae, "media_code",channelCode, "media_token", channelToken, "dev_id", getDeviceId(), "info", UserExtInfoConstant.getUserAuanyExtInfoStr(), "sig", getLocalSignature());
				final BindThirdPlatformWithTokenExtResponse httpResponse = new BindThirdPlatformWithTokenExtResponse(mContext,channelCallBack);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_media_account", paramTable, httpResponse);
					}
				});
			}
		});
		ZLLog.getInstance().d(TAG + "bindThirdPlatformWithTokenExt end！");
	}

	/**
	 * Read by init and by the init signature callback, so it must be set through setSDKStandAlone
	 * before init for stand-alone behaviour to apply there.
	 */
	protected static boolean sdk_stand_alone = false;

	public static boolean isSdkStandAlone() {
		return sdk_stand_alone;
	}

	public static void setSDKStandAlone(boolean isStandAlone) {
		sdk_stand_alone = isStandAlone;
	}

	/**
	 * 功能:支付
	 *
	 * @param product_id
	 *            商品ID
	 * @param bill_id
	 *            计费点ID
	 * @param mPayListener
	 *            ZLPayCallbackListener
	 */
	public static void paysa(Context context, final String product_id, final String bill_id, final String order_id,
			boolean isOfferPersonalized, String oldPurchaseToken, final ZLPayCallbackListener mPayListener) {
		// Stand-alone purchase with no login, signature or ZLPayInfo checks. A null context
		// reports PAY_FAIL with orderId and billId, and a null listener only shows a toast.
		// Otherwise the listener is stored and the pay channel is called on the main thread with
		// the personalisation flag and the old purchase token.
		ZLLog.getInstance().d(TAG + "paysa start! product_id = " + product_id+" "+order_id);
		if (context == null) {
			ZLLog.getInstance().d(TAG + "paysa start context is null!");
			if (mPayListener != null) { // 回调错误
				HashMap<String, String> retMap=new HashMap<String, String>();
				retMap.put("orderId", order_id);
				retMap.put("billId", bill_id);
				mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retMap);
			}
			return;
		}
		mContext = (Activity) context;
		if (mPayListener != null) {
			FennoLorSDK.mPayListener = mPayListener;
			runOnMainThread(new Runnable() {

				@Override
				public void run() {
					ZLPayFactory.getPay().pay(mContext, product_id, bill_id, order_id, isOfferPersonalized, oldPurchaseToken);
				}
			});

			ZLLog.getInstance().d("paysa started!");
		} else {
			showShortToast(getResourceString("parameter_error"));
			ZLLog.getInstance().d(TAG + "paysa paylistener is null!");
		}
	}
	
	/**
	 * A null activity or empty orderId reports PAY_CONSUME_FAIL to the stored mPayListener, if one
	 * exists. The error log step is written only when the activity is present.
	 */
	public static void consumePurchaseStandAlone(Activity curActivity, String orderId){
		if(curActivity==null||orderId==null||TextUtils.isEmpty(orderId)){
			if(curActivity!=null){
				ZLLog.getInstance().e(LogStep.STEPCODE_CONSUME_STAND_ALONE_ORDER_ID_NULL, "");
			}
			ZLLog.getInstance().d(TAG + " consumePurchaseStandAlone parmas error!");
			if (mPayListener != null) {
				HashMap<String, String> retMap=new HashMap<String, String>();
				retMap.put("orderId", orderId);
				retMap.put("msg", "consumePurchase params error!");
				mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, retMap);
			}
			return;
		}
		ZLLog.getInstance().i(LogStep.STEPCODE_CONSUME_STAND_ALONE, "{orderId="+orderId+"}");
		ZLPayFactory.getPay().consumePurchaseStandAlone(curActivity,orderId);
	}

	/**
	 * 通过sdk后台获取访客id
	 *
	 * @param userIdParams
	 *            参数列表，需包含与当前设备一致的deviceId
	 *
	 * @param zlGetUserIdFromSDKServerCallBack
	 *            结果回调
	 */
	public static void getGuestUseridBacakgroundFromSDKServer(HashMap<String, String> userIdParams, ZLGetGuestUserIdCallBack zlGetUserIdFromSDKServerCallBack) {
		// Asks /account2/guest_login for a guest user id, using the caller's deviceId once it
		// matches this device. State -1 means bad parameters or an exception, -2 means
		// HttpConstant is not initialised, and -3 means the ids differ. An invalid context returns
		// without any callback.
		ZLLog.getInstance().d(TAG + "getGuestUseridBacakgroundFromSDKServer start");
		if (zlGetUserIdFromSDKServerCallBack == null) {
			ZLLog.getInstance().d(TAG + "getGuestUseridBacakgroundFromSDKServer zlGetUserIdFromSDKServerCallBack error!");
			return;
		}
		if (userIdParams == null || userIdParams.size() == 0) {
			ZLLog.getInstance().d(TAG + "getGuestUseridBacakgroundFromSDKServer paramsData error!");
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("state", "-1");
			map.put("msg", "getGuestUseridBacakgroundFromSDKServer params error!");
			zlGetUserIdFromSDKServerCallBack.onGetUserIdCallBack(map);
			return;
		}
		if (!checkCurContext()) {
			ZLLog.getInstance().d(TAG + " getGuestUseridBacakgroundFromSDKServer cur Conent error! Please init First!");
			return;
		}
		if (!HttpConstant.isInited()) {
			ZLLog.getInstance().d(TAG + "getGuestUseridBacakgroundFromSDKServer HttpConstant error!");
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("state", "-2");
			map.put("msg", "getUserIdFromSDKServer HttpConstant is not inited!");
			zlGetUserIdFromSDKServerCallBack.onGetUserIdCallBack(map);
			return;
		}
		try {
			// Must equal getDeviceId() exactly. A cached id that differs from DeviceUtil's current
			// one gives state -3.
			final String deviceId = userIdParams.get("deviceId");
			String curDeviceId = getDeviceId();
			if (deviceId == null || !deviceId.equals(curDeviceId)) {
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("state", "-3");
				map.put("msg", "getUserIdFromSDKServer deviceId not match curDeviceId!");
				zlGetUserIdFromSDKServerCallBack.onGetUserIdCallBack(map);
				return;
			}
			checkSignature(new ZLGetHttpInfoCallbackListener() {
				
				@Override
				public void onResponse() {
					try {
						String memory = DeviceUtil.getSystemMemory(mContext);
						String network_access = DeviceUtil.getNetworkAccess(mContext);
						String idfa = "";
						String infoJson = JSONUtil.toJsonString(StringUtil.ofTable("memory", memory, "network_access", network_access, "idfa", idfa));
						if (infoJson == null)
							infoJson = "";
						final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "token", "", "dev_id", deviceId, "dev_type", DeviceUtil.getDeviceType(mContext),
								"dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(), "dev_carrier", DeviceUtil.getDeviceCarrier(mContext), "info", infoJson, "sig", getLocalSignature());
						final GetGuestUserIdBackgroundResponse httpResponse = new GetGuestUserIdBackgroundResponse(mContext,zlGetUserIdFromSDKServerCallBack);
						mContext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/guest_login", paramTable, httpResponse);
							}
						});
					} catch (Exception e) {
						Log.e("", "", e);
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("state", "-1");
						map.put("msg", "getGuestUseridBacakgroundFromSDKServer error msg = "+e.getMessage());
						zlGetUserIdFromSDKServerCallBack.onGetUserIdCallBack(map);
					}
				}
			});
		} catch (Exception e) {
			Log.e("", "", e);
			ZLLog.getInstance().d(TAG + "getUserIdFromSDKServer Exception error! " + e.getMessage());
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("state", "-1");
			map.put("msg", "getGuestUseridBacakgroundFromSDKServer error msg = "+e.getMessage());
			zlGetUserIdFromSDKServerCallBack.onGetUserIdCallBack(map);
		}
		ZLLog.getInstance().d(TAG + "getGuestUseridBacakgroundFromSDKServer end!");
	}
}
