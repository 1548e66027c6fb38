package com.zalmemex.googlepay;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.fennolor.log.ZLLog;

/**
 * GooglePayManager 单例管理类: holds the Google Play Billing client that ZLGooglePay connects.
 */
public class GooglePayManager {

    private static final String TAG = "GooglePayManager";

    /**
     * The Google Play Billing library version this manager is built with.
     */
    private static final String BILLING_VERSION = "7.1.1";

    private static volatile GooglePayManager single = null;

    private BillingClient mBillingClient;

    private GooglePayManager() {
    }

    public static GooglePayManager getInstance() {
        if (single == null) {
            synchronized (GooglePayManager.class) {
                if (single == null) {
                    single = new GooglePayManager();
                }
            }
        }
        return single;
    }

    public static String getVersion() {
        return BILLING_VERSION;
    }

    /**
     * Builds the client once, with the listener that receives every purchase-flow result, and
     * connects it unless it is already connected.
     */
    public void connect(Context context, PurchasesUpdatedListener purchasesUpdatedListener, BillingClientStateListener stateListener) {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        ZLLog.getInstance().d(TAG + " billingclient isReady: " + mBillingClient.isReady());
        if (mBillingClient.isReady()) {
            return;
        }
        mBillingClient.startConnection(stateListener);
    }

    /**
     * Null until connect has run.
     */
    public BillingClient getBillingClient() {
        return mBillingClient;
    }

    public boolean isReady() {
        return mBillingClient != null && mBillingClient.isReady();
    }

    /**
     * The country of the Play account; a client that is not connected answers (null, null).
     */
    public void getCountryCode(BillingConfigResponseListener listener) {
        if (!isReady()) {
            listener.onBillingConfigResponse(null, null);
            return;
        }
        mBillingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(), listener);
    }
}
