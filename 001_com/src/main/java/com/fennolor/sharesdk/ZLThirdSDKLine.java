/*
 * Binds the shared app-share behaviour to the LINE app's package name. Its reported version comes
 * from getAppVersion for that same package.
 */
package com.fennolor.sharesdk;

import com.fennolor.sdk.util.AccountType;

/**
 * LINE (1012): shares through the LINE app.
 */
public class ZLThirdSDKLine extends ZLThirdSDKAppShare {
    private static final String PACKAGE_NAME = "jp.naver.line.android";

    public ZLThirdSDKLine() {
        super(PACKAGE_NAME);
    }

    public static String getVersion() {
        return getAppVersion(PACKAGE_NAME);
    }

    @Override
    public int getType() {
        return AccountType.LINE;
    }
}
