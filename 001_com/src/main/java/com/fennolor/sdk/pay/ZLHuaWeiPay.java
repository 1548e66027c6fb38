/*
 * Huawei in-app payment, plus payment helpers that MiPay in this package shares. order builds the
 * bill request with billParams and posts it on the UI thread; the reply callback calls pay, which
 * asks Huawei for a purchase intent and launches it, and the host must forward the result to
 * onActivityResult. Every outcome, a failed intent included, ends in the one-argument payEnd,
 * which takes the ids from the current pay info and reports through the static payEnd. initPay
 * must run first, since order and onActivityResult use the stored activity.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.HuaWeiOrderPayResponse;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.List;

/**
 * Huawei flow: order gets a bill id from the server, then pay opens Huawei's purchase screen with
 * the bill id as payload; its result comes back through onActivityResult. Huawei notifies the
 * server of the payment itself.
 */
public class ZLHuaWeiPay implements IZLPay {

    private static ZLHuaWeiPay mInstance;
    private Activity mActivity;
    /**
     * Request code of Huawei's purchase screen, matched in onActivityResult.
     */
    public static final int REQ_CODE_BUY = 4002;
    private static final String PAY_TYPE = "huawei";

    private ZLHuaWeiPay() {
    }

    public static ZLHuaWeiPay getInstance() {
        if (mInstance == null) {
            synchronized (ZLHuaWeiPay.class) {
                if (mInstance == null) {
                    mInstance = new ZLHuaWeiPay();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initPay(Activity activity) {
        mActivity = activity;
    }

    /**
     * The bill request of the /api/pay channels; it is stored as the current pay info, whose
     * bill_id the order reply fills in when pay_type matches.
     */
    static Hashtable<String, String> billParams(Activity activity, ZLPayInfo info, String payType) {
        // Arguments alternate key and value; sixteen fields go to the server.
        Hashtable<String, String> params = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "userid", info.getOpenid(),
                "roleid", info.getRoleId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "order_id", info.getOrderId(),
                "server_id", info.getServer_id(),
                "product_id", info.getProduct_id(),
                "amount", info.getAmount(),
                "currency", info.getCurrency(),
                "pay_type", payType,
                "callback_url", info.getGm_callback_url(),
                "device_uuid", FennoLorSDK.getDeviceId(),
                "device_type", DeviceUtil.getDeviceType(activity),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "ext_info", info.getExtInfo());
        // Stored before the request is sent, so payEnd can still find order_id if the server never
        // answers.
        FennoLorSDK.set_curPayInfo(params);
        return params;
    }

    @Override
    public void order(ZLPayInfo info) {
        final Hashtable<String, String> params = billParams(mActivity, info, PAY_TYPE);
        final HuaWeiOrderPayResponse response = new HuaWeiOrderPayResponse(mActivity, info, new HuaWeiOrderPayResponse.HuaWeiOrderPayCallback() {
            @Override
            public void onOrderPay(String productId, String billId, String orderId) {
                pay(mActivity, productId, billId, orderId, false, "");
            }
        });
        // The post starts on the UI thread, so order may be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/pay/getHuaweiBillidWithUserId", params, response);
            }
        });
    }

    @Override
    public void pay(final Activity activity, String productId, String billId, String orderId, boolean isOfferPersonalized, String oldPurchaseToken) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        // Bought as a consumable; the bill id rides along as developer payload in Huawei's
        // purchase data.
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        req.setDeveloperPayload(billId);
        Iap.getIapClient(activity).createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                try {
                    // Opens Huawei's purchase screen; its result reaches the host activity under
                    // REQ_CODE_BUY.
                    status.startResolutionForResult(activity, REQ_CODE_BUY);
                } catch (IntentSender.SendIntentException e) {
                    ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_EXCEPTION, e);
                    // A screen that cannot be launched is reported as a failed order.
                    payEnd(OrderStatusCode.ORDER_STATE_FAILED);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_FAIL, e);
                // An IapApiException reports Huawei's own status code; any other exception reports
                // ORDER_STATE_FAILED.
                payEnd(e instanceof IapApiException ? ((IapApiException) e).getStatusCode() : OrderStatusCode.ORDER_STATE_FAILED);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to other flows and are ignored.
        if (requestCode == REQ_CODE_BUY) {
            // Only the return code decides the outcome; the purchase data in the intent is not
            // read here.
            payEnd(Iap.getIapClient(mActivity).parsePurchaseResultInfoFromIntent(data).getReturnCode());
        }
    }

    /**
     * Reports with the ids of the current pay info (Huawei's result carries none); a purchase that
     * did not go through also cancels its bill.
     */
    private void payEnd(int code) {
        // bill_id is the value the order reply filled in; order_id is the one billParams stored.
        String billId = FennoLorSDK.get_curPayInfo().get("bill_id");
        String orderId = FennoLorSDK.get_curPayInfo().get("order_id");
        // Huawei's success and cancel codes set the flags; every other code is a failure.
        payEnd(code, code == OrderStatusCode.ORDER_STATE_SUCCESS, code == OrderStatusCode.ORDER_STATE_CANCEL, billId, orderId, PAY_TYPE);
    }

    static void payEnd(int code, boolean success, boolean cancel, String billId, String orderId, String payType) {
        // Success wins over cancel if both are set; success false with cancel false gives
        // PAY_FAIL.
        ZLSDKStatusCode status = success ? ZLSDKStatusCode.PAY_SUCCESS : cancel ? ZLSDKStatusCode.PAY_CANCEL : ZLSDKStatusCode.PAY_FAIL;
        // With no pay listener the game hears nothing, but a non-success still reaches
        // thirdPayErrorOrCancel.
        if (FennoLorSDK.mPayListener != null) {
            FennoLorSDK.mPayListener.onResponse(status, billId, orderId);
        }
        if (!success) {
            // The numeric code goes on as a string, e.g. 1 becomes "1", tagged with the channel's
            // pay type.
            FennoLorSDK.thirdPayErrorOrCancel(payType, String.valueOf(code));
        }
    }

    @Override
    public void getProductPrice(Activity activity, List<String> productIdList, ZLPayGetPriceCallbackListener listener) {

    }

    @Override
    public void getSUBSProductPrice(Activity activity, List<String> productIdList, ZLPayGetPriceCallbackListener listener) {

    }

    @Override
    public void queryPayPurchases(Activity activity) {

    }

    /**
     * Every code is accepted.
     */
    @Override
    public boolean checkPayErrorCode(String code) {
        return true;
    }
}
