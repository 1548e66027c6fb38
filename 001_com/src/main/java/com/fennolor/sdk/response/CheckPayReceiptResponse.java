/*
 * Handles the server's reply to a payment receipt check and reduces it to a success or failure
 * sent to a ZLCompleteCallback. The reply is parsed into a string map and the progress dialog is
 * closed. The retcode is then judged by the current pay implementation's checkPayErrorCode. A
 * failure is reported before checkErrorType or the error dialog runs, so the callback hears about
 * it even when checkErrorType handles the error. A reply with no retcode is only logged and
 * reports nothing, whereas a transport error reports false and shows a dialog.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.content.Context;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

public class CheckPayReceiptResponse extends HttpResponseListener {

    private static final String TAG = "CheckPayReceiptResponse";
    /**
     * Cast to Activity for the error dialogs, so this must be an Activity.
     */
    private Context mContext;
    private ZLCompleteCallback mBillingPayCallback;

    public CheckPayReceiptResponse(Context context, ZLCompleteCallback callback) {
        mBillingPayCallback = callback;
        mContext = context;
    }

    @Override
    public void onResponse(String responseData) {

        ZLLog.getInstance().d("CheckGoogleReceiptResponse=" + responseData);

        Map<String, String> retMap = JSONUtil.getStringMap(responseData);
        // An empty parse result is only logged. The null retcode that follows leads to the
        // logging-only branch, which does not report completion.
        if (retMap.size() <= 0){
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url="+url+",requestParam="+requestParam+"}");
        }
        // Placed before the retcode checks so that every reply path closes the dialog.
        FennoLorSDK.closeDialog();

        String retCode = retMap.get("retcode");
        if(retCode != null && !"".equals(retCode)){
            boolean checkRet = ZLPayFactory.getPay().checkPayErrorCode(retCode);
            if(checkRet){
                ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_SUCCESS, "");
                onRequestEnd(true);
            }
            else{
                ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url="+url+",requestParam="+requestParam+",responseParam="+responseData+"}");
                ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_RESPONSE_CODE_ERROR, "{retcode="+retCode+"}");
                // Reported before checkErrorType so the caller learns of the failure even if the
                // method returns early.
                onRequestEnd(false);
                if(FennoLorSDK.checkErrorType(retCode,null)){
                    return;
                }

                String error = "";
                if(retMap.containsKey("errormsg")){
                    error = retMap.get("errormsg");
                }
                FennoLorSDK.showDialogError((Activity) mContext, ErrorConstant.GetErrorDesc(retCode,error), "", null);
                ZLLog.getInstance().d("CheckGoogleReceiptResponse error: " + retCode);
            }
        }else{
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url="+url+",requestParam="+requestParam+",responseParam="+responseData+"}");
            ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_RESPONSE_CODE_ERROR, "{retcode=}");
        }
    }

    @Override
    public void onError(String errorCode) {
        ZLLog.getInstance().d(TAG+"onError errorCode:"+ errorCode);
        FennoLorSDK.closeDialog();
        onRequestEnd(false);
        FennoLorSDK.showDialogError((Activity) mContext, FennoLorSDK.getResourceString(errorCode), "", null);
    }

    /**
     * Does nothing if no completion callback was supplied.
     */
    private void onRequestEnd(boolean success) {
        if (mBillingPayCallback != null) {
            mBillingPayCallback.onComplete(success);
        }
    }
}
