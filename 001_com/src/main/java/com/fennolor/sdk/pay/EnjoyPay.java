/*
 * Routes a purchase either to the EnjoyPay web checkout or to Google Play billing, as a singleton
 * IZLPay. initPay stores the activity and reads a resource flag. With the flag off, every order
 * goes straight to enjoyOrder. With it on, order reads ext_info and may ask the server's
 * getUserGeoInfo endpoint whether the user's region qualifies. enjoyOrder posts the order to the
 * server, and the order response hands back a URL that pay opens in ZLEnjoyPayActivity. All
 * requests and the pay step run on the stored activity, so initPay must come before order or pay.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.core.util.ZLDeviceIdUtil;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.plugin.ZLGooglePay;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.response.CommonOrderResponse;
import com.fennolor.sdk.response.GetGeoInfoResponse;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnjoyPay implements IZLPay {
    private static final String TAG = "EnjoyPay";
    private static final String ENJOY_PAY_ENABLE_GOOGLE_PAY_KEY 	= "EnjoyPay_enableGooglePay";

    private Activity 		mActivity;

    /**
     * Stays false unless the resource string is exactly "true"; it decides both whether Google
     * billing is initialised and whether order goes through the geo check.
     */
    private boolean 		mEnableGooglePay = false;


    private static EnjoyPay mInstance = null;


    private EnjoyPay() {}

    public static EnjoyPay getInstance() {
        if (null == mInstance) {
            synchronized(EnjoyPay.class) {
                if (null == mInstance) {
                    mInstance = new EnjoyPay();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initPay(Activity activity) {
        mActivity = activity;

        // Google billing is only initialised when the flag is on, so the Google fallback in
        // getGeoInfo is only reachable in that case.
        String enableGooglePay = FennoLorSDK.getResourceString(ENJOY_PAY_ENABLE_GOOGLE_PAY_KEY);
        mEnableGooglePay = "true".equals(enableGooglePay);
        if (mEnableGooglePay) {
            ZLGooglePay.getInstance().initPay(mActivity);
        }
    }

    @Override
    public void setUserId(String userId) {

    }

    @Override
    public void queryPayPurchases(Activity activity) {

    }

    @Override
    public void getProductPrice(Activity activity, List<String> list, ZLPayGetPriceCallbackListener listener) {
        // With the flag off this does nothing and the listener is never called.
        if (mEnableGooglePay) {
            ZLGooglePay.getInstance().getProductPrice(activity, list, listener);
        }
    }

    @Override
    public void getSUBSProductPrice(Activity activity, List<String> list, ZLPayGetPriceCallbackListener listener) {

    }

    @Override
    public void order(final ZLPayInfo payInfo) {
        if (mEnableGooglePay) {
            getGeoInfo(payInfo);
        } else {
            enjoyOrder(payInfo);
        }
    }

    /**
     * Each getString throws when its key is missing, which skips the keys after it. For example,
     * ext_info {"enableEnjoyPay":"true"} keeps "true" but leaves supportPayRegions as "", and the
     * geo request still goes out with empty countryCodes.
     */
    private void getGeoInfo(final ZLPayInfo payInfo) {
        String ext_info = payInfo.getExtInfo();
        String enableEnjoyPay = "";
        String supportPayRegions = "";
        try {
            JSONObject jsonObject = new JSONObject(ext_info);
            enableEnjoyPay = jsonObject.getString("enableEnjoyPay");
            supportPayRegions = jsonObject.getString("supportPayRegions");
        } catch (JSONException e) {
            ZLLog.getInstance().d(TAG + " " + e.getMessage());
        }

        if ("true".equals(enableEnjoyPay)) {
            final Hashtable hashtable = StringUtil.ofTable(
                    "appid", HttpConstant.getZlAppId(),
                    "openid", payInfo.getOpenid(),
                    "sig", FennoLorSDK.getLocalSignature(),
                    "token", FennoLorSDK.getAccessToken(),
                    "countryCodes", supportPayRegions,
                    "device_uuid", ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()),
                    "ext_info", payInfo.getExtInfo()
            );
            // The request table is stored before the request is sent; enjoyOrder replaces it if
            // the geo check passes.
            FennoLorSDK.set_curPayInfo(hashtable);

            final GetGeoInfoResponse callback = new GetGeoInfoResponse(mActivity, new GetGeoInfoResponse.Callback() {
                @Override
                public void onResult(Map<String, String> hashtable) {
                    // EnjoyPay is chosen only when the server answers retcode "0" and
                    // countryCodeValid "true"; a null result or any other answer falls back to
                    // Google.
                    if (hashtable != null && "0".equals(hashtable.get("retcode")) && "true".equals(hashtable.get("countryCodeValid"))) {
                        enjoyOrder(payInfo);
                    } else {
                        googleOrder(payInfo);
                    }
                }
            });

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/getUserGeoInfo", hashtable, callback);
                }
            });

        } else {
            googleOrder(payInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void googleOrder(final ZLPayInfo payInfo) {
        // The pay type is set before getPay is called, and nothing in this class sets it back
        // afterwards.
        ZLPayFactory.setPayType(PayType.GOOGLE);
        ZLPayFactory.getPay().order(payInfo);
    }

    private void enjoyOrder(final ZLPayInfo payInfo) {
        final Hashtable hashtable = StringUtil.ofTable(
                "appid",      HttpConstant.getZlAppId(),
                "openid",     payInfo.getOpenid(),
                "server_id",  payInfo.getServer_id(),
                "roleid",     payInfo.getRoleId(),
                "sig",        FennoLorSDK.getLocalSignature(),
                "token",      FennoLorSDK.getAccessToken(),
                "order_id",   payInfo.getOrderId(),
                "product_id", payInfo.getProduct_id(),
                "amount",     payInfo.getAmount(),
                "country_code",     getCountryCode(payInfo.getExtInfo()),
                "callback_url", payInfo.getGm_callback_url(),
                "device_uuid", ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()),
                "device_type", DeviceUtil.getDeviceType(mActivity),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "ext_info", payInfo.getExtInfo()
        );
        FennoLorSDK.set_curPayInfo(hashtable);

        final CommonOrderResponse callback = new CommonOrderResponse(mActivity, payInfo, new CommonOrderResponse.CommonOrderCallback() {

            @Override
            public void onOrderPay(Map<String, String> info) {
                // Opens the checkout with the URL from the order response; the empty strings and
                // true fill pay parameters that it ignores.
                pay(mActivity, info.get("url"), "", "", true, "");
            }
        });

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/get_enjoypay_billid_with_userid", hashtable, callback);
            }
        });
    }

    /**
     * Picks the country sent with the order: the device locale's country if it appears in
     * supportPayRegions, otherwise defaultPayRegion. For example, with "TH, VN" and locale VN it
     * sends "VN"; with locale US it sends defaultPayRegion, or "" if that key was missing.
     */
    private String getCountryCode(String extInfo) {
        String countryCode = Locale.getDefault().getCountry();
        String enjoyPayCountryCodes = "";
        String defaultPayRegion = "";
        try {
            JSONObject jsonObject = new JSONObject(extInfo);
            defaultPayRegion = jsonObject.optString("defaultPayRegion");
            enjoyPayCountryCodes = jsonObject.getString("supportPayRegions");
        } catch (JSONException e) {
            ZLLog.getInstance().d(TAG + " " + e.getMessage());
        }

        // The pattern swallows spaces around commas, so "TH, VN" splits into "TH" and "VN".
        String[] elements = enjoyPayCountryCodes.split("\\s*,\\s*");
        for (String element : elements) {
            if (element.equals(countryCode)) {
                return countryCode;
            }
        }
        return defaultPayRegion;
    }

    @Override
    public void pay(Activity activity, final String url, String extra1, String extra2, boolean flag, String extra3) {
        // A null URL ends the purchase silently, with no callback.
        if (url == null) {
            return;
        }

        // The passed activity is ignored; the activity stored by initPay launches the checkout
        // screen.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, ZLEnjoyPayActivity.class);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public boolean checkPayAndRetryErrorCode(String errorCode, String message) {
        // Both error-code checks return constants and never look at their arguments.
        return false;
    }

    @Override
    public boolean checkPayErrorCode(String errorCode) {
        return true;
    }
}
