/*
 * Checks the server's reply to a payment receipt check, closes the SDK progress dialog, and
 * reports the result through the completion callback. The JSON body becomes a string map, and a
 * non-empty retcode is judged by the pay implementation that ZLPayFactory returns. Success logs a
 * step and completes with true. Any other code completes with false and, unless
 * FennoLorSDK.checkErrorType handles it, shows an error dialog. Every error dialog casts the
 * constructor's context to Activity, so that context must be an Activity or the cast throws.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

public class CheckPayReceiptResponse extends HttpResponseListener {
    private static final String TAG = "CheckPayReceiptResponse";
    private ZLCompleteCallback mBillingPayCallback;
    private Context mContext;

    public CheckPayReceiptResponse(Context pContext, ZLCompleteCallback zlCompleteCallback) {
        this.mBillingPayCallback = zlCompleteCallback;
        this.mContext = pContext;
    }

    public void onResponse(String response) {
        LogUtil.LogE(TAG + "onResponse info:" + response);
        LogUtil.LogD("CheckGoogleReceiptResponse=" + response);
        Map<String, String> mapData = JSONUtil.getStringMap(response);
        FennoLorSDK.closeDailog();
        String ret = mapData.get("retcode");
        // A missing or empty retcode only logs an error step: the callback is not called at all,
        // so the caller gets neither true nor false.
        if (ret != null && !"".equals(ret)) {
            if (ZLPayFactory.getPay().checkPayErrorCode(ret)) {
                ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_SUCCESS, "");
                onRequestEnd(true);
            } else {
                ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_RESPONSE_CODE_ERROR, "{retcode=" + ret + "}");
                onRequestEnd(false);
                // When checkErrorType returns true, no dialog is shown here. The callback has
                // already received false before this check in both cases.
                if (!FennoLorSDK.checkErrorType(ret, null)) {
                    String errormsg = "";
                    if (mapData.containsKey("errormsg")) {
                        errormsg = mapData.get("errormsg");
                    }

                    FennoLorSDK.showDailogError((Activity) this.mContext, ErrorConstant.GetErrorDesc(ret, errormsg), "", null);
                    LogUtil.LogE("CheckGoogleReceiptResponse error: " + ret);
                }
            }
        } else {
            ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_RESPONSE_CODE_ERROR, "{retcode=}");
        }

    }

    public void onError(String errorCode) {
        LogUtil.LogE(TAG + "onError errorCode:" + errorCode);
        this.onRequestEnd(false);
        FennoLorSDK.showDailogError((Activity) this.mContext, FennoLorSDK.getResourceString(errorCode), "", null);
    }

    private void onRequestEnd(boolean isPaySuccess) {
        if (this.mBillingPayCallback != null) {
            this.mBillingPayCallback.onComplete(isPaySuccess);
        }
    }
}
