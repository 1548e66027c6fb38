/*
 * Handles Xiaomi payment with two server posts and one Xiaomi call. order fetches the web hook URL
 * once and keeps it in the singleton, then orderBill asks for a bill id, whose reply callback
 * starts pay. pay hands the bill to Xiaomi, and finishPayProcess reports through
 * ZLHuaWeiPay.payEnd. initPay must run before order, since every post goes through the stored
 * activity.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.MiErrorCode;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.MiPayInitResponse;
import com.fennolor.sdk.plugin.MiPayOrderResponse;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.List;

/**
 * Xiaomi flow: the first order fetches the server's web hook URL, every order then gets a bill id
 * from the server, and pay hands bill, product and web hook URL to Xiaomi's payment.
 */
public class MiPay implements IZLPay {

    private static MiPay mInstance;
    private Activity mActivity;
    /**
     * Set by the web hook reply and kept for the singleton's life; while null, each order fetches
     * it first.
     */
    private String mWebHookUrl;
    private static final String PAY_TYPE = "xiaomi";

    private MiPay() {
    }

    public static MiPay getInstance() {
        if (mInstance == null) {
            synchronized (MiPay.class) {
                if (mInstance == null) {
                    mInstance = new MiPay();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initPay(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void order(final ZLPayInfo info) {
        // With a cached URL every later order goes straight to the bill request.
        if (mWebHookUrl != null) {
            orderBill(info);
            return;
        }
        final Hashtable<String, String> params = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "userid", info.getOpenid(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken());
        final MiPayInitResponse response = new MiPayInitResponse(mActivity, new MiPayInitResponse.MiPayInitCallback() {
            @Override
            public void onResult(String url) {
                // If the reply hands back null, the URL stays unset and the next order asks again.
                mWebHookUrl = url;
                orderBill(info);
            }
        });
        post("/api/pay/getMiPayWebHookUrl", params, response);
    }

    private void orderBill(ZLPayInfo info) {
        // billParams also stores these params as the current pay info, with pay_type "xiaomi".
        final Hashtable<String, String> params = ZLHuaWeiPay.billParams(mActivity, info, PAY_TYPE);
        post("/api/pay/getMiBillidWithUserId", params, new MiPayOrderResponse(mActivity, info, new MiPayOrderResponse.MiPayOrderCallback() {
            @Override
            public void onOrderPay(String productId, String billId, String orderId) {
                // Starts Xiaomi's payment on the activity from initPay, with false and "" for the
                // offer and old-token parameters.
                pay(mActivity, productId, billId, orderId, false, "");
            }
        }));
    }

    private void post(final String path, final Hashtable<String, String> params, final HttpResponseListener response) {
        // runOnUiThread lets order be called from any thread, but mActivity must already be set.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + path, params, response);
            }
        });
    }

    @Override
    public void pay(Activity activity, String productId, final String billId, final String orderId, boolean isOfferPersonalized, String oldPurchaseToken) {
        MiBuyInfo buyInfo = new MiBuyInfo();
        // Xiaomi's order id is the server bill id, one unit is bought, and the web hook URL rides
        // along as user info.
        buyInfo.setCpOrderId(billId);
        buyInfo.setProductCode(productId);
        buyInfo.setCount(1);
        buyInfo.setCpUserInfo(mWebHookUrl);
        MiCommplatform.getInstance().miUniPay(activity, buyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                // Example: the cancel code gives PAY_CANCEL; any code other than success or cancel
                // gives PAY_FAIL, and both go on to thirdPayErrorOrCancel.
                ZLHuaWeiPay.payEnd(code, code == MiErrorCode.MI_XIAOMI_PAYMENT_SUCCESS, code == MiErrorCode.MI_XIAOMI_PAYMENT_ERROR_PAY_CANCEL,
                        billId, orderId, PAY_TYPE);
            }
        });
    }

    /**
     * Xiaomi's result arrives through OnPayProcessListener, so nothing is read here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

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
