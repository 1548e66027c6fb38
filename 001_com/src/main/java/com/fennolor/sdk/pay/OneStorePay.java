/*
 * Connects the SDK's IZLPay interface to the ONE store in-app purchase client. initPay builds a
 * PurchaseClient and connects; order then registers the order with the server, gets a bill id back
 * and launches the purchase flow with that bill id as the developer payload. Results arrive in
 * purchasesUpdatedListener, which reports to FennoLorSDK.mPayListener and sends each purchase for a
 * server receipt check; the purchase is consumed or acknowledged only after the server confirms
 * it. queryPayPurchases reruns the check for purchases the store still holds, and handleErrorCode
 * starts login or update flows and reconnects. All of this shares mActivity and mPurchaseClient,
 * so initPay must run first.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gaa.sdk.base.Logger;
import com.gaa.sdk.iap.AcknowledgeListener;
import com.gaa.sdk.iap.AcknowledgeParams;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.gaa.sdk.iap.QueryPurchasesListener;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.core.util.ZLDeviceIdUtil;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.response.CheckPayReceiptResponse;
import com.fennolor.sdk.response.CommonOrderResponse;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared instance; every store callback below reads the activity and client fields that
 * initPay sets.
 */
public class OneStorePay implements IZLPay {

  private static final String TAG = "OneStorePay";

  /**
   * Set only by initPay. It is used to launch the login and update flows and for receipt checks
   * inside listener callbacks; while it is null, isInit reports false.
   */
  private Activity mActivity = null;
  private PurchaseClient mPurchaseClient = null;

  /**
   * Resource name passed to FennoLorSDK.getResourceString to fetch the base64 public key that the
   * purchase client is built with.
   */
  private static final String ONESTORE_PAY_PUBKEY_KEY = "OneStorePay_publicKey";

  /**
   * Bound to the main looper, so reconnect attempts after a disconnect always run on the main
   * thread.
   */
  private final Handler mUiHandler = new Handler(Looper.getMainLooper());

  /**
   * Fixed delay before each reconnect attempt. There is no growing delay and no attempt limit, so
   * a client that keeps disconnecting is retried about once a second.
   */
  private static final int RECONNECT_TIMER_START_MILLISECONDS = 1000;

  static private OneStorePay mInstance;

  private OneStorePay() {
  }

  /**
   * Lazy creation; the second null check inside the lock stops two threads that both saw null from
   * each creating an instance.
   */
  static public OneStorePay getInstance() {
    if (mInstance == null) {
      synchronized (OneStorePay.class) {
        if (mInstance == null) {
          mInstance = new OneStorePay();
        }
      }
    }
    return mInstance;
  }

  @Override
  public void initPay(Activity activity) {
    Logger.setLogLevel(2);

    mActivity = activity;

    String publickKey = FennoLorSDK.getResourceString(ONESTORE_PAY_PUBKEY_KEY);
    // purchasesUpdatedListener is the only receiver of purchase-flow results, so every outcome of
    // pay is handled there, not in pay itself.
    mPurchaseClient = PurchaseClient.newBuilder(activity)
        .setListener(purchasesUpdatedListener)
        .setBase64PublicKey(publickKey)
        .build();

    // A successful setup ends in queryPayPurchases, so initPay also picks up purchases that were
    // paid but never consumed.
    connectPay();
  }

