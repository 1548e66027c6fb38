package com.fennolor.sdk.pay;

/**
 * Selects which IZLPay ZLPayFactory.getPay returns; GOOGLE is the default.
 */
public enum PayType {
    GOOGLE,    // 谷歌
    HUAWEI,    // 华为
    XSOLLA,    // Xsolla
    XIAOMI,
    FLEXION    // no channel of its own: ZLPayFactory serves it with Google
}
