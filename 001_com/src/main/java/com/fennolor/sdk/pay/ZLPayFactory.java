/*
 * Chooses the payment channel from a static PayType that defaults to GOOGLE. setPayType has to run
 * before getPay, which returns that channel's singleton.
 */
package com.fennolor.sdk.pay;

import com.fennolor.sdk.plugin.ZLGooglePay;

public class ZLPayFactory {

    private static PayType mPayType = PayType.GOOGLE;

    public static void setPayType(PayType type){
        mPayType = type;
    }

    public static IZLPay getPay(){
        switch (mPayType){
            case HUAWEI:
                return ZLHuaWeiPay.getInstance();
            case XSOLLA:
                return ZLXsollaPay.getInstance();
            case XIAOMI:
                return MiPay.getInstance();
            case GOOGLE:
            // FLEXION has no case of its own and, like GOOGLE, falls through to ZLGooglePay.
            default:
                return ZLGooglePay.getInstance();
        }
    }
}
