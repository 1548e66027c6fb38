/*
 * Implements IZLPay on the Xsolla store and payments libraries as a lazily created singleton.
 * initPay has to come first: it stores the activity and, on the UI thread, reads the sandbox flag
 * and project id that getProductPrice, order and pay use. A purchase chains two posts to the game
 * server, both started on the UI thread. Each post replaces the pay-info table held in
 * FennoLorSDK, which onActivityResult reads back afterwards. Purchase results go to
 * FennoLorSDK.mPayListener as ZLSDKStatusCode values, while price queries answer their own
 * listener.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.xsolla.android.payments.XPayments;
import com.xsolla.android.payments.data.AccessToken;
import com.xsolla.android.store.XStore;
import com.xsolla.android.store.callbacks.CreateOrderCallback;
import com.xsolla.android.store.callbacks.GetVirtualItemsCallback;
import com.xsolla.android.store.entity.request.payment.CustomParameters;
import com.xsolla.android.store.entity.request.payment.PaymentOptions;
import com.xsolla.android.store.entity.request.payment.PaymentProjectSettings;
import com.xsolla.android.store.entity.response.items.VirtualItemsResponse;
import com.xsolla.android.store.entity.response.payment.CreateOrderResponse;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.GetUserJsonWebTokenResponse;
import com.fennolor.sdk.plugin.XsollaOrderPayResponse;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Xsolla flow: order fetches a JWT from the game server and gets a bill id. It then creates an
 * Xsolla order by SKU. pay opens the payment UI, and onActivityResult reports the outcome to
 * FennoLorSDK.mPayListener.
 */
public class ZLXsollaPay implements IZLPay{

    /**
     * Created once by getInstance, using double-checked locking on the class.
     */
    private static ZLXsollaPay mInstance;
    /*
     * Activity object
     * */
    private Activity mActivity;
    /**
     * Request code for the payment activity. onActivityResult acts only on results that carry this
     * value.
     */
    public static final int RC_PAYSTATION = 3002;
    private static final String TAG = "ZLXsollaPay";

    /**
     * isSandbox and projectId stay at their defaults, false and 0, until initPay's runnable reads
     * the xsolla_sandbox and xsolla_projectid resources. A missing resource keeps the default.
     */
    private boolean isSandbox = false;
    private int projectId = 0;

    private ZLXsollaPay() {
    }

    public static ZLXsollaPay getInstance() {
        if (mInstance == null) {
            synchronized (ZLXsollaPay.class) {
                if (mInstance == null) {
                    mInstance = new ZLXsollaPay();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initPay(final Activity activity) {
        mActivity = activity;
        // When initPay is called off the UI thread, the reads are posted, so calls made straight
        // afterwards from that thread can still see the default values.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    int isSandbox_key = activity.getResources().getIdentifier("xsolla_sandbox", "string", activity.getPackageName());
                    // parseBoolean gives true only for "true" in any letter case. Any other value
                    // leaves sandbox mode off.
                    isSandbox = Boolean.parseBoolean(activity.getString(isSandbox_key));
                }catch (Resources.NotFoundException e){
                    ZLLog.getInstance().d(e.getMessage());
                }

                try{
                    int projectId_key = activity.getResources().getIdentifier("xsolla_projectid", "string", activity.getPackageName());
                    // The project id must be a decimal integer. Unlike a missing resource, a
                    // NumberFormatException is not caught here.
                    projectId = Integer.parseInt(activity.getString(projectId_key));
                }catch (Resources.NotFoundException e){
                    ZLLog.getInstance().d(e.getMessage());
                }
            }
        });
    }

    /**
     * Answers in the common price format {flag, code, msg, productList}: flag 0 with a JSON array
     * of {productId, price, currencyCode} for the catalogue's items; flag 1 with code 4 for an
     * empty catalogue or 5 on an error. The listener is called once either way.
     */
    @Override
    public void getProductPrice(Activity activity, List<String> productIdList, final ZLPayGetPriceCallbackListener listener) {
        // The requested ids play no part here. XStore is initialised with only the project id, and
        // the whole virtual item catalogue is fetched.
        XStore.init(projectId);
        XStore.getVirtualItems(new GetVirtualItemsCallback() {
            @Override
            public void onSuccess(VirtualItemsResponse virtualItemsResponse) {
                Map<String, String> prices;
                try {
                    JSONArray productList = new JSONArray();
                    // Each item becomes one entry, with its SKU as productId and its raw amount as
                    // price. For example, two items give a two-element array answered with code 0.
                    for(VirtualItemsResponse.Item item : virtualItemsResponse.getItems()){
                        productList.put(new JSONObject().put("productId", item.getSku())
                                .put("price", item.getPrice().getAmountRaw())
                                .put("currencyCode", item.getPrice().getCurrency()));
                    }
                    boolean empty = productList.length() == 0;
                    prices = empty ? IZLPay.priceAnswer("4", "product empty", "") : IZLPay.priceAnswer("0", "", productList.toString());
                } catch (JSONException e) {
                    // A JSON failure is routed to onError, so the listener still gets exactly one
                    // code-5 answer and the success call below is skipped.
                    onError(e, e.getMessage());
                    return;
                }
                if(listener != null) listener.onGetPriceCallBack(prices);
            }
            @Override
            public void onError(Throwable throwable, String errorMessage) {
                ZLLog.getInstance().d("getproductprice onerror, " + errorMessage);
                if(listener != null) listener.onGetPriceCallBack(IZLPay.priceAnswer("5", StringUtil.formatString(errorMessage), ""));
            }
        });
    }

