/*
 * Binds the shared app-share behaviour to the VK app's package name. Its reported version comes
 * from getAppVersion for that same package.
 */
package com.fennolor.sharesdk;

import com.fennolor.sdk.util.AccountType;

/**
 * VK (1006): shares through the VK app.
 */
public class ZLThirdSDKVK extends ZLThirdSDKAppShare {
    private static final String PACKAGE_NAME = "com.vkontakte.android";

    public ZLThirdSDKVK() {
        super(PACKAGE_NAME);
    }

    public static String getVersion() {
        return getAppVersion(PACKAGE_NAME);
    }

    @Override
    public int getType() {
        return AccountType.VK;
    }
}
