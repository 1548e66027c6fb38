/*
 * Implements the IZLPay contract over the ASDKManager payment SDK, and initPay must run first: it
 * keeps the activity and initializes the SDK. order posts the order to the game server. The bill
 * id, order id and product id in the server's reply drive pay, which launches the SDK purchase and
 * reports success, cancel or failure to FennoLorSDK.mPayListener. getProductPrice queries the SDK
 * catalog and returns the prices as a JSON string inside a flat result map.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.vgamepop.android.asdk.base.PaymentCanceledException;
import com.vgamepop.android.asdk.base.PublicPurchaseListener;
import com.vgamepop.android.asdk.base.ValueGetListener;
import com.vgamepop.android.asdk.core.ASDKManager;
import com.vgamepop.android.asdk.core.SDKInitConfig;
import com.vgamepop.android.asdk.core.log.LoggedCallBack;
import com.vgamepop.android.asdk.core.net.entity.Product;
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
 * @Description apkpure pay
 */

public class ApkPurePay implements IZLPay {

    private static final String TAG = "ApkPurePay";

    private static ApkPurePay mInstance;

    /**
     * Set by initPay; order uses it for device info, the order response and the UI thread, so
     * initPay must come first.
     */
    private Activity mActivity;

    /**
     * Created at most once under the class lock; it holds no state until initPay runs.
     */
    public static ApkPurePay getInstance(){
        if(mInstance == null){
            synchronized (ApkPurePay.class) {
                if (mInstance == null){
                    mInstance = new ApkPurePay();
                }
            }
        }
        return mInstance;
    }

    private ApkPurePay(){

    }

    @Override
    public void initPay(Activity activity) {
        // The app id and debug flag come from string resources; debug is on only when that
        // resource is exactly "true".
        mActivity = activity;
        final String zlAppId = FennoLorSDK.getResourceString("ApkPurePay_appId");
        ASDKManager.init(activity,new SDKInitConfig.Builder(zlAppId)
                .setDebug("true".equals(FennoLorSDK.getResourceString("Syrazo_debugMode")))
                // 支持自定义log输出，可设置setLogCallback。
                .setLogCallback(new LoggedCallBack() {
                    public void onCallBack(int i, String tag, String msg) {
                        // SDK log lines are forwarded to ZLLog at debug level as "tag - msg",
                        // whatever their level; null messages are dropped.
                        if (msg != null){
                            ZLLog.getInstance().d(tag+" - "+msg);
                        }
                    }
                })
                .build());
    }

    @Override
    public void queryPayPurchases(Activity activity) {
    }