    @Override
    public void getSUBSProductPrice(Activity activity, List<String> productIdList, final ZLPayGetPriceCallbackListener listener) {

    }

    @Override
    public void consumePurchaseStandAlone(Activity activity, String purchaseData) {

    }

    @Override
    public void queryPayPurchases(Activity activity) {

    }

    @Override
    public boolean checkPayErrorCode(String code) {
        return true;
    }

    @Override
    public void order(final ZLPayInfo info) {

        // XStore can only be initialised for this user once the token from the first server post
        // is known, so the rest of the order runs inside that callback.
        getUserJsonWebToken(info, new GetUserJsonWebTokenResponse.GetUserJsonWebTokenCallback() {
            @Override
            public void onResult(String jsonwebtoken) {
                XStore.init(projectId, jsonwebtoken);

                // EncRoleId from the ext_info JSON is preferred. When ext_info is not a JSON
                // object, lacks the key, or holds an empty value, the plain role id is used
                // instead.
                String encRoleId = "";
                try{
                    JSONObject extInfoObj = new JSONObject(info.getExtInfo());
                    encRoleId = extInfoObj.getString("EncRoleId");
                }catch (JSONException e){
                    ZLLog.getInstance().d(e.getMessage());
                }
                if (TextUtils.isEmpty(encRoleId)){
                    encRoleId = info.getRoleId();
                }

                // The bill-id request carries the order, product, amount and device fields along
                // with the SDK signature and access token. pay_type is fixed to "xsolla".
                final Hashtable param_table = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "userid", info.getOpenid(),
                        "roleid", encRoleId,
                        "sig", FennoLorSDK.getLocalSignature(),
                        "token", FennoLorSDK.getAccessToken(),
                        "order_id", info.getOrderId(),
                        "server_id", info.getServer_id(),
                        "product_id", info.getProduct_id(),
                        "amount", info.getAmount(),
                        "currency", info.getCurrency(),
                        "pay_type", "xsolla",
                        "callback_url", info.getGm_callback_url(),
                        "device_uuid", FennoLorSDK.getDeviceId(),
                        "device_type", DeviceUtil.getDeviceType(mActivity),
                        "device_os", DeviceUtil.getAndroidSysVersion(),
                        "ext_info", info.getExtInfo()
                );
                // Replaces the smaller table stored by getUserJsonWebToken with this fuller one.
                FennoLorSDK.set_curPayInfo(param_table);

                final String finalEncRoleId = encRoleId;
                // onOrderPay is the callback handed to XsollaOrderPayResponse, which receives the
                // answer of the bill-id post started below. Nothing inside it runs until that post
                // completes.
                final XsollaOrderPayResponse response = new XsollaOrderPayResponse(mActivity, info, new XsollaOrderPayResponse.XsollaOrderPayCallback() {
                    @Override
                    public void onOrderPay(final String productid, final String billid, final String orderid) {

                        PaymentProjectSettings projectSettings = new PaymentProjectSettings(null ,  null , "app://xpayment." + mActivity.getPackageName() , null);
                        AccountKey accountKey = FennoLorSDK.getAccountInfo().getCurAccount();
                        // uni_userid is read from the map of the currently selected account and
                        // sent as playerid.
                        String uni_userId = StringUtil.formatString((String) FennoLorSDK.getAccountInfo().getAccountMap(accountKey).get("uni_userid"));

                        // These custom parameters travel with the Xsolla order and link it to the
                        // bill id, app, product, player and role.
                        CustomParameters parameters = new CustomParameters.Builder()
                                .addParam("billid", new CustomParameters.Value.String(billid))
                                .addParam("appid", new CustomParameters.Value.String(HttpConstant.getZlAppId()))
                                .addParam("platform", new CustomParameters.Value.String("android"))
                                .addParam("product_id", new CustomParameters.Value.String(productid))
                                .addParam("playerid", new CustomParameters.Value.String(uni_userId))
                                .addParam("roleid", new CustomParameters.Value.String(finalEncRoleId))
                                .build();

                        // Sandbox mode follows the flag read in initPay, the same field that pay
                        // later passes to the payment intent.
                        PaymentOptions options = new PaymentOptions(null, null, isSandbox, projectSettings , parameters);

                        XStore.createOrderByItemSku(new CreateOrderCallback() {
                            @Override
                            public void onSuccess(CreateOrderResponse response) {
                                // The order token returned by XStore opens the payment UI. The
                                // bill and order ids come from the server's answer.
                                pay(mActivity, info.getProduct_id(), billid, orderid, false, response.getToken());
                            }

                            @Override
                            public void onError(Throwable throwable, String errorMessage) {
                                // When the Xsolla order fails, the payment UI is never opened and
                                // the listener gets PAY_FAIL with the server's bill and order ids.
                                ZLLog.getInstance().d("XStore createOrderByItemSku onError " + errorMessage);
                                if(FennoLorSDK.mPayListener != null) FennoLorSDK.mPayListener.onResponse(
                                        ZLSDKStatusCode.PAY_FAIL,
                                        billid,
                                        orderid);
                            }
                        }, productid, options);

                    }
                });
                // The bill-id post is started from the UI thread, and its answer goes to the
                // response object built above.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/pay/getXsollaBillidWithUserId", param_table, response);
                    }
                });
            }
        });
    }

    /**
     * First step of order. It posts the player identity and device details to the game server, and
     * hands callback to GetUserJsonWebTokenResponse, which receives that post's answer.
     */
    private void getUserJsonWebToken(ZLPayInfo info, GetUserJsonWebTokenResponse.GetUserJsonWebTokenCallback callback){
        // Uses the same role-id rule as order: EncRoleId from ext_info when present and non-empty,
        // otherwise getRoleId().
        String encRoleId = "";
        try{
            JSONObject extInfoObj = new JSONObject(info.getExtInfo());
            encRoleId = extInfoObj.getString("EncRoleId");
        }catch (JSONException e){
            ZLLog.getInstance().d(e.getMessage());
        }
        if (TextUtils.isEmpty(encRoleId)){
            encRoleId = info.getRoleId();
        }

        final Hashtable param_table = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "userid", info.getOpenid(),
                "roleid", encRoleId,
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "device_uuid", FennoLorSDK.getDeviceId(),
                "device_type", DeviceUtil.getDeviceType(mActivity),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "ext_info", info.getExtInfo()
        );
        // Stored as the current pay info; order replaces it once the token arrives.
        FennoLorSDK.set_curPayInfo(param_table);

        final GetUserJsonWebTokenResponse response = new GetUserJsonWebTokenResponse(mActivity, callback);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/pay/getUserJsonWebToken", param_table, response);
            }
        });
    }

    @Override
    public void pay(Activity activity, String productId, String billId, String orderId, boolean subscription, String token) {
        // The token is the one returned by createOrderByItemSku. The intent uses the same
        // isSandbox field as the order options, so the two agree.
        AccessToken accessToken = new AccessToken(token);

        Intent intent = XPayments.createIntentBuilder(activity)
                .accessToken(accessToken)
                .isSandbox(isSandbox)
                .build();

        // The result arrives at the activity's onActivityResult with request code 3002, and from
        // there it has to be passed on to this object's onActivityResult.
        activity.startActivityForResult(intent, RC_PAYSTATION);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with any other request code are ignored. bill_id and order_id are read from
        // whatever pay-info table FennoLorSDK holds at this moment.
        if(requestCode == RC_PAYSTATION){
            String billId = (String) FennoLorSDK.get_curPayInfo().get("bill_id");
            String orderId = (String) FennoLorSDK.get_curPayInfo().get("order_id");
            XPayments.Result result = XPayments.Result.fromResultIntent(data);
            // COMPLETED maps to PAY_SUCCESS and CANCELLED maps to PAY_CANCEL. Every other status
            // goes to the default branch and is reported as PAY_FAIL.
            switch (result.getStatus()) {
                case COMPLETED:
                    // payment successful
                    if(FennoLorSDK.mPayListener != null) FennoLorSDK.mPayListener.onResponse(
                            ZLSDKStatusCode.PAY_SUCCESS,
                            billId,
                            orderId);
                    break;
                case CANCELLED:
                    // payment canceled
                    if(FennoLorSDK.mPayListener != null) FennoLorSDK.mPayListener.onResponse(
                            ZLSDKStatusCode.PAY_CANCEL,
                            billId,
                            orderId);
                    break;
                default:
                    // error occurred
                    if(FennoLorSDK.mPayListener != null) FennoLorSDK.mPayListener.onResponse(
                            ZLSDKStatusCode.PAY_FAIL,
                            billId,
                            orderId);
                    break;
            }
        }
    }
}
