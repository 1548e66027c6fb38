/*
 * Turns the server reply to an order creation request into an order callback. The JSON body is
 * parsed into a string map and the progress dialog is closed. A retcode of "0" yields bill_id,
 * order_id and product_id. FennoLorSDK's current pay info may exist with pay_type "xiaomi". In
 * that case the bill and order ids are stored into it, which makes them visible to later SDK steps
 * that read the shared map. The ids are then logged and passed to the callback on the main thread.
 * Other codes are logged, offered to checkErrorType, and otherwise shown in an error dialog.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

public class MiPayOrderResponse extends HttpResponseListener {
    private MiPayOrderCallback mCallback;
    protected Activity mContext;
    /**
     * Stored at construction but not read by onResponse, which uses FennoLorSDK's shared pay info
     * instead.
     */
    protected ZLPayInfo mZLPayInfo;

    public interface MiPayOrderCallback {
        public void onOrderPay(String productId, String billId, String orderId);
    }

    public MiPayOrderResponse(Activity context, ZLPayInfo payInfo, MiPayOrderCallback callback) {
        this.mContext = context;
        this.mZLPayInfo = payInfo;
        this.mCallback = callback;
    }

    @Override
    public void onResponse(String info) {
        LogUtil.LogD("MiPayOrderResponse="+info);
        Map<String, String> mapData = JSONUtil.getStringMap(info);
        FennoLorSDK.closeDailog();

        String ret = mapData.get("retcode");
        // A missing retcode fails this test too, because only "0" matches. The error step is
        // recorded before checkErrorType, so it is written even for codes handled there.
        if (!"0".equals(ret)) {
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR,"{retcode="+ret+"}");
            if (FennoLorSDK.checkErrorType(ret, null)) {
                return;
            }
            String errormsg = "";
            if (mapData.containsKey("errormsg")) {
                errormsg = mapData.get("errormsg");
            }

            FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(ret, errormsg), "", null);
            return;
        }
        try {
            // The ids are read before the shared map is touched. If formatString throws, the
            // current pay info keeps its old values and the parameter_error dialog is shown.
            final String billId = StringUtil.formatString(mapData.get("bill_id"));
            final String orderId = StringUtil.formatString(mapData.get("order_id"));
            final String productId = StringUtil.formatString(mapData.get("product_id"));

            //保存订单信息
            if(FennoLorSDK.get_curPayInfo() != null && "xiaomi".equals(FennoLorSDK.get_curPayInfo().get("pay_type"))) {
                FennoLorSDK.get_curPayInfo().put("bill_id", billId);
                FennoLorSDK.get_curPayInfo().put("order_id", orderId);
            }
            ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER_RESPONSE_SUCCESS,"");

            FennoLorSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The record is built inside the runnable, so the log entry and the callback
                    // happen together on the main thread, after the shared map was updated.
                    String recordInfo = "{product_id="+productId+",bill_id="+billId+",order_id="+orderId+"}";
                    ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY,recordInfo);
                    mCallback.onOrderPay(productId, billId, orderId);
                }
            });
        } catch (Exception ex) {
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_EXCEPTION,ex);
            Log.e("","",ex);
            FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"),"",null);
        }
    }

    @Override
    public void onError(String error) {
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error),"",null);
    }
}
