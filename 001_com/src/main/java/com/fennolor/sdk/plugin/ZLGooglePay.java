/*
 * The default pay channel: Google Play Billing through GooglePayManager's client. initPay connects
 * and then checks the purchases Google still holds. order registers the order with the server,
 * gets a bill id back and launches the purchase flow with the bill id and the game's order id on
 * the purchase. Results arrive in purchasesUpdatedListener, which reports to
 * FennoLorSDK.mPayListener and sends each purchase for a server receipt check; the purchase is
 * consumed (a subscription acknowledged) only after the server accepts it. In stand-alone mode
 * the game checks receipts itself and consumes through consumePurchaseStandAlone.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.pay.IZLPay;
import com.fennolor.sdk.response.CheckPayReceiptResponse;
import com.fennolor.sdk.response.CommonOrderResponse;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;
import com.zalmemex.googlepay.GooglePayManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZLGooglePay implements IZLPay {

    private static final String TAG = "ZLGooglePay";
    /**
     * Sent to the server as pay_type and passed to thirdPayErrorOrCancel as the pay type.
     */
    private static final String PAY_TYPE = "google";
    /**
     * The fixed delay before each reconnect attempt. It does not grow between attempts.
     */
    private static final int RECONNECT_TIMER_START_MILLISECONDS = 1000;

    /**
     * The single instance, created on the first getInstance call.
     */
    private static ZLGooglePay mInstance;

    /**
     * Set by initPay. Until then isInit is false, and order, pay, the price queries and the
     * purchase queries return early or report failure.
     */
    private Activity mActivity = null;
    /**
     * A main-thread handler, used only to delay the reconnect.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * The bill and order of the purchase flow in progress, for results that carry no purchase.
     */
    private String mBillId = "";
    /**
     * pay writes both fields before launchPurchase reads them into the purchase's account and
     * profile identifiers, so that order of calls must be kept.
     */
    private String mOrderId = "";
    /**
     * True from the purchase launch until purchasesUpdatedListener receives any result. While it
     * is true, order refuses a new order.
     */
    private boolean mIsPaying = false;
    /**
     * Products bought as subscriptions: acknowledged, not consumed.
     */
    private final Set<String> mSubsProductIds = new HashSet<>();

    private ZLGooglePay() {
    }

    /**
     * Creates the instance lazily, with a second null check inside the class lock, so two first
     * calls racing each other build only one instance.
     */
    public static ZLGooglePay getInstance() {
        if (mInstance == null) {
            synchronized (ZLGooglePay.class) {
                if (mInstance == null) {
                    mInstance = new ZLGooglePay();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initPay(Activity activity) {
        ZLLog.getInstance().i(LogStep.STEPCODE_INIT_GOOGLE_PAY, "");
        // The activity kept here is also used for the reconnect, the held-purchase queries and the
        // receipt checks of new purchases.
        mActivity = activity;
        connectPay();
    }

    private BillingClient client() {
        // The billing client belongs to GooglePayManager; this class only borrows it for each
        // call.
        return GooglePayManager.getInstance().getBillingClient();
    }

    private boolean isInit() {
        // Ready needs both: initPay has run and the manager reports its client as connected.
        return mActivity != null && GooglePayManager.getInstance().isReady();
    }

    /**
     * A finished setup checks the purchases Google still holds; a lost connection is retried
     * about once a second.
     */
    private void connectPay() {
        // The purchase-result listener is passed along with the connection request.
        GooglePayManager.getInstance().connect(mActivity, purchasesUpdatedListener, new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                ZLLog.getInstance().i(LogStep.STEPCODE_INIT_GOOGLE_PAY_RESULT, billingResult.toString());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Every successful setup, reconnects included, checks the held purchases
                    // again, so a purchase that was not consumed earlier is picked up again.
                    queryPayPurchases(mActivity);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                ZLLog.getInstance().d(TAG + " onBillingServiceDisconnected");
                // Each disconnect schedules exactly one new connect attempt after 1000 ms. If that
                // attempt also drops, another one is scheduled, with no limit on attempts.
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectPay();
                    }
                }, RECONNECT_TIMER_START_MILLISECONDS);
            }
        });
    }

    private void payResult(ZLSDKStatusCode code, String billId, String orderId) {
        // Results are dropped when the game has set no pay listener.
        if (FennoLorSDK.mPayListener != null) {
            FennoLorSDK.mPayListener.onResponse(code, billId, orderId);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            ZLLog.getInstance().d(TAG + " pay result = " + billingResult.toString());
            // Cleared on every result, whatever the code, so after a cancel or a failure a new
            // order is allowed again.
            mIsPaying = false;
            int code = billingResult.getResponseCode();
            switch (code) {
                case BillingClient.BillingResponseCode.OK:
                    // OK with no purchase list counts as a failure. It is reported with the bill
                    // and order ids stored by pay, because there is no purchase to read them from.
                    if (purchases == null) {
                        ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_OTHER_ERROR, billingResult.toString());
                        payResult(ZLSDKStatusCode.PAY_FAIL, mBillId, mOrderId);
                        return;
                    }
                    // A result may carry more than one purchase; each is reported and checked on
                    // its own.
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    ZLLog.getInstance().d(TAG + " onPay cancel");
                    payResult(ZLSDKStatusCode.PAY_CANCEL, mBillId, mOrderId);
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // The earlier purchase of this product is finished by the query below.
                    showBillingMessage(code);
                    // The game hears PAY_OWN_PURCHASE at once; the held purchase is then checked
                    // and consumed through queryPayPurchases.
                    payResult(ZLSDKStatusCode.PAY_OWN_PURCHASE, mBillId, mOrderId);
                    queryPayPurchases(mActivity);
                    break;
                default:
                    ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_FAIL, billingResult.toString());
                    showBillingMessage(code);
                    payResult(ZLSDKStatusCode.PAY_FAIL, mBillId, mOrderId);
                    break;
            }
            // Every non-OK code, cancel included, is also passed to thirdPayErrorOrCancel as a
            // decimal string. The OK-with-no-purchases case returned earlier, so it never reaches
            // this call.
            if (code != BillingClient.BillingResponseCode.OK) {
                FennoLorSDK.thirdPayErrorOrCancel(PAY_TYPE, String.valueOf(code));
            }
        }
    };

    /**
     * A paid purchase is reported, then checked by the server unless the game checks it itself.
     */
    private void handlePurchase(Purchase purchase) {
        // The ids are read from the purchase itself, not from mBillId and mOrderId, so a purchase
        // from an earlier flow reports its own ids.
        String billId = getBillId(purchase), orderId = getOrderId(purchase);
        // Any state other than PURCHASED, such as pending, gets a toast and PAY_FAIL. It is
        // neither checked by the server nor consumed here.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_pay_pending"));
            payResult(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
            return;
        }
        ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_SUCCESS, "billId=" + billId + ",orderId=" + orderId);
        // PAY_SUCCESS is sent before the server check, so the game hears of the payment even if
        // the receipt check fails later.
        payResult(ZLSDKStatusCode.PAY_SUCCESS, billId, orderId);
        if (!FennoLorSDK.isSdkStandAlone()) {
            checkPurchaseReceipt(mActivity, purchase, ZLSDKStatusCode.PAY_CHECK_ORDER.getCode());
        }
    }

    private static String getBillId(Purchase purchase) {
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        // The bill id was written into the purchase's account identifier by launchPurchase; a
        // purchase with no identifiers gives an empty string.
        return ids == null ? "" : StringUtil.formatString(ids.getObfuscatedAccountId());
    }

    private static String getOrderId(Purchase purchase) {
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        // The counterpart of getBillId: the game's order id was written into the purchase's
        // profile identifier.
        return ids == null ? "" : StringUtil.formatString(ids.getObfuscatedProfileId());
    }

    /**
     * Shows a toast only for billing codes that have a message. OK, USER_CANCELED and any other
     * code fall to default and show nothing.
     */
    private void showBillingMessage(int code) {
        String name;
        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                name = "googlepay_server_not_reply";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:
                name = "googlepay_service_unavailable";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                name = "googlepay_billing_unavailable";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                name = "googlepay_google_account_no_exist";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                name = "googlepay_item_unavailable";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                name = "googlepay_developer_error";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                name = "googlepay_already_owned";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                name = "googlepay_not_owned";
                break;
            default:
                return;
        }
        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString(name));
    }

    @Override
    public void getProductPrice(Activity activity, List<String> productIdList, ZLPayGetPriceCallbackListener listener) {
        // One-time products only; subscription prices go through getSUBSProductPrice with the same
        // answer format.
        getProductInfoInner(productIdList, BillingClient.ProductType.INAPP, listener);
    }

    @Override
    public void getSUBSProductPrice(Activity activity, List<String> productIdList, ZLPayGetPriceCallbackListener listener) {
        getProductInfoInner(productIdList, BillingClient.ProductType.SUBS, listener);
    }

    private void queryProductDetails(List<String> productIdList, String productType, ProductDetailsResponseListener listener) {
        // All the ids are asked for in one request, each with the same product type.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIdList) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        client().queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    /**
     * Answers {flag, code, msg, productList}: flag 0 with a JSON array of
     * {productId, price, currencyCode}; flag 1 with code 1 (not ready), 4 (no product), 5 (an
     * exception) or Google's own code.
     */
    private void getProductInfoInner(List<String> productIdList, final String productType, final ZLPayGetPriceCallbackListener listener) {
        if (!isInit()) {
            listener.onGetPriceCallBack(IZLPay.priceAnswer("1", "", ""));
            return;
        }
        queryProductDetails(productIdList, productType, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                HashMap<String, String> productResultInfo;
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    productResultInfo = IZLPay.priceAnswer(billingResult.getResponseCode() + "", billingResult.getDebugMessage(), "");
                } else if (productDetailsList == null || productDetailsList.isEmpty()) {
                    productResultInfo = IZLPay.priceAnswer("4", "product empty", "");
                } else {
                    try {
                        JSONArray productDetailInfos = new JSONArray();
                        for (ProductDetails details : productDetailsList) {
                            JSONObject productDetailInfo = new JSONObject();
                            productDetailInfo.put("productId", details.getProductId());
                            if (BillingClient.ProductType.SUBS.equals(productType)) {
                                // For a subscription, the price is the first pricing phase of its
                                // first offer. Products that are not subscriptions use the
                                // one-time offer instead.
                                ProductDetails.PricingPhase phase = details.getSubscriptionOfferDetails().get(0)
                                        .getPricingPhases().getPricingPhaseList().get(0);
                                productDetailInfo.put("price", phase.getFormattedPrice());
                                productDetailInfo.put("currencyCode", phase.getPriceCurrencyCode());
                            } else {
                                productDetailInfo.put("price", details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                productDetailInfo.put("currencyCode", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                            }
                            productDetailInfos.put(productDetailInfo);
                        }
                        productResultInfo = IZLPay.priceAnswer("0", "", productDetailInfos.toString());
                    } catch (Exception e) {
                        ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST_EXCEPTION, e);
                        productResultInfo = IZLPay.priceAnswer("5", e.getMessage(), "");
                    }
                }
                ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST, productResultInfo.toString());
                listener.onGetPriceCallBack(productResultInfo);
            }
        });
    }

    @Override
    public void order(final ZLPayInfo payInfo) {
        // Refused while the client is not ready or a purchase flow is still open. The game gets
        // PAY_FAIL with an empty bill id and its own order id, and no server order is made.
        if (!isInit() || mIsPaying) {
            FennoLorSDK.closeDialog();
            // mIsPaying picks the toast: pay_same_thing_twice while a flow is open, otherwise
            // googlepay_service_unavailable.
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString(mIsPaying ? "pay_same_thing_twice" : "googlepay_service_unavailable"));
            payResult(ZLSDKStatusCode.PAY_FAIL, "", payInfo.getOrderId());
            return;
        }
        // The request carries the logged-in user's signature and access token with the payInfo
        // fields; pay_type fixes the channel to this class.
        final Hashtable<String, String> params = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", payInfo.getOpenid(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "order_id", payInfo.getOrderId(),
                "server_id", payInfo.getServer_id(),
                "product_id", payInfo.getProduct_id(),
                "amount", payInfo.getAmount(),
                "currency", payInfo.getCurrency(),
                "pay_type", PAY_TYPE,
                "callback_url", payInfo.getGm_callback_url(),
                "roleid", payInfo.getRoleId(),
                "device_uuid", FennoLorSDK.getDeviceId(),
                "device_type", DeviceUtil.getDeviceType(FennoLorSDK.getCurContext()),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "ext_info", payInfo.getExtInfo());
        // Kept as the SDK's current pay info before the request goes out, so it is in place by the
        // time any reply arrives.
        FennoLorSDK.set_curPayInfo(params);
        ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER, params.toString());

        // When the server answers with a bill, the purchase starts with the server's product_id
        // and bill_id. The game's order id and any old subscription token come from payInfo, and
        // the offer is marked as not personalized.
        final CommonOrderResponse orderResp = new CommonOrderResponse(mActivity, payInfo, new CommonOrderResponse.CommonOrderCallback() {
            @Override
            public void onOrderPay(Map<String, String> orderParams) {
                pay(mActivity, StringUtil.formatString(orderParams.get("product_id")), StringUtil.formatString(orderParams.get("bill_id")),
                        payInfo.getOrderId(), false, payInfo.getOldPurchaseToken());
            }
        });
        // The post is started from the UI thread of the SDK's current activity.
        FennoLorSDK.getCurContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/get_google_billid_with_openid", params, orderResp);
            }
        });
    }

    /**
     * Launches the purchase flow for a product sold in-app, else as a subscription (replacing the
     * one of oldPurchaseToken when given). The bill id and the game's order id travel on the
     * purchase as its obfuscated account and profile ids.
     */
    @Override
    public void pay(final Activity activity, final String productId, final String billId, final String orderId,
                    final boolean isOfferPersonalized, final String oldPurchaseToken) {
        ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY, "{product_id=" + productId + ",bill_id=" + billId + ",order_id=" + orderId + "}");
        // Stored before the isInit check, so an early failure here and every later result of this
        // flow report this bill and order.
        mBillId = billId;
        mOrderId = orderId;
        if (!isInit()) {
            showBillingMessage(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            payResult(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
            return;
        }
        // Set only once the flow is about to start. Every path through launchPurchase ends in
        // purchasesUpdatedListener, which clears it again.
        mIsPaying = true;
        // The in-app type is always tried first; launchPurchase falls back to subscription when no
        // in-app product matches.
        launchPurchase(activity, productId, isOfferPersonalized, oldPurchaseToken, BillingClient.ProductType.INAPP);
    }

    private void launchPurchase(final Activity activity, final String productId, final boolean isOfferPersonalized,
                                final String oldPurchaseToken, final String productType) {
        queryProductDetails(Collections.singletonList(productId), productType, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Found needs an OK query with at least one product in the list.
                boolean found = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && productDetailsList != null && !productDetailsList.isEmpty();
                // Example: a subscription id is first asked for as INAPP, comes back empty, and
                // the same call runs once more with SUBS. A miss on SUBS falls through to the
                // failure below and does not repeat.
                if (!found && BillingClient.ProductType.INAPP.equals(productType)) {
                    launchPurchase(activity, productId, isOfferPersonalized, oldPurchaseToken, BillingClient.ProductType.SUBS);
                    return;
                }
                if (!found) {
                    ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_OTHER_ERROR, billingResult.toString());
                    // A miss ends the flow through purchasesUpdatedListener with a null list. The
                    // query's own error code is used when the query failed; when it was OK but
                    // empty, a built ITEM_UNAVAILABLE result carrying the product id is used.
                    // Either way the game gets PAY_FAIL and mIsPaying is cleared.
                    purchasesUpdatedListener.onPurchasesUpdated(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ? billingResult
                            : BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage(productId).build(), null);
                    return;
                }
                // Only one id was asked for, so the first entry is the product.
                ProductDetails details = productDetailsList.get(0);
                BillingFlowParams.ProductDetailsParams.Builder detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details);
                // The ids come from the fields set in pay, not from parameters; getBillId and
                // getOrderId read them back from the purchase later.
                BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(mBillId)
                        .setObfuscatedProfileId(mOrderId)
                        .setIsOfferPersonalized(isOfferPersonalized);
                if (BillingClient.ProductType.SUBS.equals(productType)) {
                    // Recorded at launch, so that consumePurchase later acknowledges this product
                    // instead of consuming it.
                    mSubsProductIds.add(productId);
                    // The first offer of the subscription is the one that is bought.
                    detailsParams.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
                    if (!TextUtils.isEmpty(oldPurchaseToken)) {
                        // With an old purchase token, the flow replaces that subscription instead
                        // of adding a second one.
                        flowParams.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(oldPurchaseToken).build());
                    }
                }
                flowParams.setProductDetailsParamsList(Collections.singletonList(detailsParams.build()));
                BillingResult launchResult = client().launchBillingFlow(activity, flowParams.build());
                ZLLog.getInstance().d(TAG + " launchBillingFlow " + launchResult.toString());
                // A flow that did not start ends here; a started one ends in purchasesUpdatedListener.
                if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    purchasesUpdatedListener.onPurchasesUpdated(launchResult, null);
                }
            }
        });
    }

    /**
     * Held in-app purchases are checked again by the server (compensation) and then consumed; in
     * stand-alone mode each one goes to the game as PAY_OWN_PURCHASE.
     */
    @Override
    public void queryPayPurchases(Activity activity) {
        ZLLog.getInstance().d(TAG + " queryGooglePayPurchases");
        if (!isInit()) {
            ZLLog.getInstance().d(TAG + " not init");
            return;
        }
        queryOwnedPurchases(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // A failed query or a null list is only logged; the game is told nothing.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                    ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_ON_QUERY_PURCHASED_LIST_NULL, billingResult.toString());
                    return;
                }
                ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_ON_QUERY_PURCHASED_LIST, purchases.toString());
                for (Purchase purchase : purchases) {
                    // Only completed purchases are handled; pending ones wait for a later query.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    if (FennoLorSDK.isSdkStandAlone()) {
                        // In stand-alone mode each held purchase is reported again on every query
                        // until the game consumes it through consumePurchaseStandAlone.
                        payResult(ZLSDKStatusCode.PAY_OWN_PURCHASE, getBillId(purchase), getOrderId(purchase));
                    } else {
                        // A compensation check. On success the purchase is consumed, which takes
                        // it out of later queries.
                        checkPurchaseReceipt(mActivity, purchase, ZLSDKStatusCode.PAY_SYSTEM_COMPENSATION_ORDER.getCode());
                    }
                }
            }
        });
    }

    private void queryOwnedPurchases(PurchasesResponseListener listener) {
        // Only in-app purchases are listed, so held subscriptions take no part in compensation or
        // in the stand-alone consume.
        client().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), listener);
    }

    /**
     * A purchase without a bill id cannot be matched to a server order: it stays held.
     */
    private void checkPurchaseReceipt(final Activity activity, final Purchase purchase, int checkType) {
        String billId = getBillId(purchase);
        if (TextUtils.isEmpty(billId)) {
            ZLLog.getInstance().d(TAG + " billId = " + billId);
            return;
        }
        // openid is the current user's id. The purchase's first product, Google's order id and the
        // purchase token go with checkType, which tells a fresh payment from a compensation.
        final Hashtable<String, String> params = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", FennoLorSDK.getUserId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "bill_id", billId,
                "device_uuid", FennoLorSDK.getDeviceId(),
                "product_id", purchase.getProducts().get(0),
                "order_id", purchase.getOrderId(),
                "check_type", String.valueOf(checkType),
                "purchase_token", purchase.getPurchaseToken());
        ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_CHECK_PURCHASED, params.toString());

        // The purchase is consumed or acknowledged only when the receipt response reports success.
        // Otherwise it stays held and comes back on the next held-purchase query.
        final CheckPayReceiptResponse checkPayReceiptResp = new CheckPayReceiptResponse(activity, new ZLCompleteCallback() {
            @Override
            public void onComplete(boolean succ) {
                if (succ) {
                    consumePurchase(purchase);
                }
            }
        });
        // The post is started on the UI thread of the given activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/check_google_receipt_with_openid", params, checkPayReceiptResp);
            }
        });
    }

    private void consumePurchase(Purchase purchase) {
        final String billId = getBillId(purchase), orderId = getOrderId(purchase);
        ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_CONSUME_PURCHASE, "billId=" + billId);
        // A subscription is known only from mSubsProductIds and is acknowledged. If it is already
        // acknowledged it returns with no report to the game.
        if (mSubsProductIds.contains(purchase.getProducts().get(0))) {
            if (purchase.isAcknowledged()) {
                return;
            }
            client().acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            handleConsumeResult(billingResult, billId, orderId);
                        }
                    });
            return;
        }
        // Anything else is consumed, which lets the same product be bought again.
        client().consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        handleConsumeResult(billingResult, billId, orderId);
                    }
                });
    }

    /**
     * Both results report the bill and order ids read from the purchase before the asynchronous
     * call.
     */
    private void handleConsumeResult(BillingResult billingResult, String billId, String orderId) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_ON_CONSUME_SUCCESS, "billId=" + billId);
            payResult(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, billId, orderId);
        } else {
            ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_ON_CONSUME_FAILED, "billId=" + billId + ",billingResult=" + billingResult);
            payResult(ZLSDKStatusCode.PAY_CONSUME_FAIL, billId, orderId);
        }
    }

    /**
     * Consumes the held purchase whose Google order id, or the game's order id it was bought
     * for, is orderId; none held → PAY_CONSUME_FAIL.
     */
    @Override
    public void consumePurchaseStandAlone(Activity activity, final String orderId) {
        if (!isInit()) {
            // No client: PAY_CONSUME_FAIL at once, with an empty bill id.
            payResult(ZLSDKStatusCode.PAY_CONSUME_FAIL, "", orderId);
            return;
        }
        queryOwnedPurchases(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Example: orderId may be Google's own order id or the game's order id
                        // stored in the profile identifier. The first held purchase matching
                        // either one is consumed and the search stops.
                        if (orderId.equals(purchase.getOrderId()) || orderId.equals(getOrderId(purchase))) {
                            consumePurchase(purchase);
                            return;
                        }
                    }
                }
                // Reached when the query failed, returned no list or had no match. The game gets a
                // toast and PAY_CONSUME_FAIL with an empty bill id.
                ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_ON_CONSUME_OTHER_ERROR, "{orderId=" + orderId + "}");
                showBillingMessage(BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
                payResult(ZLSDKStatusCode.PAY_CONSUME_FAIL, "", orderId);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only the server's receipt-invalid codes keep a purchase from being consumed.
     */
    @Override
    public boolean checkPayErrorCode(String errorCode) {
        // Returns false for the three listed codes and true for every other code.
        switch (errorCode) {
            case "10213":
            case "10216":
            case "10219":
                return false;
            default:
                return true;
        }
    }
}
