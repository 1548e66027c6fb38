/*
 * Connects the game's payment interface to LDSdkManager. initPay initializes that SDK and keeps
 * the Activity. order asks the game server for a bill id, and its reply drives pay, which opens
 * the SDK charge view using that bill id. order also stores the pay info and the channel price and
 * currency in fields that pay later reads, so pay relies on an earlier order call. Charge outcomes
 * become a result map sent to FennoLorSDK.mPayListener as success, fail or cancel, while the other
 * methods query prices, report the login and forward lifecycle events.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.ld.sdk.LDSdkManager;
import com.ld.sdk.core.bean.LDProductInfo;
import com.ld.sdk.core.bean.LDProductQueryParam;
import com.ld.sdk.core.bean.LdGamePayInfo;
import com.ld.sdk.internal.LDCallback;
import com.ld.sdk.internal.LDException;
import com.ld.sdk.internal.LDLoginCallback;
import com.ld.sdk.internal.LDNotLoginException;
import com.ld.sdk.internal.LDPayCallback;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.core.util.ZLDeviceIdUtil;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.response.CommonOrderResponse;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance serves every call, so the Activity and order fields below carry state from
 * one call to the next.
 */
public class LeiDianPay implements IZLPay {

    private static final String TAG = "LeiDianPay";

    /**
     * Stays null until initPay runs; order, setUserId and the login view all read it, so initPay
     * has to come first.
     */
    private Activity mActivity;

    private static LeiDianPay mInstance;

