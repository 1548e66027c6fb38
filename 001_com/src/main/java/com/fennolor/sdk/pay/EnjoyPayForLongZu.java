/*
 * Chooses, per purchase, between the EnjoyPay web checkout and Google Play billing, using the
 * server's geo lookup, region lists in ext_info and server-sent payment rules. order always posts
 * to getUserGeoInfo. On a valid answer, decidePayChannel applies its checks in a fixed order and
 * ends in either enjoyOrder or googleOrder. enjoyOrder records in the static
 * showSwitchGoogleButton whether the user arrived through the optional path, then requests a bill
 * URL that pay opens in ZLEnjoyPayForLongZuActivity. The static isSwitchedToGooglePay flag, read
 * here, overrides every path except the always-EnjoyPay regions. initPay must run first because
 * every step uses the stored activity.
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

public class EnjoyPayForLongZu implements IZLPay {
    private static final String TAG = "EnjoyPayForLongZu";

    private Activity        mActivity;
    /**
     * Set by enjoyOrder on each EnjoyPay order: false for regions always sent to EnjoyPay, true
     * for the rule-based and last-pay-type paths.
     */
    public static boolean showSwitchGoogleButton = false;
    /**
     * When true, decidePayChannel sends every order outside the always-EnjoyPay regions to Google.
     */
    public static boolean isSwitchedToGooglePay = false;

    private static EnjoyPayForLongZu mInstance = null;


    private EnjoyPayForLongZu() {}

    public static EnjoyPayForLongZu getInstance() {
        if (null == mInstance) {
            synchronized(EnjoyPayForLongZu.class) {
                if (null == mInstance) {
                    mInstance = new EnjoyPayForLongZu();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initPay(Activity activity) {
        mActivity = activity;

        // Google billing is always initialised, because any order can fall back to Google.
        ZLGooglePay.getInstance().initPay(mActivity);
    }

    @Override
    public void setUserId(String userId) {

    }

    @Override
    public void queryPayPurchases(Activity activity) {

    }

    @Override
    public void getProductPrice(Activity activity, List<String> list, ZLPayGetPriceCallbackListener listener) {

    }

    @Override
    public void getSUBSProductPrice(Activity activity, List<String> list, ZLPayGetPriceCallbackListener listener) {

    }

    @Override
    public void order(final ZLPayInfo payInfo) {
        getGeoInfo(payInfo);
    }

    private void getGeoInfo(final ZLPayInfo payInfo) {
        String ext_info = payInfo.getExtInfo();
        String enjoyPayAllCountryCodes = "";
        String enjoyPayProbCountryCodes = "";
        try {
            JSONObject jsonObject = new JSONObject(ext_info);
            enjoyPayAllCountryCodes = jsonObject.getString("enjoyPayAllCountryCodes");
            enjoyPayProbCountryCodes = jsonObject.getString("enjoyPayProbCountryCodes");
        } catch (JSONException e) {
            ZLLog.getInstance().d(TAG + " " + e.getMessage());
        }
        // Joins both region lists with a comma only when both are non-empty. For example, "TH,VN"
        // and "ID" give "TH,VN,ID", while "" and "ID" give "ID". Both keys share one try, so a
        // missing all-list key leaves the prob list empty too.
        String countryCodes = (!enjoyPayAllCountryCodes.isEmpty() && !enjoyPayProbCountryCodes.isEmpty()) ? enjoyPayAllCountryCodes + "," : enjoyPayAllCountryCodes;
        countryCodes += enjoyPayProbCountryCodes;
        final Hashtable hashtable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", payInfo.getOpenid(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "countryCodes", countryCodes,
                "device_uuid", ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()),
                "ext_info", payInfo.getExtInfo()
        );
        FennoLorSDK.set_curPayInfo(hashtable);

        final GetGeoInfoResponse callback = new GetGeoInfoResponse(mActivity, new GetGeoInfoResponse.Callback() {
            @Override
            public void onResult(Map<String, String> hashtable) {
                // Anything other than retcode "0" with countryCodeValid "true", including a null
                // map, goes to Google without running decidePayChannel.
                if (hashtable != null && "0".equals(hashtable.get("retcode")) && "true".equals(hashtable.get("countryCodeValid"))) {
                    decidePayChannel(payInfo, hashtable);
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
    }

    /**
     * Checks run in a fixed order, and the first match wins. The server's countryCode in the
     * all-list gives EnjoyPay without the switch button. Otherwise the switched flag gives Google,
     * and a last pay type of "enjoypay-app" gives EnjoyPay with the button. Failing those, the
     * iapConditionBean amount range and percentage decide.
     */
    private void decidePayChannel(final ZLPayInfo payInfo, Map<String, String> geoInfo) {
        String ext_info = payInfo.getExtInfo();
        String enjoyPayAllCountryCodes = "";
        try {
            JSONObject jsonObject = new JSONObject(ext_info);
            enjoyPayAllCountryCodes = jsonObject.getString("enjoyPayAllCountryCodes");
        } catch (JSONException e) {
            ZLLog.getInstance().d(TAG + " " + e.getMessage());
        }
        String countryCode = geoInfo.get("countryCode");
        if (!enjoyPayAllCountryCodes.isEmpty()) {
            String[] elements = enjoyPayAllCountryCodes.split("\\s*,\\s*");
            for (String element : elements) {
                if (element.equals(countryCode)) {
                    enjoyOrder(payInfo, false);
                    return;
                }
            }
        }

        if (isSwitchedToGooglePay) {
            googleOrder(payInfo);
            return;
        }

        if ("enjoypay-app".equals(geoInfo.get("lastPayType"))) {
            enjoyOrder(payInfo, true);
        } else {
            try {
                JSONObject iapConditionBean = new JSONObject(geoInfo.get("iapConditionBean"));
                try {
                    // If any value here fails to parse, the range check is only logged and
                    // skipped, and the percentage roll still decides.
                    double minCent = Double.parseDouble(iapConditionBean.getString("minCent"));
                    double maxCent = Double.parseDouble(iapConditionBean.getString("maxCent"));
                    double amount = Double.parseDouble(payInfo.getAmount());
                    // Bounds are inclusive; with minCent 100 and maxCent 5000, amounts 100 and
                    // 5000 pass and 99 goes to Google.
                    if (amount < minCent || amount > maxCent) {
                        googleOrder(payInfo);
                        return;
                    }
                } catch (NumberFormatException | JSONException e) {
                    ZLLog.getInstance().d(e.getMessage());
                }

                try {
                    // randomVal lies in [0,100). Once clamped to 0..100, percent 30 sends about
                    // 30% of orders to EnjoyPay, 0 (or any negative) never does, and 100 (or more)
                    // always does.
                    double randomVal = 100 * Math.random();
                    int percent = Integer.parseInt(iapConditionBean.getString("percent"));
                    percent = percent >= 0 ? percent : 0;
                    percent = percent <= 100 ? percent : 100;
                    if (randomVal < percent) {
                        enjoyOrder(payInfo, true);
                    } else {
                        googleOrder(payInfo);
                    }
                } catch (NumberFormatException | JSONException e) {
                    ZLLog.getInstance().d(e.getMessage());
                    // A missing or unparsable percent sends the order to Google.
                    googleOrder(payInfo);
                }
            } catch (JSONException e) {
                // Reached when iapConditionBean itself is not valid JSON; the order goes to
                // Google.
                ZLLog.getInstance().d(e.getMessage());
                googleOrder(payInfo);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void googleOrder(final ZLPayInfo payInfo) {
        ZLPayFactory.setPayType(PayType.GOOGLE);
        ZLPayFactory.getPay().order(payInfo);
    }

    private void enjoyOrder(final ZLPayInfo payInfo, boolean showSwitchGoogleButton) {
        // The class name is needed because the parameter hides the static field of the same name.
        EnjoyPayForLongZu.showSwitchGoogleButton = showSwitchGoogleButton;
        // 2.向服务器获取订单，并调起支付渠道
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
                "country_code", getCountryCode(payInfo.getExtInfo(), showSwitchGoogleButton),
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
     * Each key is read in its own try, so one missing key does not skip the other. If the device
     * locale's country is in the chosen list, it is returned; otherwise the list's first entry is.
     * For example, with list "ID,PH" and locale US, it returns "ID". An empty list, or one that
     * never got parsed, falls back to the locale country.
     */
    private String getCountryCode(String extInfo, boolean onlyProbCountry) {
        String countryCode = Locale.getDefault().getCountry();

        try {
            String enjoyPayAllCountryCodes = "";
            try {
                JSONObject jsonObject = new JSONObject(extInfo);
                enjoyPayAllCountryCodes = jsonObject.getString("enjoyPayAllCountryCodes");
            } catch (JSONException e) {
                ZLLog.getInstance().d(TAG + " " + e.getMessage());
            }

            String enjoyPayProbCountryCodes = "";
            try {
                JSONObject jsonObject = new JSONObject(extInfo);
                enjoyPayProbCountryCodes = jsonObject.getString("enjoyPayProbCountryCodes");
            } catch (JSONException e) {
                ZLLog.getInstance().d(TAG + " " + e.getMessage());
            }

            String enjoyPayCountryCodes = onlyProbCountry ? enjoyPayProbCountryCodes : enjoyPayAllCountryCodes;
            if (!enjoyPayCountryCodes.isEmpty()) {
                String[] elements = enjoyPayCountryCodes.split("\\s*,\\s*");
                for (String element : elements) {
                    if (element.equals(countryCode)) {
                        return countryCode;
                    }
                }
                // The list is known to be non-empty here, so split yields at least one element.
                return elements[0];
            } else {
                ZLLog.getInstance().d(TAG + " " + "CountryCode is empty or not found in extInfo");
            }
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + " " + "Unexpected error: " + e.getMessage());
        }
        return countryCode;
    }

    @Override
    public void pay(Activity activity, final String url, String extra1, String extra2, boolean flag, String extra3) {
        // A null URL ends the purchase silently, with no callback.
        if (url == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The passed activity is ignored; the activity stored by initPay launches the
                // checkout screen.
                Intent intent = new Intent(mActivity, ZLEnjoyPayForLongZuActivity.class);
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
