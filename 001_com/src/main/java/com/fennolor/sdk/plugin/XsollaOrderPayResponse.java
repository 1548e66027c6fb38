/*
 * Processes the server reply to an order creation request. It parses the JSON into a string map,
 * closes the progress dialog, and on retcode "0" reads bill_id, order_id and product_id.
 * FennoLorSDK's current pay info may be present with pay_type "xsolla". In that case the bill and
 * order ids are written into that shared map for later SDK steps. The ids are then logged and sent
 * to the callback on the main thread. A failing code is logged, passed to
 * FennoLorSDK.checkErrorType, and shown as an error dialog only when that check returns false.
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

public class XsollaOrderPayResponse extends HttpResponseListener {
    private XsollaOrderPayCallback mCallback;
    protected Activity mContext;
    /**
     * Kept from the constructor; the response path reads FennoLorSDK's current pay info rather
     * than this field.
     */
    protected ZLPayInfo mZLPayInfo;

    public interface XsollaOrderPayCallback {
        public void onOrderPay(String productId, String billId, String orderId);
    }

    public XsollaOrderPayResponse(Activity context, ZLPayInfo payInfo, XsollaOrderPayCallback callback) {
        this.mContext = context;
        this.mZLPayInfo = payInfo;
        this.mCallback = callback;
    }

    @Override
    public void onResponse(String info) {
        LogUtil.LogD("GetXsollaPayBindInfoResponse="+info);
        Map<String, String> mapData = JSONUtil.getStringMap(info);
        FennoLorSDK.closeDailog();

        String ret = mapData.get("retcode");
        // Only the exact string "0" is success, so a reply without retcode is treated as an error.
        // The log happens before checkErrorType, so handled codes are still recorded.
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
            // All three ids are read first, so an exception from formatString stops before the
            // shared pay info changes and shows parameter_error.
            final String billId = StringUtil.formatString(mapData.get("bill_id"));
            final String orderId = StringUtil.formatString(mapData.get("order_id"));
            final String productId = StringUtil.formatString(mapData.get("product_id"));

            //保存订单信息
            if(FennoLorSDK.get_curPayInfo() != null && "xsolla".equals(FennoLorSDK.get_curPayInfo().get("pay_type"))) {
                FennoLorSDK.get_curPayInfo().put("bill_id", billId);
                FennoLorSDK.get_curPayInfo().put("order_id", orderId);
            }
            ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER_RESPONSE_SUCCESS,"");
            FennoLorSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The record is built and logged on the main thread, right before the
                    // callback, once the shared map already holds the ids.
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