    /**
     * Uses double-checked locking: the second null test inside the class lock means two threads
     * racing past the first test still build only one instance.
     */
    public static LeiDianPay getInstance() {
        if (mInstance == null) {
            synchronized (LeiDianPay.class) {
                if (mInstance == null) {
                    mInstance = new LeiDianPay();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private LeiDianPay() {
    }

    @Override
    public void initPay(Activity activity) {
        this.mActivity = activity;
        // The init result is only logged and never stored, so later calls go ahead whether init
        // succeeded or not.
        LDSdkManager.getInstance().init(activity, new LDCallback<Boolean>() {
            @Override
            public void done(Boolean result, LDException e) {
                ZLLog.getInstance().d(TAG + " pay init result status: " + result + ", error: " + (e != null ? e.toString() : "null"));
            }
        });
    }

    /**
     * Written by order and read by pay; the price and currency start empty, and an empty price
     * later fails Long.parseLong.
     */
    private ZLPayInfo mPayInfo;
    private String mChannelPrice = "";
    private String mChannelCurrency = "";

    @Override
    public void order(ZLPayInfo payInfo) {
        this.mPayInfo = payInfo;
        String extInfo = payInfo.getExtInfo();
        // A missing key or an ext info that is not JSON is only logged, and the price or currency
        // stays empty: nothing is kept from the previous order.
        mChannelPrice = "";
        mChannelCurrency = "";
        try {
            JSONObject extInfoObj = new JSONObject(extInfo);
            mChannelPrice = extInfoObj.getString("channelPrice");
            mChannelCurrency = extInfoObj.getString("channelCurrency");
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + " " + e.getMessage());
        }
        // Request parameters for the bill-id call. pay_type is always "ld", and ext_info is sent
        // as the raw string, not the parsed object.
        final Hashtable paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", payInfo.getOpenid(),
                "roleid", payInfo.getRoleId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "order_id", payInfo.getOrderId(),
                "server_id", payInfo.getServer_id(),
                "product_id", payInfo.getProduct_id(),
                "amount", payInfo.getAmount(),
                "currency", payInfo.getCurrency(),
                "pay_type", "ld",
                "callback_url", payInfo.getGm_callback_url(),
                "device_uuid", ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()),
                "device_type", DeviceUtil.getDeviceType(mActivity),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "ext_info", payInfo.getExtInfo()
        );
        // The same table is saved as the current pay info on FennoLorSDK before the request goes
        // out.
        FennoLorSDK.set_curPayInfo(paramTable);
        // Runs when the server replies. formatString is applied to product_id, bill_id and
        // order_id from the reply, and pay is then called with autoRefund false and empty refund
        // info.
        final CommonOrderResponse response = new CommonOrderResponse(mActivity, payInfo, new CommonOrderResponse.CommonOrderCallback() {
            @Override
            public void onOrderPay(Map<String, String> retMap) {
                String productId = StringUtil.formatString(retMap.get("product_id"));
                String billId = StringUtil.formatString(retMap.get("bill_id"));
                String orderId = StringUtil.formatString(retMap.get("order_id"));
                pay(mActivity, productId, billId, orderId, false, "");
            }
        });
        // 发送请求在内部创建billid
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The post is asynchronous, so order returns before the bill id exists and pay
                // happens later inside the response callback.
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/get_ld_billid_with_openid", paramTable, response);
            }
        });
    }

    /**
     * Kept as a field so that the not-logged-in path can pass the same callback to the charge view
     * again. Each pay call replaces it.
     */
    LDPayCallback mLDPayCallback;
    @Override
    public void pay(final Activity activity, final String productId, final String billId, final String orderId, boolean autoRefund, String autoRefundInfo) {
        // One map is shared by every outcome callback of this payment. orderId and billId are
        // always set, and payType, errorCode and errorMsg are added depending on the outcome.
        final HashMap<String, String> retMap = new HashMap<>();
        retMap.put("orderId", orderId);
        retMap.put("billId", billId);
        final LdGamePayInfo ldGamePayInfo = new LdGamePayInfo();
        // The SDK's cpOrderId receives the server bill id, not the game order id; the bill id is
        // also repeated inside transparentParams.
        ldGamePayInfo.cpOrderId = billId;
        ldGamePayInfo.productId = productId;
        AccountKey curAccount = FennoLorSDK.getAccountInfo().getCurAccount();
        Map curAccountMap = FennoLorSDK.getAccountInfo().getAccountMap(curAccount);
        ldGamePayInfo.cpUserId = StringUtil.formatString((String) curAccountMap.get("uni_userid"));
        // A price of "600" becomes 600. A price of "", "6.00" or "abc" throws
        // NumberFormatException, which is logged and reported as PAY_FAIL; the charge view is not
        // opened.
        try {
            ldGamePayInfo.commodityPrice = Long.parseLong(mChannelPrice);
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + " " + e.getMessage());
            if (FennoLorSDK.mPayListener != null) {
                retMap.put("payType", ZLPayCallbackListener.PayTypeEnum.LEIDIAN.getValue());
                retMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.CODE_PAY_PARAMS_ERROR.getValue());
                retMap.put("errorMsg", e.toString());
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retMap);
            }
            return;
        }
        ldGamePayInfo.currencyType = mChannelCurrency;
        // tradeName and transparentParams are filled only after an order call has stored mPayInfo;
        // without one they stay at their defaults.
        if (mPayInfo != null) {
            String extInfo = mPayInfo.getExtInfo();
            if (extInfo != null) {
                try {
                    JSONObject extInfoObj = new JSONObject(extInfo);
                    ldGamePayInfo.tradeName = extInfoObj.getString("productName");
                } catch (JSONException e) {
                    ZLLog.getInstance().d(TAG + " " + e.getMessage());
                }
            }
            try {
                // Builds a JSON string holding the app id, the bill id and the SDK user id, which
                // is handed to the SDK as transparentParams.
                JSONObject transparentParamsObj = new JSONObject();
                transparentParamsObj.put("appid", HttpConstant.getZlAppId());
                transparentParamsObj.put("billid", billId);
                transparentParamsObj.put("userid", FennoLorSDK.getUserId());
                ldGamePayInfo.transparentParams = transparentParamsObj.toString();
            } catch (Exception e) {
                ZLLog.getInstance().d(TAG + " " + e.getMessage());
            }
        }
        mLDPayCallback = new LDPayCallback() {
            @Override
            public void onSuccess(String currency, String purchaseOrderId) {
                // On success the listener receives orderId, billId and payType, with no error
                // fields.
                ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_SUCCESS, "{billId=" + billId + ",orderId=" + orderId + ",purchaseOrderId=" + purchaseOrderId + "}");
                retMap.put("payType", ZLPayCallbackListener.PayTypeEnum.LEIDIAN.getValue());
                if (FennoLorSDK.mPayListener != null) {
                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, retMap);
                }
            }

            @Override
            public void onError(final LDException ldException) {
                ZLLog.getInstance().d("pay error info=" + ldException.toString());
                // 用户未登录 引导登录或绑定账号
                if (ldException instanceof LDNotLoginException) {
                    LDSdkManager.getInstance().showLoginView(mActivity, new LDLoginCallback() {
                        @Override
                        public void onSuccess(String uid, String token) {
                            // The charge view is reopened on the activity passed to pay, while the
                            // login view above uses the stored mActivity.
                            LDSdkManager.getInstance().showChargeView(activity, ldGamePayInfo, mLDPayCallback);
                        }

                        @Override
                        public void onError(String info) {
                            ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_FAIL, "{info=" + info + "}");
                            if (FennoLorSDK.mPayListener != null) {
                                retMap.put("payType", ZLPayCallbackListener.PayTypeEnum.LEIDIAN.getValue());
                                // The error code comes from the original pay exception, but the
                                // message is the login error text. Text containing "login cancel"
                                // is reported as PAY_CANCEL and any other text as PAY_FAIL.
                                retMap.put("errorCode", ldException.getErrorCode() + "");
                                retMap.put("errorMsg", info);
                                if (info.contains("login cancel")) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, retMap);
                                } else {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retMap);
                                }
                            }
                        }

                        @Override
                        public void onLogout() {

                        }
                    });
                    return;
                }
                // Any other exception is reported as PAY_FAIL, with its error code and its
                // toString as the message.
                ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_FAIL, "{info=" + ldException.toString() + "}");
                if (FennoLorSDK.mPayListener != null) {
                    retMap.put("payType", ZLPayCallbackListener.PayTypeEnum.LEIDIAN.getValue());
                    retMap.put("errorCode", ldException.getErrorCode() + "");
                    retMap.put("errorMsg", ldException.toString());
                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retMap);
                }
            }

            @Override
            public void onCancel() {
                ZLLog.getInstance().d(TAG + " pay cancel");
                if (FennoLorSDK.mPayListener != null) {
                    retMap.put("payType", ZLPayCallbackListener.PayTypeEnum.LEIDIAN.getValue());
                    // On cancel the listener receives errorCode and errorMsg as empty strings
                    // rather than leaving the keys out.
                    retMap.put("errorCode", "");
                    retMap.put("errorMsg", "");
                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, retMap);
                }
            }
        };
        // Returns right away; the outcome arrives later through mLDPayCallback.
        LDSdkManager.getInstance().showChargeView(activity, ldGamePayInfo, mLDPayCallback);
    }

    @Override
    public void getProductPrice(Activity activity, List<String> rawPriceList, final ZLPayGetPriceCallbackListener listener) {
        LDProductQueryParam param = new LDProductQueryParam();
        // Passes the currency value "location" to the product query exactly as written.
        param.currency = "location";
        LDSdkManager.getInstance().queryProducts(param, new LDCallback<List<LDProductInfo>>() {
            @Override
            public void done(List<LDProductInfo> productInfos, LDException error) {
                HashMap<String, String> responseMap = new HashMap<>();
                if (error == null) {
                    JSONArray priceArray = new JSONArray();
                    // Each product becomes an object with productId, price and currencyCode. A
                    // JSONException on one product is logged and only that product is left out.
                    for (LDProductInfo tempVal : productInfos) {
                        try {
                            JSONObject priceObj = new JSONObject();
                            priceObj.put("productId", tempVal.getAppProductId());
                            priceObj.put("price", tempVal.getPrice());
                            priceObj.put("currencyCode", tempVal.getPriceCurrency());
                            priceArray.put(priceObj);
                        } catch (JSONException e) {
                            ZLLog.getInstance().d(e.getMessage());
                        }
                    }
                    // For example, two products give flag "0", code "0", an empty msg and a
                    // productList of two objects. An error gives flag "1", code "5", the error
                    // text and an empty productList.
                    responseMap.put("flag", "0");
                    responseMap.put("code", "0");
                    responseMap.put("msg", "");
                    responseMap.put("productList", priceArray.toString());
                } else {
                    responseMap.put("flag", "1");
                    responseMap.put("code", "5");
                    responseMap.put("msg", error.toString());
                    responseMap.put("productList", "");
                }
                // The listener is optional; with null the query still runs but the result is
                // dropped.
                if (listener != null) {
                    listener.onGetPriceCallBack(responseMap);
                }
            }
        });
    }

    @Override
    public void getSUBSProductPrice(Activity activity, List<String> rawPriceList, ZLPayGetPriceCallbackListener listener) {

    }

    @Override
    public void queryPayPurchases(Activity activity) {

    }

    public void onResume() {
        // Lifecycle calls are forwarded only once initPay has set mActivity.
        if (mActivity != null) {
            LDSdkManager.getInstance().onResume(mActivity);
        }
    }

    public void onPause() {
        if (mActivity != null) {
            LDSdkManager.getInstance().onPause(mActivity);
        }
    }

    public void onDestroy() {
        if (mActivity != null) {
            // onDestroy uninitializes the SDK rather than forwarding a destroy event.
            LDSdkManager.getInstance().unInit(mActivity);
        }
    }

    @Override
    public void setUserId(String userId) {
        // The reported user id does not depend on order. The silent login uses mActivity, so
        // initPay must already have run.
        LDSdkManager.getInstance().reportCpLogin(userId, new LDCallback<Boolean>() {

            @Override
            public void done(Boolean result, LDException e) {
                if (e == null) {
                    // 静默登录雷电账号，成功后显示悬浮窗
                    LDSdkManager.getInstance().silentLogin(mActivity, new LDLoginCallback() {
                        @Override
                        public void onSuccess(String uid, String token) {
                            LDSdkManager.getInstance().showFloatView(mActivity);
                        }

                        @Override
                        public void onError(String errorMsg) {

                        }

                        @Override
                        public void onLogout() {

                        }
                    });
                } else {
                    ZLLog.getInstance().d(TAG + " reportCpLogin e = " + e);
                }
            }
        });
    }

    @Override
    public boolean checkPayErrorCode(String errorCode) {
        return false;
    }

    @Override
    public boolean checkPayAndRetryErrorCode(String errorCode, String errorMsg) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
