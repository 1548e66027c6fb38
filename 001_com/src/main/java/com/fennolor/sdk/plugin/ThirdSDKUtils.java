package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKInitCallBack;
import com.fennolor.sharesdk.ZLThirdSDKLoginCallback;
import com.fennolor.sharesdk.ZLThirdSDKLogoutCallback;
import com.fennolor.sharesdk.ZLThirdSDKShareCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's side of the third-party platforms (ZLThirdParty), by platform name. A third-party
 * login ends on the SDK server: with is_bind_account_flag set (a bind from the user centre or the
 * bind screen) the platform's account is bound to saveBindAccountOpenid/Token; otherwise it logs
 * in with the platform's token, answers mZLThirdLoginCallBack when one is waiting (stand-alone
 * login, auto login) or else shows the login banner (account screen). Shares answer mShareListener.
 */
public class ThirdSDKUtils {
	private static final String TAG = "ThirdSDKUtils";

	public static final String PLATFORM_FB = "facebook";
	public static final String PLATFORM_GP = "google";
	public static final String PLATFORM_GPG = "googlegame";
	public static final String PLATFORM_VK = "vk";
	public static final String PLATFORM_LINE = "line";
	public static final String PLATFORM_TWITTER = "twitter";

	// Whether the next third-party login shows its failure in a dialog
	private static boolean isShowErrorDialog = false;

	public static void setIsShowErrorDialog(boolean isShow) {
		isShowErrorDialog = isShow;
	}

	private static int getPlatformId(String platform) {
		switch (platform) {
			case PLATFORM_FB:
				return AccountType.FACEBOOK;
			case PLATFORM_GP:
				return AccountType.GOOGLE;
			case PLATFORM_GPG:
				return AccountType.GOOGLE_GAME;
			case PLATFORM_VK:
				return AccountType.VK;
			case PLATFORM_LINE:
				return AccountType.LINE;
			case PLATFORM_TWITTER:
				return AccountType.TWITTER;
			default:
				return 0;
		}
	}

	public static void initThirdSDK(Activity activity, final String platform) {
		ZLLog.getInstance().i(LogStep.STEPCODE_INIT_THIRD, "{platform=" + platform + "}");
		ZLThirdParty.getInstance().init(activity, getPlatformId(platform), new ZLThirdSDKInitCallBack() {
			@Override
			public void onSuccess(String msg) {
				ZLLog.getInstance().i(LogStep.STEPCODE_INIT_THIRD_SUCCESS, "{platform=" + platform + ",msg=" + msg + "}");
			}
		});
	}

	/**
	 * The bind flag, the waiting callback and the error dialog switch are taken when the login
	 * starts, and the two flags are cleared for the next one.
	 */
	public static void thirdLogin(final Activity activity, final String platform) {
		ZLLog.getInstance().i(LogStep.STEPCODE_LOGIN_THIRD, "{platform=" + platform + "}");
		final boolean isBind = FennoLorSDK.is_bind_account_flag;
		final ZLThirdLoginCallBack loginCallBack = FennoLorSDK.mZLThirdLoginCallBack;
		final boolean showErrorDialog = isShowErrorDialog;
		FennoLorSDK.is_bind_account_flag = false;
		isShowErrorDialog = false;
		ZLThirdParty.getInstance().login(activity, getPlatformId(platform), new ZLThirdSDKLoginCallback() {
			@Override
			public void onSuccess(String token, String uid, String nickname, String email) {
				ZLLog.getInstance().i(LogStep.STEPCODE_LOGIN_THIRD_SUCCESS, "{platform=" + platform + ",uid=" + uid + "}");
				if (isBind) {
					bindMediaAccount(activity, platform, uid, token);
				} else {
					mediaLogin(activity, platform, uid, token, loginCallBack);
				}
			}

			@Override
			public void onFailed(String msg) {
				ZLLog.getInstance().w(LogStep.STEPCODE_LOGIN_THIRD_FAIL, "{platform=" + platform + ",msg=" + msg + "}");
				if (showErrorDialog) {
					FennoLorSDK.showDialogError(activity, msg, "", null);
				}
				if (loginCallBack != null) {
					loginCallBack.onFail("-1", msg);
				}
			}
		});
	}

