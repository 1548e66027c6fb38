package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

/**
 * Handles any login reply that carries an account: on retcode "0" the account is saved as the
 * current one, the SDK is logged in and the login banner is shown, which sends LOGIN_SUCCESS.
 * Otherwise checkErrorType handles the codes it knows (an invalid token removes the account and
 * reopens the account screen) and any other failure shows an error dialog and sends LOGIN_FAIL.
 * The account key is the saved account logged in with, or null.
 */
public class LoginWithTokenResponse extends HttpResponseListener {
    protected Activity mContext;
    private AccountKey mAccountKey;

    public LoginWithTokenResponse(Activity context, AccountKey accountKey) {
        this.mContext = context;
        this.mAccountKey = accountKey;
    }

    @Override
    public void onResponse(String info) {
        ZLLog.getInstance().d("LoginWithTokenResponse=" + info);
        final Map<String, String> mapData = JSONUtil.getStringMap(info);
        FennoLorSDK.closeDailog();
        final String ret = mapData.get("retcode");
        if (!"0".equals(ret)) {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + info + "}");
            ZLCallbackListener loginFailListener = new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode code, String msg) {
                    loginFail(ret);
                }
            };
            if (FennoLorSDK.checkErrorType(mContext, ret, mapData, mAccountKey, loginFailListener) || FennoLorSDK.checkErrorType(ret, mAccountKey)) {
                return;
            }
            FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(ret, mapData.get("errormsg")), "", null);
            loginFail(ret);
            return;
        }
        try {
            mapData.remove("retcode");
            mapData.remove("errormsg");
            AccountKey accountKey = FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.parseInt(mapData.get("usertype")), mapData);
            // A saved account that the server now reports under another type is replaced.
            if (mAccountKey != null && !mAccountKey.equals(accountKey)) {
                FennoLorSDK.getAccountInfo().removeAccountType(mAccountKey);
            }
            FennoLorSDK.getAccountInfo().setIsLogined(true);
            FennoLorSDK.showLoginDailog(Integer.parseInt(mapData.get("showtype")), mapData.get("showname"), accountKey);
        } catch (Exception ex) {
            ZLLog.getInstance().e(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, ex);
            Log.e("", "", ex);
            FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
            loginFail(ret);
        }
    }

    @Override
    public void onError(String error) {
        FennoLorSDK.closeDailog();
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", null);
        loginFail(error);
    }

    private static void loginFail(String msg) {
        if (FennoLorSDK.mListener != null) {
            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL, msg);
        }
    }
}
