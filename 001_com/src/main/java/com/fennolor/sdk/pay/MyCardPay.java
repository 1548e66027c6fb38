/*
 * Runs a payment through the MyCard payment SDK: it asks the backend for a MyCard bill, opens the
 * MyCard payment screen, reads its result and then has the backend verify the receipt. initPay
 * must run first, because it stores the activity and creates the MyCardSDK that pay and
 * checkPurchaseReceipt depend on. order posts the order parameters, and the backend reply drives
 * pay. onActivityResult reports the outcome to FennoLorSDK.mPayListener and, on success, calls
 * checkPurchaseReceipt. The singleton's billIdList is shared by needRetry and the receipt check so
 * that each bill is re-verified at most once.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.core.util.ZLDeviceIdUtil;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.response.CheckPayOrderResponse;
import com.fennolor.sdk.response.MyCardOrderResponse;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPay implements IZLPay {

    private static final String TAG = "MyCardPay";
    /**
     * Lazily created in getInstance, so every caller shares one activity, one MyCardSDK and one
     * retry list.
     */
    private static MyCardPay mInstance = null;
    private Activity mActivity;


    /**
     * Raw list of bill ids whose receipt check has already been re-sent once. Only
     * checkPurchaseReceipt adds to it, and nothing here removes entries, so it lasts as long as
     * the singleton.
     */
    List billIdList = new ArrayList();

    private MyCardPay() {
    }

    public static MyCardPay getInstance() {
        if (null == mInstance) {
            synchronized (MyCardPay.class) {
                if (null == mInstance) {
                    mInstance = new MyCardPay();
                }
            }
        }
        return mInstance;
    }

    /**
     * Stays null until initPay runs; while it is null, pay does nothing and no payment screen
     * opens.
     */
    MyCardSDK mMycard;

    @Override
    public void setUserId(String userId) {
    }

    @Override
    public void initPay(Activity activity) {
        // 构造MyCardSDK的示例
        this.mActivity = activity;
        // Each call replaces both the activity and the SDK instance, so the most recent initPay
        // decides where later results and UI-thread posts go.
        mMycard = new MyCardSDK(mActivity);
    }

    @Override
    public void getProductPrice(Activity act, List<String> productIds, ZLPayGetPriceCallbackListener listener) {

    }

    //SDK自动拉起支付界面
    @Override
    public void pay(Activity act, String productsId, String orderId, String billId, boolean isPayUrl, String payUrl) {
        if (mMycard != null) {
            // 呼叫MyCardSDK的付款
            mMycard.StartPayActivityForResult(isPayUrl, payUrl);
        }
    }

    @Override
    public boolean checkPayErrorCode(String errorCode) {
        return true;
    }

    @Override
    public void getSUBSProductPrice(Activity activity, List<String> productIds, ZLPayGetPriceCallbackListener listener) {

    }

    @Override
    public void queryPayPurchases(Activity activity) {

    }

    /**
     * "0" and "10044" count as success. Any other code returns true only while needRetry allows a
     * retry. This method does not record the bill, so repeated calls for the same bill keep
     * returning true until checkPurchaseReceipt adds it to billIdList.
     */
    @Override
    public boolean checkPayAndRetryErrorCode(String errorCode, String billID) {
        // 返回0或错误号10044视为成功，可重试的错误也返回true

        if ("0".equals(errorCode)) {
            return true;
        }
        if ("10044".equals(errorCode)) {
            return true;
        }
        if (needRetry(errorCode, billID)) {
            //在这里可以自动重试一次
            return true;
        }
        return false;
    }

    /**
     * The bill check comes first, so an already-retried bill is refused even for a retryable code.
     * For example, code "10288" returns true for a new bill id, but false once that id is in
     * billIdList.
     */
    private boolean needRetry(String errCode, String billId) {
        if ((billIdList.contains(billId))) {
            //已重试过一次，不再重试
            return false;
        }
        if ("10288".equals(errCode)) {
            return true;
        }
        if ("10022".equals(errCode)) {
            return true;
        }
        return false;
    }

    @Override
    public void order(ZLPayInfo zlPayInfo) {

        // 默认为台湾地区
        String countryCode = "TW";
        String extInfo = zlPayInfo.getExtInfo();
        try {
            JSONObject jsonObject = new JSONObject(extInfo);
            countryCode = jsonObject.getString("CountryCode");
        } catch (JSONException e) {
            ZLLog.getInstance().d(e.getMessage());
        }

        // The whole ext info string is sent as ext_info as well as being parsed for the country
        // code above.
        final Hashtable paramTable = StringUtil.ofTable(//
                "appid", HttpConstant.getZlAppId(), //
                "userid", zlPayInfo.getOpenid(), //
                "sig", FennoLorSDK.getLocalSignature(), //
                "token", FennoLorSDK.getAccessToken(), //
                "server_id", zlPayInfo.getServer_id(), //
                "product_id", zlPayInfo.getProduct_id(),
                "callback_url", zlPayInfo.getGm_callback_url(),
                "pay_channel", "mycard",
                "device_uuid", ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()),
                "device_type", DeviceUtil.getDeviceType(FennoLorSDK.getCurContext()),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "roleid", zlPayInfo.getRoleId(),
                "country_code", countryCode,
                "order_id", zlPayInfo.getOrderId(),
                "amount", zlPayInfo.getAmount(),
                "ext_info", zlPayInfo.getExtInfo());

        // The same table is stored as the SDK's current pay info before the request is sent.
        FennoLorSDK.set_curPayInfo(paramTable);
        ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER, paramTable.toString());

        final MyCardOrderResponse response = new MyCardOrderResponse(FennoLorSDK.getCurContext(), zlPayInfo, new MyCardOrderResponse.MyCardOrderCallback() {
            @Override
            public void onOrderPay(String id, String orderId, String url, String payUrl) {
                // The reply's id and orderId fill pay's orderId and billId slots, but pay uses
                // only isPayUrl and the url. The payment page is treated as a URL only when payUrl
                // is exactly "true"; any other value, including null, gives false.
                pay(mActivity, "", id, orderId, "true".equals(payUrl), url);
            }
        });

        // The bill request is started from the UI thread of the SDK's current context, not from
        // mActivity.
        FennoLorSDK.getCurContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/get_mycard_billid_with_userid", paramTable, response);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 9999 is handled. A result code of -1 is Activity.RESULT_OK; any other
        // result code is reported as a cancel.
        if (requestCode == 9999) {
            if (-1 == resultCode) {
                try {
                    String json = data.getStringExtra(Config.PaySDK_Result);
                    JSONObject paySDKResult = new JSONObject(json);
                    // optInt gives 0 when a key is missing, so a result without returnCode or
                    // payResult falls into the failure branch.
                    int retCode = paySDKResult.optInt("returnCode");
                    int payState = paySDKResult.optInt("payResult");
                    //判断是否返回成功
                    if ((retCode == 1) && (payState == 3)) {
                        ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_SUCCESS, json);
                        // PAY_SUCCESS is sent with blank ids and the ANDROID pay type. The receipt
                        // check below runs whether or not a listener is set.
                        if (FennoLorSDK.mPayListener != null) {
                            ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_SUCCESS, "");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("orderId", "");
                            map.put("billId", "");
                            map.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                            map.put("errorCode", "0");
                            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, map);
                        }
                        //发送消耗请求
                        checkPurchaseReceipt(json);
                    } else {
                        //发生错误
                        ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_FAIL, json);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("orderId", "");
                        map.put("billId", "");
                        map.put("payType", ZLPayCallbackListener.PayTypeEnum.MYCARD.getValue());
                        // The error code is the SDK's returnCode as text. For example, a missing
                        // returnCode is reported as "0".
                        map.put("errorCode", "" + paySDKResult.optInt("returnCode"));
                        if (FennoLorSDK.mPayListener != null) {
                            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, map);
                        }
                    }
                } catch (JSONException e) {
                    // If the result JSON cannot be parsed, the error is only logged and the
                    // listener gets no callback.
                    ZLLog.getInstance().d(TAG + " " + e.getMessage());
                }
            } else {
                // No errorCode entry is added for a cancel.
                Map<String, String> map = new HashMap<String, String>();
                map.put("orderId", "");
                map.put("billId", "");
                map.put("payType", ZLPayCallbackListener.PayTypeEnum.MYCARD.getValue());
                if (FennoLorSDK.mPayListener != null) {
                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, map);
                }
            }
        }

    }

    /**
     * Posts the raw SDK result JSON to the backend for verification. The same response object and
     * parameter table are reused if the check is retried, so the callback below runs again on the
     * second reply.
     */
    private void checkPurchaseReceipt(String json_data) {
        ZLLog.getInstance().d("MyCardPay checkPurchaseReceipt start!");
        final Hashtable paramTable = StringUtil.ofTable(//
                "appid", HttpConstant.getZlAppId(), //
                "userid", FennoLorSDK.getUserId(), //
                "sig", FennoLorSDK.getLocalSignature(), //
                "token", FennoLorSDK.getAccessToken(), //
                "device_uuid", ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()), //
                "json_data", json_data);
        ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_CHECK_PURCHASED, paramTable.toString());
        ZLLog.getInstance().d("MyCardPay mycard支付成功！ paramTable內容：" + paramTable);

        // Uses mActivity, so initPay must have run before a successful payment reaches this point.
        final CheckPayOrderResponse response = new CheckPayOrderResponse(mActivity, null);
        response.setCallback(new CheckPayOrderResponse.CheckPayOrderCallback() {
            @Override
            public void onResult(Map<String, String> map) {
                String retCode = map.get("retcode");
                String billId = map.get("bill_id");

                // Example: the first reply has retcode "10288" for a new bill, so the bill is
                // recorded and the check is re-posted. If the second reply has the same code,
                // needRetry now returns false and the else branch runs. Any retcode that is not
                // retried ends in PAY_CONSUME_SUCCESS.
                if (needRetry(retCode, billId)) {
                    // The bill is recorded before the re-post, which limits each bill to a single
                    // retry.
                    billIdList.add(billId);
                    //记录已重试的订单，再次校验一次
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/check_mycard_receipt_with_openid", paramTable, response);
                        }
                    });
                } else {
                    if (FennoLorSDK.mPayListener != null) {
                        ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_SUCCESS, "");

                        Map<String, String> map2 = new HashMap<String, String>();
                        map2.put("orderId", "");
                        map2.put("billId", "");
                        map2.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                        map2.put("errorCode", "0");
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, map2);
                    }
                }
            }
        });

        // The first verification request. Any retry is sent from the callback above.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/check_mycard_receipt_with_openid", paramTable, response);
            }
        });
    }
}