	/**
	 * Logs in on the server with the platform's token. The account becomes the current one, then
	 * goes to the waiting callback, or without one to the login banner (LOGIN_SUCCESS).
	 */
	private static void mediaLogin(final Activity activity, String platform, String uid, String token, final ZLThirdLoginCallBack loginCallBack) {
		FennoLorSDK.thirdLoginWithTokenExt(platform, uid, token, new ZLThirdLoginWithTokenExtCallBack() {
			@Override
			public void onSuccess(HashMap<String, String> account) {
				AccountKey accountKey = saveAccount(account);
				FennoLorSDK.getAccountInfo().setIsLogined(true);
				if (loginCallBack != null) {
					loginCallBack.onSuccess(account);
				} else {
					FennoLorSDK.showLoginDailog(Integer.parseInt(account.get("showtype")), account.get("showname"), accountKey);
				}
			}

			@Override
			public void onFail(HashMap<String, String> result) {
				if (loginCallBack != null) {
					loginCallBack.onFail(result.get("retcode"), result.get("msg"));
				} else if (!FennoLorSDK.checkErrorType(result.get("retcode"), null)) {
					FennoLorSDK.showDialogError(activity, result.get("msg"), "", null);
				}
			}
		});
	}

	/**
	 * Binds the platform's account to the account being bound. The bound account replaces the
	 * current one, goes to the game as REFRESH_ACCOUNTINFO and, from the user centre, into its page.
	 */
	private static void bindMediaAccount(final Activity activity, String platform, String uid, String token) {
		FennoLorSDK.bindThirdPlatformWithTokenExt(FennoLorSDK.saveBindAccountOpenid, FennoLorSDK.saveBindAccountToken, platform, uid, token, new ZLBindThirdPlatformWithTokenExtCallBack() {
			@Override
			public void onSuccess(HashMap<String, String> account) {
				AccountSaveInfo accountInfo = FennoLorSDK.getAccountInfo();
				accountInfo.removeAccountType(accountInfo.getCurAccount());
				saveAccount(account);
				FennoLorSDK.refreshAccountInfoCallBcak(account);
				if (activity instanceof ZLUserCenterWebActivity) {
					try {
						ZLUserCenterWebActivity.reloadWebPage(new JSONObject(account).toString());
					} catch (Exception e) {
						Log.e(TAG, "", e);
					}
				}
			}

			@Override
			public void onFail(HashMap<String, String> result) {
				if (!FennoLorSDK.checkErrorType(result.get("retcode"), null)) {
					FennoLorSDK.showDialogError(activity, result.get("msg"), "", null);
				}
			}
		});
	}

	/**
	 * Saves a server reply's account (without its state and msg) as the current account.
	 */
	private static AccountKey saveAccount(HashMap<String, String> account) {
		account.remove("state");
		account.remove("msg");
		return FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.parseInt(account.get("usertype")), account);
	}

	public static void thirdLogOutWithPlatformName(Activity activity, final String platform) {
		ZLThirdParty.getInstance().logout(activity, getPlatformId(platform), new ZLThirdSDKLogoutCallback() {
			@Override
			public void onSuccess(String msg) {
				ZLLog.getInstance().d(TAG + " logout " + platform + ": " + msg);
			}
		});
	}

	public static void shareGameWithType(Activity activity, Map<String, String> shareParams, final String platform, int shareType) {
		ZLThirdParty.getInstance().share(activity, getPlatformId(platform), shareParams, shareType, new ZLThirdSDKShareCallback() {
			@Override
			public void onShareResult(int stateCode, String message) {
				ZLLog.getInstance().d(TAG + " share " + platform + " stateCode " + stateCode + " message " + message);
				if (FennoLorSDK.mShareListener != null) {
					FennoLorSDK.mShareListener.onResponse(stateCode, platform, message);
				}
			}
		});
	}
}