  @Override
  public void setUserId(String userid) {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  /**
   * Ready requires three things: initPay has run, the activity is set, and the store connection is
   * set up. Public entry points check this before talking to the store.
   */
  private boolean isInit() {
    if (mPurchaseClient == null) {
      return false;
    }
    if (mActivity == null) {
      return false;
    }
    return mPurchaseClient.isReady();
  }

  /**
   * 启动连接 用于初始化SDK
   */
  private void connectPay() {
    ZLLog.getInstance().d(TAG + " billingclient isReady: " + mPurchaseClient.isReady());
    // Returning early when already connected lets the reconnect, login and update paths all call
    // connectPay without opening a second connection.
    if (mPurchaseClient.isReady()) {
      return;
    }
    // On success, held purchases are queried. On failure, handleErrorCode may start login (code
    // 10) or update (code 11), and each of those calls connectPay again when it succeeds.
    mPurchaseClient.startConnection(new PurchaseClientStateListener() {
      @Override
      public void onSetupFinished(IapResult billingResult) {
        ZLLog.getInstance().d(TAG + " onBillingSetupFinished billingResult = "
            + billingResult.toString());
        // 判断是否连接成功
        if (billingResult.isSuccess()) {
          // 查询消耗型产品的信息
          queryPayPurchases(mActivity);
        } else {
          // 处理其它错误
          handleErrorCode(billingResult);
        }
      }

      @Override
      public void onServiceDisconnected() {
        // 连接断线，尝试重新连接
        ZLLog.getInstance().d(TAG + " onBillingServiceDisconnected");

        // The reconnect is posted with a delay rather than called at once. If the client has
        // become ready by the time it runs, connectPay simply returns.
        mUiHandler.postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    OneStorePay.this.connectPay();
                  }
                },
                RECONNECT_TIMER_START_MILLISECONDS);
      }
    });
  }

  /**
   * Builds payResultInfo with payType ANDROID, the raw response code as errorCode, and the order
   * id saved by order, then branches on the response code to decide which status mPayListener
   * receives.
   */
  private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
    @Override
    public void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases) {
      ZLLog.getInstance().d(TAG + " pay result = " + iapResult.toString());

      HashMap<String, String> payResultInfo = new HashMap<>();
      payResultInfo.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
      payResultInfo.put("errorCode", iapResult.getResponseCode() + "");

      // Reads order_id from the table that order stored as the current pay info; orderId is added
      // only when that table has a value for it.
      String orderId = (String) FennoLorSDK.get_curPayInfo().get("order_id");
      if (orderId != null) {
        payResultInfo.put("orderId", orderId);
      }

      // Code 0 with purchases reports PAY_SUCCESS per purchase and checks each receipt with
      // PAY_CHECK_ORDER. Code 7 reports success and re-queries held purchases. Code 1 is a cancel.
      // Every other code is a failure.
      switch (iapResult.getResponseCode()) {
        case 0:
          // A success code with no purchase list is reported as PAY_FAIL with CODE_PURCHASE_NULL,
          // and the method returns before the thirdPayErrorOrCancel check at the end.
          if (purchases == null) {
            if (FennoLorSDK.mPayListener != null) {
              payResultInfo.put("errorCode",
                  ZLPayCallbackListener.PayErrorCodeEnum.CODE_PURCHASE_NULL.getValue());
              FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, payResultInfo);
            }
            return;
          }

          // payResultInfo is reused, so billId is overwritten for each purchase. The game hears
          // PAY_SUCCESS before the server check; consumption waits until the check succeeds.
          for (PurchaseData purchase : purchases) {
            String billId = purchase.getDeveloperPayload();
            ZLLog.getInstance().d(TAG + " purchase = " + purchase);

            payResultInfo.put("billId", billId);
            ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_SUCCESS, "billId=" + billId + ",orderId=" + orderId);
            if (FennoLorSDK.mPayListener != null) {
              FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, payResultInfo);
            }

            checkPurchaseReceipt(mActivity, purchase,
                ZLSDKStatusCode.PAY_CHECK_ORDER.getCode());
          }
          break;
        // No billId is put in this result. The follow-up query finds the held purchase and checks
        // it as a compensation order instead of PAY_CHECK_ORDER.
        case 7:
          if (FennoLorSDK.mPayListener != null) {
            FennoLorSDK.mPayListener
                .onResponse(ZLSDKStatusCode.PAY_SUCCESS, payResultInfo);
          }
          queryPayPurchases(mActivity);
          break;
        case 1:
          ZLLog.getInstance().d(TAG + "onPay cancel");
          if (FennoLorSDK.mPayListener != null) {
            // The cancel and failure paths switch payType to ONESTORE, while both success paths
            // keep ANDROID.
            payResultInfo.put("payType", ZLPayCallbackListener.PayTypeEnum.ONESTORE.getValue());
            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, payResultInfo);
          }
          break;
        default:
          // 处理其它错误
          ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_FAIL, iapResult.toString());
          payResultInfo.put("payType", ZLPayCallbackListener.PayTypeEnum.ONESTORE.getValue());
          if (FennoLorSDK.mPayListener != null) {
            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, payResultInfo);
          }
          handleErrorCode(iapResult);
          break;
      }
      // Whenever isSuccess is false, including cancel, the code is also passed as a string to
      // thirdPayErrorOrCancel under "onestore".
      if (!iapResult.isSuccess()) {
        FennoLorSDK.thirdPayErrorOrCancel("onestore", String.valueOf(iapResult.getResponseCode()));
      }
    }
  };

  @Override
  public void getProductPrice(Activity activity, List<String> productList,
      ZLPayGetPriceCallbackListener payGetPriceCallbackListener) {
    // "inapp" and "subscription" are the product-type strings sent to ProductDetailsParams; both
    // methods share one result format.
    getProductInfoInner(productList, "inapp", payGetPriceCallbackListener);
  }

  @Override
  public void getSUBSProductPrice(Activity activity, List<String> productList,
      ZLPayGetPriceCallbackListener payGetPriceCallbackListener) {
    getProductInfoInner(productList, "subscription",
        payGetPriceCallbackListener);
  }

  /**
   * 获取商品的价格
   */
  private void getProductInfoInner(List<String> productList, String productType,
      ZLPayGetPriceCallbackListener payGetPriceCallbackListener) {
    // 用于存储商品详情的Map容器
    HashMap<String, String> productResultInfo = new HashMap<>();
    // productList starts as an empty string, so every failure answer still carries the key.
    productResultInfo.put("productList", "");

    // When not ready, the answer is synchronous with flag 1 and code 1; every other answer comes
    // from the async callback.
    if (!isInit()) {
      productResultInfo.put("flag", "1");
      productResultInfo.put("code", "1");
      productResultInfo.put("msg", "");
      if (payGetPriceCallbackListener != null) {
        payGetPriceCallbackListener.onGetPriceCallBack(productResultInfo);
      }
      return;
    }

    ProductDetailsParams productDetailParams = ProductDetailsParams.newBuilder()
            .setProductIdList(productList)
            .setProductType(productType)
            .build();
    mPurchaseClient.queryProductDetailsAsync(
            productDetailParams,
            new ProductDetailsListener() {
              @Override
              public void onProductDetailsResponse(IapResult iapResult, List<ProductDetail> productDetails) {
                // Outcomes: flag 0 and code 0 with a JSON array; code 5 when building the JSON
                // throws; code 4 for an empty list; otherwise the store's own code and message.
                // For example, one product gives productList
                // [{"productId":"p1","price":"1000","currencyCode":"KRW"}].
                if (iapResult.isSuccess()) {
                  if (productDetails.size() > 0) {
                    // 处理商品详情
                    try {
                      productResultInfo.put("flag", "0");
                      productResultInfo.put("code", "0");
                      productResultInfo.put("msg", "");
                      JSONArray productDetailInfos = new JSONArray();

                      for (ProductDetail productDetail : productDetails) {
                        ZLLog.getInstance().d(TAG + " productDetail : " + productDetail.toString());
                        JSONObject productDetailInfo = new JSONObject();
                        productDetailInfo.put("productId", productDetail.getProductId());
                        productDetailInfo.put("price", productDetail.getPrice());
                        productDetailInfo.put("currencyCode", productDetail.getPriceCurrencyCode());
                        productDetailInfos.put(productDetailInfo);
                      }
                      productResultInfo.put("productList", productDetailInfos.toString());
                      ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST, productResultInfo.toString());
                    } catch (Exception e) {
                      productResultInfo.put("flag", "1");
                      productResultInfo.put("code", "5");
                      productResultInfo.put("msg", e.getMessage());
                      ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST_EXCEPTION, e);
                    }
                  } else {
                    // 没有商品
                    ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST, productResultInfo.toString());
                    productResultInfo.put("flag", "1");
                    productResultInfo.put("code", "4");
                    productResultInfo.put("msg", "product empty");
                  }
                } else {
                  // queryPayProductDetails失败，根据iapResult的responseCode进行判断
                  ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST, productResultInfo.toString());
                  productResultInfo.put("flag", "1");
                  productResultInfo.put("code", iapResult.getResponseCode() + "");
                  productResultInfo.put("msg", iapResult.getMessage());
                  // Even a price query can start the login or update flow when the store answers
                  // 10 or 11.
                  handleErrorCode(iapResult);
                }
                // Reached on every callback path, including the exception path, so the listener
                // gets exactly one answer per query.
                if (payGetPriceCallbackListener != null) {
                  payGetPriceCallbackListener.onGetPriceCallBack(productResultInfo);
                }
              }
            });
  }

  @Override
  public void order(ZLPayInfo payInfo) {
    // Before the store is ready the order fails at once: the dialog is closed and PAY_FAIL goes
    // out with CODE_NOT_INIT and an empty billId.
    if (!isInit()) {
      FennoLorSDK.closeDialog();

      HashMap<String, String> productResultInfo = new HashMap<String, String>();
      productResultInfo.put("orderId", payInfo.getOrderId());
      productResultInfo.put("billId", "");
      productResultInfo.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
      productResultInfo.put("errorCode",
          ZLPayCallbackListener.PayErrorCodeEnum.CODE_NOT_INIT.getValue());
      if (FennoLorSDK.mPayListener != null) {
        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, productResultInfo);
      }
      return;
    }

    // Keys and values alternate in the argument list; pay_type is fixed to "onestore" for this
    // request.
    final Hashtable<String, String> params = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
        "openid", payInfo.getOpenid(), "sig", FennoLorSDK.getLocalSignature(), "token",
        FennoLorSDK.getAccessToken(), "order_id", payInfo.getOrderId(), "server_id",
            payInfo.getServer_id(), "product_id", payInfo.getProduct_id(), "amount",
            payInfo.getAmount(), "currency", payInfo.getCurrency(), "callback_url",
            payInfo.getGm_callback_url(), "pay_type",
            "onestore", "device_uuid",
            ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()), "device_type",
            DeviceUtil.getDeviceType(FennoLorSDK.getCurContext()), "device_os",
            DeviceUtil.getAndroidSysVersion(), "roleid", payInfo.getRoleId(), "ext_info",
            payInfo.getExtInfo());

    // Saved as the current pay info so purchasesUpdatedListener can read order_id when the store
    // reports back; each new order replaces it.
    FennoLorSDK.set_curPayInfo(params);
    ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER, params.toString());

    // When the server's reply yields bill_id, order_id and product_id, the purchase flow starts
    // through pay; the bill id is what later ties the store purchase to this order.
    CommonOrderResponse orderResp = new CommonOrderResponse(mActivity,
        payInfo, new CommonOrderResponse.CommonOrderCallback() {
      @Override
      public void onOrderPay(Map<String, String> orderParams) {
        String billId = orderParams.get("bill_id"), orderId2 = orderParams.get("order_id"),
                productId = orderParams.get("product_id");
        pay(mActivity, StringUtil.formatString(productId), StringUtil.formatString(billId),
                StringUtil.formatString(orderId2), false, "");
      }
    });

    // The POST is started from the UI thread of the SDK's current context; its reply goes to
    // orderResp.
    FennoLorSDK.getCurContext().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        HttpUtil.httpPostAsync(
                HttpConstant.getZlSvrUrl() + "/v2/get_onestore_billid_with_openid", params, orderResp);
      }
    });
  }

  /**
   * Starts an in-app purchase flow. The bill id is stored as the developer payload, and the
   * listener and checkPurchaseReceipt read it back with getDeveloperPayload; the product name is
   * sent empty.
   */
  @Override
  public void pay(Activity activity, String productId, String billId, String orderId,
      boolean setAutoConsume, String cInfo) {
    // 启动购买流程

    PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.newBuilder()
            .setProductId(productId)
            .setProductType("inapp")
            .setDeveloperPayload(billId)
            .setProductName("")
            .build();

    // Returns at once; the result arrives only in purchasesUpdatedListener.
    mPurchaseClient.launchPurchaseFlow(activity, purchaseFlowParams);
  }

  /**
   * Asks for in-app purchases the store still holds and checks each one as
   * PAY_SYSTEM_COMPENSATION_ORDER. It runs after connection setup and after response code 7.
   */
  @Override
  public void queryPayPurchases(Activity activity) {
    ZLLog.getInstance().d(TAG + " queryGooglePayPurchases");
    if (!isInit()) {
      ZLLog.getInstance().d(TAG + " not init");
      return;
    }

    mPurchaseClient.queryPurchasesAsync(
            "inapp",
            new QueryPurchasesListener() {
              @Override
              public void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchases) {
                ZLLog.getInstance().d(TAG + " onPurchasesResponse iapResult = "
                    + iapResult.toString());
                // 查询是否成功
                if (iapResult.isSuccess()) {
                  // Purchases stay held until they are consumed, and consumption waits for server
                  // approval. A purchase whose check failed therefore shows up again in the next
                  // query.
                  for (PurchaseData purchase : purchases) { // 处理
                    ZLLog.getInstance().d(TAG + " purchase = " + purchase.toString());
                    checkPurchaseReceipt(mActivity, purchase,
                        ZLSDKStatusCode.PAY_SYSTEM_COMPENSATION_ORDER.getCode());
                  }
                } else {
                  // 处理其它错误
                  handleErrorCode(iapResult);
                }
              }
            });
  }

  /**
   * Sends the purchase token, order id, product id and bill id to the server. checkType tells a
   * fresh purchase from a compensation; the purchase is consumed only when the server reports
   * success.
   */
  private void checkPurchaseReceipt(Activity activity, final PurchaseData purchase, int checkType) {
    ZLLog.getInstance().d(TAG + " checkPurchaseReceipt start!");

    String billId = purchase.getDeveloperPayload();
    // A purchase with no bill id in its payload cannot be matched to a server order. It is logged
    // and left unconsumed, so every later query returns it again.
    if (TextUtils.isEmpty(billId)) {
      ZLLog.getInstance().d(TAG + " billId = " + billId);
      return;
    }
    final Hashtable<String, String> params = StringUtil.ofTable("appid",
            HttpConstant.getZlAppId(), "openid", FennoLorSDK.getUserId(), "sig",
            FennoLorSDK.getLocalSignature(), "token", FennoLorSDK.getAccessToken(), "bill_id", billId,
            "device_uuid", ZLDeviceIdUtil.getDeviceId(FennoLorSDK.getCurContext()),
            "product_id", purchase.getProductId(),
            "order_id", purchase.getOrderId(), "check_type", String.valueOf(checkType),
            "purchase_token", purchase.getPurchaseToken());

    ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_CHECK_PURCHASED, params.toString());

    // onComplete(false) does nothing, so the purchase stays held and is retried by a later
    // queryPayPurchases.
    CheckPayReceiptResponse checkPayReceiptResp = new CheckPayReceiptResponse(activity,
        new ZLCompleteCallback() {
          @Override
          public void onComplete(boolean succ) {
            if (succ) {
              consumePurchase(purchase);
            }
          }
        });

    // Callers pass mActivity; the POST is started on that activity's UI thread.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        HttpUtil.httpPostAsync(
                HttpConstant.getZlSvrUrl() + "/v2/check_onestore_receipt_with_openid",
                params, checkPayReceiptResp);
      }
    });
  }

  /**
   * 消耗
   */
  private void consumePurchase(PurchaseData purchase) {
    // An already acknowledged purchase goes through acknowledgeAsync, any other through
    // consumeAsync. Both results reach handleConsumeError with the bill id read before the async
    // call.
    if (purchase == null) {
      return;
    }

    final String billId = purchase.getDeveloperPayload();
    ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_CONSUME_PURCHASE, "billId=" + billId);
    // 已确认的购买走acknowledge，否则进行consumeAsync
    if (purchase.isAcknowledged()) {
      AcknowledgeParams acknowledgeParams = AcknowledgeParams.newBuilder()
              .setPurchaseData(purchase)
              .build();
      mPurchaseClient.acknowledgeAsync(
              acknowledgeParams,
              new AcknowledgeListener() {
                @Override
                public void onAcknowledgeResponse(IapResult iapResult, PurchaseData purchaseData) {
                  handleConsumeError(iapResult, billId);
                  return;
                }
              });
    } else {
      ConsumeParams consumeParams = ConsumeParams.newBuilder()
              .setPurchaseData(purchase)
              .build();
      mPurchaseClient.consumeAsync(
              consumeParams,
              new ConsumeListener() {
                @Override
                public void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData) {
                  handleConsumeError(iapResult, billId);
                  return;
                }
              });
    }
  }

  /**
   * Tells mPayListener whether consuming worked, with an empty orderId and the bill id; on failure
   * the code also goes to handleErrorCode.
   */
  private void handleConsumeError(IapResult iapResult, String billId) {
    HashMap<String, String> consumeResultInfo = new HashMap<String, String>();
    consumeResultInfo.put("orderId", "");
    consumeResultInfo.put("billId", billId);
    if (iapResult.isSuccess()) {
      // 消耗处理
      ZLLog.getInstance().i(LogStep.STEPCODE_GOOGLE_PAY_ON_CONSUME_SUCCESS, "billId=" + billId);
      // 消耗成功时进行相应处理
      if (FennoLorSDK.mPayListener != null) {
        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS,
            consumeResultInfo);
      }
    } else {
      ZLLog.getInstance().e(LogStep.STEPCODE_GOOGLE_PAY_ON_CONSUME_FAILED, "billId=" + billId + ",iapResult=" + iapResult);
      if (FennoLorSDK.mPayListener != null) {
        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, consumeResultInfo);
      }
      handleErrorCode(iapResult);
    }
  }

  /**
   * 根据错误码码表，处理错误
   */
  private void handleErrorCode(IapResult iapResult) {
    // Only codes 10 and 11 trigger recovery: 10 starts the login flow and 11 the update or install
    // flow. Each reconnects when it succeeds; a failure is only logged.
    if (iapResult.getResponseCode() == 10) {
      // 未登录，启动登录流程
      mPurchaseClient.launchLoginFlowAsync(mActivity, new IapResultListener() {
        @Override
        public void onResponse(IapResult iapResult) {
          // login 返回结果，根据登录结果进行相应处理
          if (iapResult.isSuccess()) {
            ZLLog.getInstance().d(TAG
                + " launchLoginFlowAsync() login success");
            // 需要重新进行连接，才可以继续进行
            connectPay();
          } else {
            ZLLog.getInstance().d(TAG
                + " launchLoginFlowAsync() login failed, got an error response code: "
                + iapResult.getResponseCode());
          }
        }
      });
    } else if (iapResult.getResponseCode() == 11) {
      ZLLog.getInstance().d(TAG + " handleErrorCode() RESULT_NEED_UPDATE = 11");
      mPurchaseClient.launchUpdateOrInstallFlow(mActivity, new IapResultListener() {
        @Override
        public void onResponse(IapResult iapResult) {
          if (iapResult.isSuccess()) {
            // 下载更新成功，启动连接
            connectPay();
          } else {
            ZLLog.getInstance().d(TAG + " launchUpdateOrInstallFlow() got an error response code: "
                + iapResult.getResponseCode());
          }
        }
      });
    }
  }

	@Override
	public boolean checkPayErrorCode(String errorCode) {
    switch (errorCode) {
      case "10213":
      case "10216":
      case "10219":
        return false;
      default:
        return true;
    }
	}

  @Override
  public boolean checkPayAndRetryErrorCode(String code, String payType) {
    return false;
  }
}
