/*
 * Handles the server's reply to a pay-order check. The JSON body is parsed into a string map, the
 * SDK's progress dialog is closed, and the retcode and bill_id are passed to the current pay
 * implementation for checking. If the check accepts them, the whole map goes to the callback. If
 * not, the reply is logged, and FennoLorSDK.checkErrorType may take over the error before a generic
 * error dialog is shown. Transport failures show an error dialog built from the error code's
 * resource string.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.content.Context;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

public class CheckPayOrderResponse extends HttpResponseListener {

    private static final String TAG = "CheckPayOrderResponse";
    /**
     * Cast to Activity before showing error dialogs, so callers must pass an Activity.
     */
    private Context mContext;
    private CheckPayOrderCallback mCallback;

    public CheckPayOrderResponse(Context context, CheckPayOrderCallback callback) {
        mCallback = callback;
        mContext = context;
    }
    /**
     * Replaces the callback given to the constructor, and affects only replies that arrive after
     * the call.
     */
    public void setCallback(CheckPayOrderCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onResponse(String responseData) {

        ZLLog.getInstance().d("CheckGoogleReceiptResponse=" + responseData);

        Map<String, String> retMap = JSONUtil.getStringMap(responseData);
        // An empty map only triggers a warning log. Processing continues, and the missing retcode
        // then sends the reply down the final else branch.
        if (retMap.size() <= 0){
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url="+url+",requestParam="+requestParam+"}");
        }
        // Closed before any branching, so every reply path dismisses the dialog.
        FennoLorSDK.closeDialog();

        String retCode = retMap.get("retcode");
        // A missing or empty retcode skips the pay check entirely. On that path the reply is only
        // logged, and the callback is never called.
        if(retCode != null && !"".equals(retCode)){
            String billId = retMap.get("bill_id");

            boolean checkRet = ZLPayFactory.getPay().checkPayAndRetryErrorCode(retCode,billId);
            if(checkRet){
                ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_SUCCESS, "");
                mCallback.onResult(retMap);
            }
            else{
                ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url="+url+",requestParam="+requestParam+",responseParam="+responseData+"}");
                ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_RESPONSE_CODE_ERROR, "{retcode="+retCode+"}");

                // When checkErrorType returns true, the generic error dialog is not shown.
                if(FennoLorSDK.checkErrorType(retCode,null)){
                    return;
                }

                // Defaults to an empty message when the server sends no errormsg, so GetErrorDesc
                // always gets a non-null string.
                String error = "";
                if(retMap.containsKey("errormsg")){
                    error = retMap.get("errormsg");
                }
                FennoLorSDK.showDialogError((Activity) mContext, ErrorConstant.GetErrorDesc(retCode,error), "", null);
                ZLLog.getInstance().d(TAG +" error: " +retCode);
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
        FennoLorSDK.showDialogError((Activity) mContext, FennoLorSDK.getResourceString(errorCode), "", null);
    }


    public interface CheckPayOrderCallback {
        void onResult(Map<String, String> stringMap);
    }
}
