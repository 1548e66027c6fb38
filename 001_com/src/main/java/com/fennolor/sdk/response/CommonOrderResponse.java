/*
 * Handles the reply to an order-creation request and passes the result on to an order callback.
 * The JSON reply is parsed and the progress dialog is closed. Retcode "10237" hands the map to the
 * callback at once on the current thread. Any other value except "0" is treated as an error:
 * checkErrorType may handle it, and otherwise an error dialog is shown. On "0", the bill and order
 * ids are written into the SDK's current pay info, and the callback is then posted to the main
 * thread.
 */
package com.fennolor.sdk.response;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

public class CommonOrderResponse extends HttpResponseListener {
    private CommonOrderCallback mOrderCallback;
    protected Activity mContext;
    /**
     * Protected, so subclasses reading the reply can reach the activity and pay info.
     */
    protected ZLPayInfo mZLPayInfo;

    public CommonOrderResponse(Activity context, ZLPayInfo zlPayInfo, CommonOrderCallback orderCallback) {
        this.mContext = context;
        this.mZLPayInfo = zlPayInfo;
        this.mOrderCallback = orderCallback;
    }

    @Override
    public void onResponse(String responseData) {
        ZLLog.getInstance().d("CommonOrderResponse="+responseData);

        final Map<String, String> retMap = JSONUtil.getStringMap(responseData);
        if (retMap.size() <= 0) {
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url="+url+",requestParam="+requestParam+"}");
        }
        FennoLorSDK.closeDialog();

        String retCode = retMap.get("retcode");
        // A null retcode is not "0", so a reply without a retcode goes to the error branch.
        if ("10237".equals(retCode)) {
            this.mOrderCallback.onOrderPay(retMap);
            return;
        } else if (!"0".equals(retCode)) {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE,  "{url="+url+",requestParam="+requestParam+",responseParam="+responseData+"}");
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{retcode="+retCode+"}");
            if(FennoLorSDK.checkErrorType(retCode,null)){
                return;
            }

            String error = "";
            if(retMap.containsKey("errormsg")){
                error = retMap.get("errormsg");
            }
            FennoLorSDK.showDialogError(mContext, ErrorConstant.GetErrorDesc(retCode,error), "", null);
            
            return;
        }

        try {
            // Both ids go through StringUtil.formatString before they are stored or logged.
            String billId = StringUtil.formatString(retMap.get("bill_id"));
            String orderId = StringUtil.formatString(retMap.get("order_id"));
            // The ids are recorded only when a current pay info exists; the callback still runs
            // either way.
            if(FennoLorSDK.get_curPayInfo()!=null)
            {
                FennoLorSDK.get_curPayInfo().put("bill_id",billId);
                FennoLorSDK.get_curPayInfo().put("order_id",orderId);
            }

            ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER_RESPONSE_SUCCESS, "");

            // This path calls the callback on the main thread, unlike the "10237" path, which
            // calls it directly.
            FennoLorSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY, retMap.toString());
                    mOrderCallback.onOrderPay(retMap);
                }
            });

        } catch (Exception e) {
            // Failures while extracting or storing the ids show a parameter_error dialog, and in
            // that case the callback is not called.
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_EXCEPTION, e);
            Log.e("", "", e);
            FennoLorSDK.showDialogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
        }
    }

    @Override
    public void onError(String errorCode) {
        // Closes the progress dialog first so it does not stay on screen behind the error dialog.
        FennoLorSDK.closeDialog();
        FennoLorSDK.showDialogError(mContext,FennoLorSDK.getResourceString(errorCode),"",null);
    }

    public interface CommonOrderCallback {
        void onOrderPay(Map<String, String> orderMap);
    }
}
