/*
 * Callback that reports logout completion with a message.
 */
package com.fennolor.sharesdk;

public interface ZLThirdSDKLogoutCallback {
    void onSuccess(String msg);
}
