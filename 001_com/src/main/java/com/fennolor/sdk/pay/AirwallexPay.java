/*
 * Routes a game purchase either to an Airwallex web payment or to the default store flow. order
 * validates the game's parameters and asks Google Play Billing for the account's country.
 * Airwallex is offered only when the game's country list contains that country, the server
 * confirms the geo check and a product detail comes back; a dialog then lets the user choose
 * Airwallex or in-app payment. Choosing Airwallex creates a server order and opens
 * ZLAirwallexPayActivity with the returned url. Every failure in this asynchronous chain falls
 * back to googleOrder, so the purchase still goes through ZLPayFactory.getPay().
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingResult;
import com.zalmemex.googlepay.GooglePayManager;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.core.util.ZLDeviceIdUtil;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.floatView.ZLAirwallexSelectPayTypeDialog;
import com.fennolor.sdk.response.CommonOrderResponse;
import com.fennolor.sdk.response.GetGeoInfoResponse;
import com.fennolor.sdk.response.GetProductDetailResponse;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * @Description Airwallex Pay
 */

public class AirwallexPay {

    private static final String TAG = "AirwallexPay";

    /**
     * Single shared instance; the activity given to the first getInstance call is kept for every
     * later payment.
     */
    private static AirwallexPay mInstance;
    private Activity mActivity;
    /**
     * The dialog last shown by showSelectPayDialog; its own listeners and the order callback
     * dismiss it, and fetching product detail again replaces it with a new one.
     */
    private ZLAirwallexSelectPayTypeDialog selectDialog;

    /**
     * Creates the instance at most once under the class lock; the activity argument matters only
     * on that first call and is ignored afterwards.
     */
    public static AirwallexPay getInstance(Activity activity){
        if(mInstance == null){
            synchronized (AirwallexPay.class) {
                if (mInstance == null){
                    mInstance = new AirwallexPay(activity);
                }
            }
        }
        return mInstance;
    }

    private AirwallexPay(Activity activity){
        mActivity = activity;
    }