    @Override
    public void order(final ZLPayInfo info) {
        // Order request for the apkpure pay type, built from ZLPayInfo plus the session signature,
        // token and device details; it is also stored as the current pay info.
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", info.getOpenid(),
                "roleid", info.getRoleId(),
                "sig",FennoLorSDK.getLocalSignature(),
                "token",FennoLorSDK.getAccessToken(),
                "order_id", info.getOrderId(),
                "server_id", info.getServer_id(),
                "product_id", info.getProduct_id(),
                "amount", info.getAmount(),
                "currency", info.getCurrency(),
                "pay_type", "apkpure",
                "callback_url", info.getGm_callback_url(),
                "device_uuid", ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()),
                "device_type", DeviceUtil.getDeviceType(mActivity),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "ext_info", info.getExtInfo());
        FennoLorSDK.set_curPayInfo(paramTable);
        final CommonOrderResponse orderResponse = new CommonOrderResponse(mActivity, info, new CommonOrderResponse.CommonOrderCallback() {
            @Override
            public void onOrderPay(Map<String, String> ret) {
                // Each field of the server reply goes through formatString before use; these three
                // ids are what the SDK purchase needs.
                String billId = StringUtil.formatString(ret.get("bill_id"));
                String orderId = StringUtil.formatString(ret.get("order_id"));
                String productId = StringUtil.formatString(ret.get("product_id"));
                pay(mActivity, productId, billId, orderId, false,"");
            }
        });
        // The HTTP post is started from the UI thread; its reply reaches onOrderPay, which calls
        // pay.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/get_apkpure_billid_with_openid", paramTable, orderResponse);
            }
        });
    }

    @Override
    public void pay(Activity activity, String productId, String billId, String orderId, boolean error,String bodyStr) {

        final String billId_ = billId;
        final String orderId_ = orderId;
        // retMap starts with the order and bill ids and is shared by both outcomes. Success adds
        // payType; failure also adds errorCode and errorMsg.
        final HashMap<String, String> retMap = new HashMap<>();
        retMap.put("orderId", orderId);
        retMap.put("billId", billId);

        // Access info sent with the purchase: app id, bill id and the current SDK user id.
        Map<String, String> accessInfo = new HashMap<>();
        accessInfo.put("appid", HttpConstant.getZlAppId());
        accessInfo.put("billid", billId);
        accessInfo.put("userid",FennoLorSDK.getUserId());
        ASDKManager.purchaseProduct(activity, billId, productId, accessInfo, new PublicPurchaseListener() {
            public void onSucceed(String outTradeNo) {
                ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_SUCCESS,"{billId="+billId_+",orderId="+orderId_+",purchaseOrderId="+outTradeNo+"}");
                retMap.put("payType",ZLPayCallbackListener.PayTypeEnum.APKPURE.getValue());
                if(FennoLorSDK.mPayListener != null) {
                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, retMap);
                }
            }

            public void onFailed(Throwable e) {
                ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_FAIL,"{info="+e.getMessage()+"}");
                if(FennoLorSDK.mPayListener != null) {
                    retMap.put("payType",ZLPayCallbackListener.PayTypeEnum.APKPURE.getValue());
                    retMap.put("errorCode","5");
                    retMap.put("errorMsg",""+e.getMessage());
                    // A PaymentCanceledException is reported as PAY_CANCEL and any other error as
                    // PAY_FAIL, both with errorCode "5" and the exception message; nothing is
                    // reported when no listener is set.
                    if (e instanceof PaymentCanceledException){
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, retMap);
                    }else{
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retMap);
                    }
                }
            }
        });



    }

    @Override
    public void getSUBSProductPrice(Activity activity, List<String> skuList, ZLPayGetPriceCallbackListener priceCallbackListener) {

    }

    @Override
    public void getProductPrice(Activity activity, List<String> skuList, final ZLPayGetPriceCallbackListener priceCallbackListener) {
        // The result map always has flag, code, msg and productList. Found products give flag "0"
        // and code "0" with a JSON array. An empty list gives flag "1", code "4" and "product
        // empty". A failed query gives flag "1", code "5" and the exception message.
        ASDKManager.getProducts(skuList, new ValueGetListener<List<Product>>() {
            @Override
            public void onSucceed(List<Product> products) {
                HashMap<String, String> priceResult = new HashMap<>();
                if(products.size() > 0) {

                    JSONArray jsonArray = new JSONArray();
                    // Each product becomes an object with productId, price and currencyCode, the
                    // last taken from its unit. One that fails to serialize is logged and skipped,
                    // while the rest are still returned with flag "0".
                    for (Product product : products) {
                        try {
                            JSONObject jobj = new JSONObject();
                            jobj.put("productId", product.getId());
                            jobj.put("price", product.getPrice());
                            jobj.put("currencyCode", product.getUnit());
                            jsonArray.put(jobj);
                        } catch (JSONException e) {
                            ZLLog.getInstance().d(e.getMessage());
                        }
                    }
                    priceResult.put("flag","0");
                    priceResult.put("code","0");
                    priceResult.put("msg","");
                    priceResult.put("productList",jsonArray.toString());
                }else{
                    priceResult.put("flag","1");
                    priceResult.put("code","4");
                    priceResult.put("msg","product empty");
                    priceResult.put("productList","");
                }
                ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST,priceResult.toString());
                if(priceCallbackListener != null){
                    priceCallbackListener.onGetPriceCallBack(priceResult);
                }
            }

            public void onFailed(Throwable e) {
                ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST_EXCEPTION,e.getMessage());
                HashMap<String, String> priceResult = new HashMap<>();
                priceResult.put("flag","1");
                priceResult.put("code","5");
                priceResult.put("msg",e.getMessage());
                priceResult.put("productList","");
                if(priceCallbackListener != null){
                    priceCallbackListener.onGetPriceCallBack(priceResult);
                }
            }
        });
    }

    @Override
    public void setUserId(String userId) {
        ZLLog.getInstance().d("seruserid "+userId);
        // Passes the user id to the SDK so that later purchases are tied to that user.
        ASDKManager.setUserid(userId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean checkPayErrorCode(String msg) {
        return false;
    }

    @Override
    public boolean checkPayAndRetryErrorCode(String msg, String ext) {
        return false;
    }
}
