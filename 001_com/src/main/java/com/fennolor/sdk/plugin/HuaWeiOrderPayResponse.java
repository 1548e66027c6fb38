/*
 * Handles the server reply to an order creation request. It parses the JSON body into a string
 * map, closes the progress dialog, and on retcode "0" reads bill_id, order_id and product_id.
 * FennoLorSDK's current pay info may be present with pay_type "huawei". In that case the bill and
 * order ids are written into that shared map, so later steps that read it see this order. The
 * three ids are then logged and handed to the callback on the main thread. A non-zero code logs a
 * step, is offered to FennoLorSDK.checkErrorType, and otherwise shows an error dialog.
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

public class HuaWeiOrderPayResponse extends HttpResponseListener{
    private HuaWeiOrderPayCallback mHuaWeiOrderPayCallback;
    protected Activity mContext;
    /**
     * Kept from the constructor; onResponse works with the shared current pay info from
     * FennoLorSDK, not this field.
     */
    protected ZLPayInfo mZLPayInfo;

    public interface HuaWeiOrderPayCallback {
        public void onOrderPay(String productId, String billId, String orderId);
    }

    public HuaWeiOrderPayResponse(Activity context, ZLPayInfo payInfo, HuaWeiOrderPayCallback callback) {
        this.mContext = context;
        this.mZLPayInfo = payInfo;
        this.mHuaWeiOrderPayCallback = callback;
    }

    @Override
    public void onResponse(String info) {
        LogUtil.LogD("GetGooglePayBindInfoResponse="+info);
        Map<String, String> mapData = JSONUtil.getStringMap(info);
        FennoLorSDK.closeDailog();

        String ret = mapData.get("retcode");
        // Only the exact string "0" counts as success, so a missing retcode also takes this path.
        // The code is logged before checkErrorType, so even errors handled there leave a step
        // record.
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
            // All three fields are read before any shared state changes. An exception here
            // therefore leaves the current pay info untouched and shows parameter_error.
            final String billId = StringUtil.formatString(mapData.get("bill_id"));
            final String orderId = StringUtil.formatString(mapData.get("order_id"));
            final String productId = StringUtil.formatString(mapData.get("product_id"));

            //保存订单信息
            if(FennoLorSDK.get_curPayInfo() != null && "huawei".equals(FennoLorSDK.get_curPayInfo().get("pay_type"))) {
                FennoLorSDK.get_curPayInfo().put("bill_id", billId);
                FennoLorSDK.get_curPayInfo().put("order_id", orderId);
            }
            ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER_RESPONSE_SUCCESS,"");

            // The shared map is updated before this runnable is posted, so the callback already
            // sees the stored ids.
            FennoLorSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String recordInfo = "{product_id="+productId+",bill_id="+billId+",order_id="+orderId+"}";
                    ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY,recordInfo);
                    mHuaWeiOrderPayCallback.onOrderPay(productId, billId, orderId);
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
