/*
 * Binds the shared app-share behaviour to the Twitter app's package name. Its reported version
 * also comes from getAppVersion for that package.
 */
package com.fennolor.sharesdk;

import com.fennolor.sdk.util.AccountType;

/**
 * Twitter (1014): shares through the Twitter app.
 */
public class ZLThirdSDKTwitter extends ZLThirdSDKAppShare {
    private static final String PACKAGE_NAME = "com.twitter.android";

    public ZLThirdSDKTwitter() {
        super(PACKAGE_NAME);
    }

    public static String getVersion() {
        return getAppVersion(PACKAGE_NAME);
    }

    @Override
    public int getType() {
        return AccountType.TWITTER;
    }
}
