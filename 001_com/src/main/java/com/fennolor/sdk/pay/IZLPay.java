package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.plugin.ZLPayInfo;

import java.util.HashMap;
import java.util.List;

/**
 * A pay channel; ZLPayFactory.getPay() returns the one in use. Results go to FennoLorSDK.mPayListener.
 */
public interface IZLPay {

    void initPay(Activity activity);

    /**
     * Only some channels use the logged-in user id.
     */
    default void setUserId(String userId) {
    }

    /**
     * Gets a bill id from the server for the order, then starts the channel's purchase.
     */
    void order(ZLPayInfo payInfo);

    void pay(Activity activity, String productId, String billId, String orderId, boolean isOfferPersonalized, String oldPurchaseToken);

    void getProductPrice(Activity activity, List<String> productIdList, ZLPayGetPriceCallbackListener listener);

    void getSUBSProductPrice(Activity activity, List<String> productIdList, ZLPayGetPriceCallbackListener listener);

    void queryPayPurchases(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Whether a receipt-check retcode lets the purchase be consumed.
     */
    boolean checkPayErrorCode(String code);

    default boolean checkPayAndRetryErrorCode(String code, String billId) {
        return false;
    }

    default void consumePurchaseStandAlone(Activity activity, String orderId) {
    }

    /**
     * A price answer in the common form {flag, code, msg, productList}: flag "0" with code "0",
     * else "1".
     */
    static HashMap<String, String> priceAnswer(String code, String msg, String productList) {
        HashMap<String, String> answer = new HashMap<>();
        answer.put("flag", "0".equals(code) ? "0" : "1");
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("productList", productList);
        return answer;
    }
}