    /**
     * Entry point: returns at once after checkParams has reported a PAY_FAIL, otherwise starts the
     * billing-config query, and everything afterwards runs in callbacks.
     */
    public void order(final Map<String,String> params){
        if(!checkParams(params)){
            return;
        }
        //check google country code
        GooglePayManager.getInstance().getCountryCode(new BillingConfigResponseListener() {
            @Override
            public void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig) {
                // A null result gives no country to compare, so the purchase goes straight to the
                // default store flow.
                if (billingResult == null){
                    ZLLog.getInstance().e("30000033","");
                    googleOrder(params);
                    return;
                }
                // Only an OK response with a config can lead to Airwallex; a non-OK code is logged
                // with its debug message, and an OK country missing from the game's list also
                // falls through to googleOrder below.
                int code = billingResult.getResponseCode();
                if(code == BillingClient.BillingResponseCode.OK && billingConfig!=null) {
                    final String googleCountryCode = billingConfig.getCountryCode();
                    // The match is a substring test on the raw country string, so a country value
                    // such as "US,CA" matches a Google code of "US".
                    ZLLog.getInstance().i("30000034",googleCountryCode);
                    //check if the country in game contains the country in google
                    if (params.get("country").contains(googleCountryCode)){
                        //check geo info
                        getGeoInfo(params,googleCountryCode);
                        return;
                    }
                }else{
                    ZLLog.getInstance().i("30000035",code+","+billingResult.getDebugMessage());
                }
                //google pay
                googleOrder(params);
            }
        });
    }

    //get getUserGeoInfo(Airwallex)
    private void getGeoInfo(final Map<String,String> params,final String googleCountryCode){
        // Asks the server to check the user's location against the game's whole country list; the
        // request carries the session signature, token and device id.
        Hashtable<String, String> reqParams = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", FennoLorSDK.getUserId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "countryCodes", params.get("country"),
                "device_uuid",ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()),
                "ext_info", params.get("ext"));
        GetGeoInfoResponse getGeoInfoResponse = new GetGeoInfoResponse(mActivity, new GetGeoInfoResponse.Callback() {
            @Override
            public void onResult(Map<String, String> ret) {
                // check error
                if(ret == null || !"0".equals(ret.get("retcode")) || !"true".equals(ret.get("countryCodeValid"))){
                    //google pay
                    googleOrder(params);
                    return;
                }
                //get product detail in server
                getProductDetail(params,googleCountryCode);
            }
        });
        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/getUserGeoInfo", reqParams, getGeoInfoResponse);
    }

    //get product detail
    private void getProductDetail(final Map<String,String> params,final String googleCountryCode){
        // Asks the server for this product's price on the airwallex channel for the Google
        // country; the reply's amounts and product name feed the dialog and later the order
        // request.
        Hashtable<String, String> reqParams = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", FennoLorSDK.getUserId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "product_id",params.get("productId"),
                "pay_channel","airwallex",
                "country_code",googleCountryCode,
                "device_uuid",ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()),
                "ext_info", params.get("ext"));
        GetProductDetailResponse getProductDetailResponse = new GetProductDetailResponse(new GetProductDetailResponse.Callback() {
            @Override
            public void onResult(Map<String, String> serverRetMap) {
                // No reply or a retcode other than "0" falls back to the default flow;
                // airwallexOrder also calls this method again on an item error, which rebuilds the
                // dialog.
                if(serverRetMap == null || !"0".equals(serverRetMap.get("retcode"))){
                    //google pay
                    googleOrder(params);
                    return;
                }
                //show price dialog
                showSelectPayDialog(params,serverRetMap,googleCountryCode);
            }
        });
        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/get_product_detail", reqParams, getProductDetailResponse);
    }

    //show pay dialog
    private void showSelectPayDialog(final Map<String,String> params, final Map<String,String>serverRet, final String googleCountryCode){
        // Runs on the UI thread because this is reached from an async HTTP callback and the dialog
        // must be created there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                double disCountRawAmount = 0;
                try {
                    // Server amounts are in hundredths, so "499" becomes 4.99; a missing or
                    // unparseable value is logged and leaves 0, which is then shown as an empty string.
                    disCountRawAmount = Double.parseDouble(serverRet.get("disCountRawAmount")) / 100;
                }catch (NumberFormatException | NullPointerException e){
                    ZLLog.getInstance().w(LogStep.STEPCODE_PAY_PARAM_NULL,"server disCountRawAmount parse error, disCountRawAmount:"+serverRet.get("disCountRawAmount"));
                }
                double rawAmount = 0;
                try {
                    rawAmount = Double.parseDouble(serverRet.get("rawAmount")) / 100;
                }catch (NumberFormatException | NullPointerException e){
                    ZLLog.getInstance().w(LogStep.STEPCODE_PAY_PARAM_NULL,"server rawAmount parse error, rawAmount:"+serverRet.get("rawAmount"));
                }
                boolean hasDisCount = "true".equals(serverRet.get("disCount"));

                // Zero becomes an empty string, anything else uses plain double formatting, e.g.
                // "1000" gives 10.0 and the text "10.0".
                String disCountRawAmountStr = (0 == disCountRawAmount) ? "" : ""+disCountRawAmount;
                String rawAmountStr = (0 == rawAmount) ? "" : ""+rawAmount;
                String currencyCountry = getCurrencySymbol(googleCountryCode);
                //set price
                SpannableStringBuilder span = new SpannableStringBuilder();
                // The amount handed to the dialog is always the undiscounted price, e.g.
                // "US$9.99".
                String productAmount = currencyCountry + rawAmountStr;
                // With a discount both prices appear and the raw one is struck through: "US$",
                // "9.99" and "4.99" give "US$9.99 4.99" with the span over indexes 3 to 7, just
                // "9.99". Without a discount only the disCountRawAmount value is shown, e.g.
                // "US$4.99".
                if (hasDisCount) {
                    span.append(currencyCountry).append(rawAmountStr).append(" ").append(disCountRawAmountStr);
                    span.setSpan(new StrikethroughSpan(), currencyCountry.length(), currencyCountry.length() + rawAmountStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }else{
                    span.append(currencyCountry).append(disCountRawAmountStr);
                }
                selectDialog = new ZLAirwallexSelectPayTypeDialog(mActivity,serverRet.get("productName"),span,productAmount);
                selectDialog.setOnAirwallexPayClickListener(new ZLAirwallexSelectPayTypeDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        ZLLog.getInstance().i("30000036","");
                        // The dialog stays open here; airwallexOrder's callback dismisses it once
                        // the server replies.
                        airwallexOrder(params,serverRet,googleCountryCode);
                    }
                });
                selectDialog.setOnInAppPayClickListener(new ZLAirwallexSelectPayTypeDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        ZLLog.getInstance().i("30000037","");
                        // Dismissed before handing off, so the dialog is not left above the store
                        // purchase UI.
                        selectDialog.dismiss();
                        googleOrder(params);
                    }
                });
                selectDialog.setOnCloseClickListener(new ZLAirwallexSelectPayTypeDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Closing counts as a cancel and reports PAY_CANCEL with an empty map to
                        // the game's listener, if one is set.
                        selectDialog.dismiss();
                        if (FennoLorSDK.mPayListener != null) {
                            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, new HashMap<String, String>());
                        }
                    }
                });
                selectDialog.show();
            }
        });
    }

    /**
     * Builds the price prefix as the country code followed by a symbol, so "GB" gives "GB£" and
     * "ID" gives "IDRp". A code not listed keeps the empty symbol and returns the code alone, e.g.
     * "JP".
     */
    private String getCurrencySymbol(String googleCountryCode){
        String currency = "";
        switch (googleCountryCode){
            case "US":
            case "CA":
            case "AU":
            case "SG":
            case "TL":
            case "BN":
                currency = "$";
                break;
            case "GB":
                currency = "£";
                break;
            case "DE":
            case "FR":
            case "IT":
            case "ES":
            case "NL":
            case "EU":
                currency = "€";
                break;
            case "ID":
                currency = "Rp";
                break;
            case "KH":
                currency = "៛";
                break;
            case "LA":
                currency = "₭";
                break;
            case "TH":
                currency = "฿";
                break;
            case "PH":
                currency = "₱";
                break;
            case "MY":
                currency = "RM";
                break;
            case "VN":
                currency = "₫";
                break;
            case "MM":
                currency = "Ks";
                break;
        }

        return googleCountryCode+currency;
    }

    //google order
    private void googleOrder(final Map<String,String> params){
        // Maps the game parameters onto ZLPayInfo for the default pay channel; the openid is the
        // current SDK user and the last field is empty. Every fallback in this class ends here.
        ZLPayInfo googlePayInfo = new ZLPayInfo(
                params.get("productId"),
                params.get("orderId"),
                params.get("price"),
                params.get("currency"),
                params.get("serverId") ,
                params.get("callbackUrl"),
                FennoLorSDK.getUserId(),
                params.get("roleId"),
                params.get("ext"),
                "");
        ZLPayFactory.getPay().order(googlePayInfo);
    }

    //airwallex order
    private void airwallexOrder(final Map<String,String> gamePayParams, final Map<String,String>serverRet, final String googleCountryCode){
        // Order request combining the game's parameters with the server's discount amounts for the
        // Google country, plus device details and the current language.
        Hashtable<String, String> params = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid",FennoLorSDK.getUserId(),
                "server_id",gamePayParams.get("serverId"),
                "roleid",gamePayParams.get("roleId"),
                "sig",FennoLorSDK.getLocalSignature(),
                "token",FennoLorSDK.getAccessToken(),
                "order_id",gamePayParams.get("orderId"),
                "product_id",gamePayParams.get("productId"),
                "amount",gamePayParams.get("price"),
                "dis_count_amount",serverRet.get("disCountAmount"),
                "dis_count_raw_amount",serverRet.get("disCountRawAmount"),
                "country_code",googleCountryCode,
                "callback_url",gamePayParams.get("callbackUrl"),
                "device_uuid",ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()),
                "device_type", DeviceUtil.getDeviceType(mActivity),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "ext_info", gamePayParams.get("ext"),
                "locale",DeviceUtil.getCurLanguage());
        // Stores the request as the current pay info before the order is posted.
        FennoLorSDK.set_curPayInfo(params);
        CommonOrderResponse orderResponse = new CommonOrderResponse(mActivity, null, new CommonOrderResponse.CommonOrderCallback() {
            @Override
            public void onOrderPay(Map<String, String> ret) {
                // The dialog is closed on any reply, before the result is examined.
                if (null != selectDialog && selectDialog.isShowing()){
                    selectDialog.dismiss();
                }
                //check item error
                String errorCode = ret.get("retcode");
                // retcode 10237 is handled as an item error: the item_error toast is shown and
                // product detail is fetched again, which brings up a fresh dialog instead of
                // paying.
                if ("10237".equals(errorCode)){
                    FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("item_error"));
                    //request product detail
                    getProductDetail(gamePayParams,googleCountryCode);
                    return;
                }
                // Any other reply goes on to pay with its url; a reply without a url ends in the
                // default-flow fallback there.
                String url = ret.get("url");
                pay(gamePayParams,url);
            }
        });
        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/get_airwallex_billid_with_userid", params, orderResponse);
    }

    /**
     * Opens the payment page in ZLAirwallexPayActivity on the UI thread, passing the url as the
     * "url" extra.
     */
    public void pay(final Map<String,String> gamePayParams,final String url){
        // Without a url the purchase falls back to the default store flow, and nothing is reported
        // to the game's listener at this point.
        if (url == null){
            Map<String,String> payRetMap = new HashMap<>();
            payRetMap.put("payType",ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
            payRetMap.put("errorCode",ZLPayCallbackListener.PayErrorCodeEnum.CODE_PAY_PARAMS_ERROR.getValue());
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL,"server url null");
            //google pay
            googleOrder(gamePayParams);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(mActivity, ZLAirwallexPayActivity.class);
                i.putExtra("url",url);
                mActivity.startActivity(i);
            }
        });
    }

    /**
     * check params
     */
    private boolean checkParams(final Map<String,String>params){
        // Checks the required keys in a fixed order and stops at the first null one. It reports
        // PAY_FAIL through mPayListener with payType ANDROID, errorCode CODE_PAY_PARAMS_ERROR and
        // an errorMsg naming the key, e.g. "price null". Only null is rejected, so empty strings
        // pass. It returns false even when no listener is set.
        HashMap<String, String> retInfo = new HashMap<String,String>();
        retInfo.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
        retInfo.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.CODE_PAY_PARAMS_ERROR.getValue());
        if (params == null){
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL,"params null");
            if(FennoLorSDK.mPayListener != null) {
                retInfo.put("errorMsg", "params null");
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retInfo);
            }
            return false;
        }
        if (params.get("roleId")==null){
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL,"roleId null");
            if(FennoLorSDK.mPayListener != null) {
                retInfo.put("errorMsg", "roleId null");
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retInfo);
            }
            return false;
        }
        if (params.get("productId")==null){
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL,"productId null");
            if(FennoLorSDK.mPayListener != null) {
                retInfo.put("errorMsg", "productId null");
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retInfo);
            }
            return false;
        }
        if (params.get("price")==null){
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL,"price null");
            if(FennoLorSDK.mPayListener != null) {
                retInfo.put("errorMsg", "price null");
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retInfo);
            }
            return false;
        }
        if (params.get("serverId")==null){
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL,"serverId null");
            if(FennoLorSDK.mPayListener != null) {
                retInfo.put("errorMsg", "serverId null");
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retInfo);
            }
            return false;
        }
        if (params.get("orderId")==null){
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL,"orderId null");
            if(FennoLorSDK.mPayListener != null) {
                retInfo.put("errorMsg", "orderId null");
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retInfo);
            }
            return false;
        }
        if (params.get("callbackUrl")==null){
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL,"callbackUrl null");
            if(FennoLorSDK.mPayListener != null) {
                retInfo.put("errorMsg", "callbackUrl null");
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retInfo);
            }
            return false;
        }
        if (params.get("currency")==null){
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL,"currency null");
            if(FennoLorSDK.mPayListener != null) {
                retInfo.put("errorMsg", "currency null");
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retInfo);
            }
            return false;
        }
        if (params.get("ext")==null){
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL,"ext null");
            if(FennoLorSDK.mPayListener != null) {
                retInfo.put("errorMsg", "ext null");
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retInfo);
            }
            return false;
        }
        // country is required because order tests it against the Google country code.
        if (params.get("country")==null){
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL,"country null");
            if(FennoLorSDK.mPayListener != null) {
                retInfo.put("errorMsg", "country null");
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, retInfo);
            }
            return false;
        }
        return true;
    }
}
